/*
 * Sets a CoreFragment's locale manager from a Provider, and its static setter is reused by other
 * fragment injectors.
 */
package ru.jaltatec.app.core.fragments;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.jaltatec.app.core.utils.LocaleManager;

public final class CoreFragment_MembersInjector implements MembersInjector<CoreFragment> {
  private final Provider<LocaleManager> localeManagerProvider;

  public CoreFragment_MembersInjector(Provider<LocaleManager> localeManagerProvider) {
    this.localeManagerProvider = localeManagerProvider;
  }

  public static MembersInjector<CoreFragment> create(Provider<LocaleManager> localeManagerProvider) {
    return new CoreFragment_MembersInjector(localeManagerProvider);
  }

  @Override
  public void injectMembers(CoreFragment instance) {
    injectLocaleManager(instance, localeManagerProvider.get());
  }

  public static void injectLocaleManager(CoreFragment instance,
      LocaleManager localeManager) {
    // Direct field write with no null check: whatever the provider returned, null included, is
    // stored, and a null instance throws NullPointerException here.
    instance.localeManager = localeManager;
  }
}
