/*
 * Fills the three injectable fields of a NetworkActivity: the locale manager, the account manager
 * and the DnevnikApi. injectMembers does not set the inherited fields itself. It calls the static
 * helpers of CoreActivity_MembersInjector and AccountableActivity_MembersInjector, so those fields
 * are set exactly as for their own classes, then sets the api field last. Each call draws one
 * value from every provider.
 */
package ru.jaltatec.app.core.activities;

import android.accounts.AccountManager;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.jaltatec.app.core.networking.DnevnikApi;
import ru.jaltatec.app.core.utils.LocaleManager;

public final class NetworkActivity_MembersInjector implements MembersInjector<NetworkActivity> {
  private final Provider<LocaleManager> localeManagerProvider;

  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<DnevnikApi> apiProvider;

  public NetworkActivity_MembersInjector(Provider<LocaleManager> localeManagerProvider,
      Provider<AccountManager> accountManagerProvider, Provider<DnevnikApi> apiProvider) {
    this.localeManagerProvider = localeManagerProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<NetworkActivity> create(
      Provider<LocaleManager> localeManagerProvider,
      Provider<AccountManager> accountManagerProvider, Provider<DnevnikApi> apiProvider) {
    return new NetworkActivity_MembersInjector(localeManagerProvider, accountManagerProvider, apiProvider);
  }

  /**
   * Order runs from the base class down, with superclass fields first and the api field of this
   * class last; each provider's get runs once per call.
   */
  @Override
  public void injectMembers(NetworkActivity instance) {
    CoreActivity_MembersInjector.injectLocaleManager(instance, localeManagerProvider.get());
    AccountableActivity_MembersInjector.injectAccountManager(instance, accountManagerProvider.get());
    injectApi(instance, apiProvider.get());
  }

  /**
   * Static so the api field can be set from outside without an instance of this injector; the
   * value is assigned as given, with no null check.
   */
  public static void injectApi(NetworkActivity instance, DnevnikApi api) {
    instance.api = api;
  }
}
