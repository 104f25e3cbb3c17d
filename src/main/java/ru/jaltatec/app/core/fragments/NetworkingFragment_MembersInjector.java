/*
 * Fills three dependencies of a NetworkingFragment. The locale manager goes through
 * CoreFragment_MembersInjector's static setter, and the API client and account manager go through
 * this class's own static setters. create and the constructor only store the providers. Nothing is
 * fetched until injectMembers runs, and each run calls get() once on every provider.
 */
package ru.jaltatec.app.core.fragments;

import android.accounts.AccountManager;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.jaltatec.app.core.networking.DnevnikApi;
import ru.jaltatec.app.core.utils.LocaleManager;

public final class NetworkingFragment_MembersInjector implements MembersInjector<NetworkingFragment> {
  private final Provider<LocaleManager> localeManagerProvider;

  private final Provider<DnevnikApi> apiProvider;

  private final Provider<AccountManager> accountManagerProvider;

  public NetworkingFragment_MembersInjector(Provider<LocaleManager> localeManagerProvider,
      Provider<DnevnikApi> apiProvider, Provider<AccountManager> accountManagerProvider) {
    this.localeManagerProvider = localeManagerProvider;
    this.apiProvider = apiProvider;
    this.accountManagerProvider = accountManagerProvider;
  }

  public static MembersInjector<NetworkingFragment> create(
      Provider<LocaleManager> localeManagerProvider, Provider<DnevnikApi> apiProvider,
      Provider<AccountManager> accountManagerProvider) {
    return new NetworkingFragment_MembersInjector(localeManagerProvider, apiProvider, accountManagerProvider);
  }

  @Override
  public void injectMembers(NetworkingFragment instance) {
    // The locale manager is written by the CoreFragment setter rather than a local one, so there
    // is a single assignment path for that inherited field.
    CoreFragment_MembersInjector.injectLocaleManager(instance, localeManagerProvider.get());
    injectApi(instance, apiProvider.get());
    injectAccountManager(instance, accountManagerProvider.get());
  }

  /**
   * Public and static, like injectAccountManager, so other injectors can call it without an
   * instance of this class.
   */
  public static void injectApi(NetworkingFragment instance, DnevnikApi api) {
    instance.api = api;
  }

  public static void injectAccountManager(NetworkingFragment instance,
      AccountManager accountManager) {
    instance.accountManager = accountManager;
  }
}
