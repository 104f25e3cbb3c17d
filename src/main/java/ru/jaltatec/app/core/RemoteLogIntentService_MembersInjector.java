/*
 * Fills three fields of RemoteLogIntentService (a FirebaseAnalytics instance, a subscription state
 * provider and a settings repository) from Provider instances held since construction.
 * injectMembers fetches one value from each provider per call and assigns it through the matching
 * static inject method, which writes the service's field directly.
 */
package ru.jaltatec.app.core;

import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.jaltatec.app.core.payments.ISubscriptionStateProvider;
import ru.jaltatec.app.core.storage.SettingsRepository;

public final class RemoteLogIntentService_MembersInjector implements MembersInjector<RemoteLogIntentService> {
  /**
   * Providers are kept instead of resolved values, so each injectMembers call asks them again and
   * gets whatever their bindings supply at that time.
   */
  private final Provider<FirebaseAnalytics> firebaseAnalyticsProvider;

  private final Provider<ISubscriptionStateProvider> subscriptionStateProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  public RemoteLogIntentService_MembersInjector(
      Provider<FirebaseAnalytics> firebaseAnalyticsProvider,
      Provider<ISubscriptionStateProvider> subscriptionStateProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    this.firebaseAnalyticsProvider = firebaseAnalyticsProvider;
    this.subscriptionStateProvider = subscriptionStateProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
  }

  public static MembersInjector<RemoteLogIntentService> create(
      Provider<FirebaseAnalytics> firebaseAnalyticsProvider,
      Provider<ISubscriptionStateProvider> subscriptionStateProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    return new RemoteLogIntentService_MembersInjector(firebaseAnalyticsProvider, subscriptionStateProvider, settingsRepositoryProvider);
  }

  @Override
  public void injectMembers(RemoteLogIntentService instance) {
    // Fields are assigned in the order analytics, subscription state, settings, and each provider
    // is queried exactly once per call.
    injectFirebaseAnalytics(instance, firebaseAnalyticsProvider.get());
    injectSubscriptionStateProvider(instance, subscriptionStateProvider.get());
    injectSettingsRepository(instance, settingsRepositoryProvider.get());
  }

  public static void injectFirebaseAnalytics(RemoteLogIntentService instance,
      FirebaseAnalytics firebaseAnalytics) {
    // Assigns the field directly, so the target field must be visible from this package rather
    // than private.
    instance.firebaseAnalytics = firebaseAnalytics;
  }

  public static void injectSubscriptionStateProvider(RemoteLogIntentService instance,
      ISubscriptionStateProvider subscriptionStateProvider) {
    instance.subscriptionStateProvider = subscriptionStateProvider;
  }

  public static void injectSettingsRepository(RemoteLogIntentService instance,
      SettingsRepository settingsRepository) {
    instance.settingsRepository = settingsRepository;
  }
}
