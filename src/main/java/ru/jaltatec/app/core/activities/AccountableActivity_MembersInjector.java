/*
 * Fills the two injectable fields of an AccountableActivity, a LocaleManager and an
 * AccountManager, from providers held since construction. injectMembers asks each provider for one
 * value per call and writes them in a fixed order. The locale manager goes in first through
 * CoreActivity_MembersInjector and the account manager second through the static
 * injectAccountManager.
 */
package ru.jaltatec.app.core.activities;

import android.accounts.AccountManager;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.jaltatec.app.core.utils.LocaleManager;

public final class AccountableActivity_MembersInjector implements MembersInjector<AccountableActivity> {
  private final Provider<LocaleManager> localeManagerProvider;

  private final Provider<AccountManager> accountManagerProvider;

  public AccountableActivity_MembersInjector(Provider<LocaleManager> localeManagerProvider,
      Provider<AccountManager> accountManagerProvider) {
    this.localeManagerProvider = localeManagerProvider;
    this.accountManagerProvider = accountManagerProvider;
  }

  public static MembersInjector<AccountableActivity> create(
      Provider<LocaleManager> localeManagerProvider,
      Provider<AccountManager> accountManagerProvider) {
    return new AccountableActivity_MembersInjector(localeManagerProvider, accountManagerProvider);
  }

  /**
   * The providers are queried only here, once per injected activity, and never when the injector
   * itself is built.
   */
  @Override
  public void injectMembers(AccountableActivity instance) {
    CoreActivity_MembersInjector.injectLocaleManager(instance, localeManagerProvider.get());
    injectAccountManager(instance, accountManagerProvider.get());
  }

  /**
   * Static, so any code that already has an AccountManager can set the field without an injector
   * instance; the field is assigned directly with no null check.
   */
  public static void injectAccountManager(AccountableActivity instance, AccountManager accountManager) {
    instance.accountManager = accountManager;
  }
}
