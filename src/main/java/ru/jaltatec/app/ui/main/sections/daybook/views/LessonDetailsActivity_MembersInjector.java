/*
 * Fills a LessonDetailsActivity with four dependencies taken from Providers when injectMembers
 * runs. Three of them are written through static setters of other injectors: the locale manager
 * via CoreActivity_MembersInjector, the account manager via AccountableActivity_MembersInjector
 * and the API client via NetworkActivity_MembersInjector. The DayBookRepository is written by this
 * class's own setter.
 */
package ru.jaltatec.app.ui.main.sections.daybook.views;

import android.accounts.AccountManager;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.jaltatec.app.core.activities.AccountableActivity_MembersInjector;
import ru.jaltatec.app.core.activities.CoreActivity_MembersInjector;
import ru.jaltatec.app.core.activities.NetworkActivity_MembersInjector;
import ru.jaltatec.app.core.networking.DnevnikApi;
import ru.jaltatec.app.core.utils.LocaleManager;
import ru.jaltatec.app.ui.main.sections.daybook.repositories.DayBookRepository;

public final class LessonDetailsActivity_MembersInjector implements MembersInjector<LessonDetailsActivity> {
  private final Provider<LocaleManager> localeManagerProvider;

  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<DnevnikApi> apiProvider;

  private final Provider<DayBookRepository> remoteRepositoryProvider;

  /**
   * Parameter order is locale manager, account manager, API client, repository, and create passes
   * them in that same order.
   */
  public LessonDetailsActivity_MembersInjector(Provider<LocaleManager> localeManagerProvider,
      Provider<AccountManager> accountManagerProvider, Provider<DnevnikApi> apiProvider,
      Provider<DayBookRepository> remoteRepositoryProvider) {
    this.localeManagerProvider = localeManagerProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.apiProvider = apiProvider;
    this.remoteRepositoryProvider = remoteRepositoryProvider;
  }

  public static MembersInjector<LessonDetailsActivity> create(
      Provider<LocaleManager> localeManagerProvider,
      Provider<AccountManager> accountManagerProvider, Provider<DnevnikApi> apiProvider,
      Provider<DayBookRepository> remoteRepositoryProvider) {
    return new LessonDetailsActivity_MembersInjector(localeManagerProvider, accountManagerProvider, apiProvider, remoteRepositoryProvider);
  }

  @Override
  public void injectMembers(LessonDetailsActivity instance) {
    // Each get() runs just before its setter, so a provider that throws leaves the fields after it
    // unset while the earlier ones stay written.
    CoreActivity_MembersInjector.injectLocaleManager(instance, localeManagerProvider.get());
    AccountableActivity_MembersInjector.injectAccountManager(instance, accountManagerProvider.get());
    NetworkActivity_MembersInjector.injectApi(instance, apiProvider.get());
    injectRemoteRepository(instance, remoteRepositoryProvider.get());
  }

  public static void injectRemoteRepository(LessonDetailsActivity instance,
      DayBookRepository remoteRepository) {
    // Plain field write: the repository from the provider is stored unchecked, null included.
    instance.remoteRepository = remoteRepository;
  }
}
