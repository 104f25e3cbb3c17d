/*
 * Fills a DayBookFragment with a locale manager, through CoreFragment_MembersInjector's static
 * setter, and a DayBookRepository, fetching both from Providers when injectMembers runs.
 */
package ru.jaltatec.app.ui.main.sections.daybook.views;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.jaltatec.app.core.fragments.CoreFragment_MembersInjector;
import ru.jaltatec.app.core.utils.LocaleManager;
import ru.jaltatec.app.ui.main.sections.daybook.repositories.DayBookRepository;

public final class DayBookFragment_MembersInjector implements MembersInjector<DayBookFragment> {
  private final Provider<LocaleManager> localeManagerProvider;

  /**
   * Named remoteRepositoryProvider, but its type is DayBookRepository, the same type
   * LessonDetailsActivity_MembersInjector injects.
   */
  private final Provider<DayBookRepository> remoteRepositoryProvider;

  public DayBookFragment_MembersInjector(Provider<LocaleManager> localeManagerProvider,
      Provider<DayBookRepository> remoteRepositoryProvider) {
    this.localeManagerProvider = localeManagerProvider;
    this.remoteRepositoryProvider = remoteRepositoryProvider;
  }

  public static MembersInjector<DayBookFragment> create(
      Provider<LocaleManager> localeManagerProvider,
      Provider<DayBookRepository> remoteRepositoryProvider) {
    return new DayBookFragment_MembersInjector(localeManagerProvider, remoteRepositoryProvider);
  }

  @Override
  public void injectMembers(DayBookFragment instance) {
    // Only locale state is inherited here, so no API client or account manager is written.
    CoreFragment_MembersInjector.injectLocaleManager(instance, localeManagerProvider.get());
    injectRemoteRepository(instance, remoteRepositoryProvider.get());
  }

  public static void injectRemoteRepository(DayBookFragment instance,
      DayBookRepository remoteRepository) {
    // Direct field write with no null check; a null instance throws NullPointerException after the
    // provider has already been called.
    instance.remoteRepository = remoteRepository;
  }
}
