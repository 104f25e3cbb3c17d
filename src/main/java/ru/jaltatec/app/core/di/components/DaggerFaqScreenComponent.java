/*
 * Builds the dependency graph for the FAQ screen and hands a presenter to the FAQ fragment. The
 * static factory() returns a Factory whose create checks the application context and view-model
 * scope for null, makes fresh module instances and calls the private constructor, which runs
 * initialize once to link every provider. Linking builds nothing; objects are made only when
 * inject asks the presenter provider for a value, which resolves the profile repository, the HTTP
 * client with its interceptors, the retry manager and the settings they share. Every module-built
 * provider is memoized, so one component holds at most one instance of each dependency, and
 * fragments injected through the same component share that state.
 */
package ru.jaltatec.app.core.di.components;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import ru.jaltatec.app.core.account.AccountHelper;
import ru.jaltatec.app.core.di.modules.FaqScreenModule;
import ru.jaltatec.app.core.di.modules.FaqScreenModule_ProvidesFaqPresenterFactory;
import ru.jaltatec.app.core.di.modules.NetworkModule;
import ru.jaltatec.app.core.di.modules.NetworkModule_ProvideAuthTokenLifecycleInterceptorFactory;
import ru.jaltatec.app.core.di.modules.NetworkModule_ProvideCrashlyticsErrorsInterceptor$app_DnevnikKzReleaseFactory;
import ru.jaltatec.app.core.di.modules.NetworkModule_ProvideErrorInterceptorFactory;
import ru.jaltatec.app.core.di.modules.NetworkModule_ProvideFeedElementFactoryFactory;
import ru.jaltatec.app.core.di.modules.NetworkModule_ProvideFeedRecentMarkTypeFactoryFactory;
import ru.jaltatec.app.core.di.modules.NetworkModule_ProvideGsonBuilder$app_DnevnikKzReleaseFactory;
import ru.jaltatec.app.core.di.modules.NetworkModule_ProvideOkHttpClient$app_DnevnikKzReleaseFactory;
import ru.jaltatec.app.core.di.modules.NetworkModule_ProvidePaymentStateInterceptor$app_DnevnikKzReleaseFactory;
import ru.jaltatec.app.core.di.modules.NetworkModule_ProvideProfileRemoteRepositoryFactory;
import ru.jaltatec.app.core.di.modules.NetworkModule_ProvideRetrofit$app_DnevnikKzReleaseFactory;
import ru.jaltatec.app.core.di.modules.NetworkModule_ProvideXPlatformInterceptor$app_DnevnikKzReleaseFactory;
import ru.jaltatec.app.core.di.modules.NetworkModule_ProvidesDnevnikApi$app_DnevnikKzReleaseFactory;
import ru.jaltatec.app.core.di.modules.SystemModule;
import ru.jaltatec.app.core.di.modules.SystemModule_ProvideAccountHelper$app_DnevnikKzReleaseFactory;
import ru.jaltatec.app.core.di.modules.SystemModule_ProvideAccountManagerFactory;
import ru.jaltatec.app.core.di.modules.SystemModule_ProvideRetryManager$app_DnevnikKzReleaseFactory;
import ru.jaltatec.app.core.di.modules.SystemModule_ProvideSettingsRepositoryFactory;
import ru.jaltatec.app.core.di.modules.SystemModule_ProvideSharedPreferences$app_DnevnikKzReleaseFactory;
import ru.jaltatec.app.core.di.modules.SystemModule_ProvideSubscriptionStateProvider$app_DnevnikKzReleaseFactory;
import ru.jaltatec.app.core.networking.DnevnikApi;
import ru.jaltatec.app.core.networking.RetryManager;
import ru.jaltatec.app.core.networking.RuntimeTypeAdapterFactory;
import ru.jaltatec.app.core.networking.responses.FeedElement;
import ru.jaltatec.app.core.payments.ISubscriptionStateProvider;
import ru.jaltatec.app.core.storage.SettingsRepository;
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.recentMarks.data.FeedRecentMarkWrapper;
import ru.jaltatec.app.ui.main.sections.profile.faq.presenter.FaqPresenter;
import ru.jaltatec.app.ui.main.sections.profile.faq.view.FaqFragment;
import ru.jaltatec.app.ui.main.sections.profile.faq.view.FaqFragment_MembersInjector;
import ru.jaltatec.app.ui.main.sections.profile.repositories.ProfileRemoteRepository;

/**
 * Provider fields are written only in initialize, which runs once from the constructor, and are
 * only read after that, so they act as fixed for the component's lifetime.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerFaqScreenComponent implements FaqScreenComponent {
  // Wraps the context given to Factory.create; seven bindings read this provider, so they all
  // receive that same context object.
  private Provider<Context> applicationContextProvider;

  private Provider<SharedPreferences> provideSharedPreferences$app_DnevnikKzReleaseProvider;

  // One settings repository over the shared preferences; eight bindings take this provider, so the
  // interceptors, subscription state, profile repository, account helper, retry manager and
  // presenter all read and write the same settings object.
  private Provider<SettingsRepository> provideSettingsRepositoryProvider;

  private Provider<Interceptor> provideCrashlyticsErrorsInterceptor$app_DnevnikKzReleaseProvider;

  private Provider<ISubscriptionStateProvider> provideSubscriptionStateProvider$app_DnevnikKzReleaseProvider;

  private Provider<RuntimeTypeAdapterFactory<FeedElement>> provideFeedElementFactoryProvider;

  private Provider<RuntimeTypeAdapterFactory<FeedRecentMarkWrapper>> provideFeedRecentMarkTypeFactoryProvider;

  // One Gson set up with the two runtime type adapter factories; the payment interceptor, the
  // error interceptor and Retrofit all get this instance, so JSON read inside interceptors is
  // parsed the same way as responses.
  private Provider<Gson> provideGsonBuilder$app_DnevnikKzReleaseProvider;

  private Provider<Interceptor> providePaymentStateInterceptor$app_DnevnikKzReleaseProvider;

  private Provider<Interceptor> provideXPlatformInterceptor$app_DnevnikKzReleaseProvider;

  private Provider<Interceptor> provideErrorInterceptorProvider;

  private Provider<Interceptor> provideAuthTokenLifecycleInterceptorProvider;

  // The client is built from the five interceptor providers above; how it orders them is up to the
  // module method, not this class.
  private Provider<OkHttpClient> provideOkHttpClient$app_DnevnikKzReleaseProvider;

  private Provider<Retrofit> provideRetrofit$app_DnevnikKzReleaseProvider;

  private Provider<DnevnikApi> providesDnevnikApi$app_DnevnikKzReleaseProvider;

  private Provider<ProfileRemoteRepository> provideProfileRemoteRepositoryProvider;

  private Provider<AccountManager> provideAccountManagerProvider;

  private Provider<AccountHelper> provideAccountHelper$app_DnevnikKzReleaseProvider;

  private Provider<RetryManager> provideRetryManager$app_DnevnikKzReleaseProvider;

  // Scope supplied by the caller of Factory.create and passed unchanged to the presenter binding.
  private Provider<CoroutineScope> viewModelScopeProvider;

  // Memoized, so every inject call on one component receives the same presenter; getting a new
  // presenter takes a new component from factory().
  private Provider<FaqPresenter> providesFaqPresenterProvider;

  // Private so that the only way in is through Factory.create, which rejects a null context or
  // scope before any wiring happens.
  private DaggerFaqScreenComponent(NetworkModule networkModuleParam,
      SystemModule systemModuleParam, FaqScreenModule faqScreenModuleParam,
      Context applicationContextParam, CoroutineScope viewModelScopeParam) {

    initialize(networkModuleParam, systemModuleParam, faqScreenModuleParam, applicationContextParam, viewModelScopeParam);

  }

  // Callers obtain this Factory and call create once per screen graph; each call yields an
  // independent set of singletons.
  public static FaqScreenComponent.Factory factory() {
    return new Factory();
  }

  // Each factory captures the Provider objects passed to it at creation time, so a field must be
  // assigned before any line that passes it; reordering would hand a null provider to a factory
  // and fail only later, on get.
  @SuppressWarnings("unchecked")
  private void initialize(final NetworkModule networkModuleParam,
      final SystemModule systemModuleParam, final FaqScreenModule faqScreenModuleParam,
      final Context applicationContextParam, final CoroutineScope viewModelScopeParam) {
    this.applicationContextProvider = InstanceFactory.create(applicationContextParam);
    // DoubleCheck caches the result: the first get runs the module factory, and later gets return
    // the stored instance, with locking so two threads do not build it twice.
    this.provideSharedPreferences$app_DnevnikKzReleaseProvider = DoubleCheck.provider(SystemModule_ProvideSharedPreferences$app_DnevnikKzReleaseFactory.create(systemModuleParam, applicationContextProvider));
    // Reads the shared-preferences field set on the line above; swapping these two lines would
    // capture null.
    this.provideSettingsRepositoryProvider = DoubleCheck.provider(SystemModule_ProvideSettingsRepositoryFactory.create(systemModuleParam, provideSharedPreferences$app_DnevnikKzReleaseProvider));
    this.provideCrashlyticsErrorsInterceptor$app_DnevnikKzReleaseProvider = DoubleCheck.provider(NetworkModule_ProvideCrashlyticsErrorsInterceptor$app_DnevnikKzReleaseFactory.create(networkModuleParam, provideSettingsRepositoryProvider));
    this.provideSubscriptionStateProvider$app_DnevnikKzReleaseProvider = DoubleCheck.provider(SystemModule_ProvideSubscriptionStateProvider$app_DnevnikKzReleaseFactory.create(systemModuleParam, provideSettingsRepositoryProvider));
    // These two adapter factories need only the module, but both must exist before the Gson line
    // that takes them.
    this.provideFeedElementFactoryProvider = DoubleCheck.provider(NetworkModule_ProvideFeedElementFactoryFactory.create(networkModuleParam));
    this.provideFeedRecentMarkTypeFactoryProvider = DoubleCheck.provider(NetworkModule_ProvideFeedRecentMarkTypeFactoryFactory.create(networkModuleParam));
    this.provideGsonBuilder$app_DnevnikKzReleaseProvider = DoubleCheck.provider(NetworkModule_ProvideGsonBuilder$app_DnevnikKzReleaseFactory.create(networkModuleParam, provideFeedElementFactoryProvider, provideFeedRecentMarkTypeFactoryProvider));
    // Needs settings, context, subscription state and Gson, so it sits after all four have been
    // assigned.
    this.providePaymentStateInterceptor$app_DnevnikKzReleaseProvider = DoubleCheck.provider(NetworkModule_ProvidePaymentStateInterceptor$app_DnevnikKzReleaseFactory.create(networkModuleParam, provideSettingsRepositoryProvider, applicationContextProvider, provideSubscriptionStateProvider$app_DnevnikKzReleaseProvider, provideGsonBuilder$app_DnevnikKzReleaseProvider));
    this.provideXPlatformInterceptor$app_DnevnikKzReleaseProvider = DoubleCheck.provider(NetworkModule_ProvideXPlatformInterceptor$app_DnevnikKzReleaseFactory.create(networkModuleParam));
    this.provideErrorInterceptorProvider = DoubleCheck.provider(NetworkModule_ProvideErrorInterceptorFactory.create(networkModuleParam, applicationContextProvider, provideGsonBuilder$app_DnevnikKzReleaseProvider));
    this.provideAuthTokenLifecycleInterceptorProvider = DoubleCheck.provider(NetworkModule_ProvideAuthTokenLifecycleInterceptorFactory.create(networkModuleParam, provideSettingsRepositoryProvider));
    // All five interceptor fields must already be set here; the client in turn must precede
    // Retrofit, then the API, then the profile repository.
    this.provideOkHttpClient$app_DnevnikKzReleaseProvider = DoubleCheck.provider(NetworkModule_ProvideOkHttpClient$app_DnevnikKzReleaseFactory.create(networkModuleParam, provideCrashlyticsErrorsInterceptor$app_DnevnikKzReleaseProvider, providePaymentStateInterceptor$app_DnevnikKzReleaseProvider, provideXPlatformInterceptor$app_DnevnikKzReleaseProvider, provideErrorInterceptorProvider, provideAuthTokenLifecycleInterceptorProvider));
    this.provideRetrofit$app_DnevnikKzReleaseProvider = DoubleCheck.provider(NetworkModule_ProvideRetrofit$app_DnevnikKzReleaseFactory.create(networkModuleParam, provideOkHttpClient$app_DnevnikKzReleaseProvider, provideGsonBuilder$app_DnevnikKzReleaseProvider));
    this.providesDnevnikApi$app_DnevnikKzReleaseProvider = DoubleCheck.provider(NetworkModule_ProvidesDnevnikApi$app_DnevnikKzReleaseFactory.create(networkModuleParam, provideRetrofit$app_DnevnikKzReleaseProvider));
    this.provideProfileRemoteRepositoryProvider = DoubleCheck.provider(NetworkModule_ProvideProfileRemoteRepositoryFactory.create(networkModuleParam, providesDnevnikApi$app_DnevnikKzReleaseProvider, provideSettingsRepositoryProvider));
    this.provideAccountManagerProvider = DoubleCheck.provider(SystemModule_ProvideAccountManagerFactory.create(systemModuleParam, applicationContextProvider));
    this.provideAccountHelper$app_DnevnikKzReleaseProvider = DoubleCheck.provider(SystemModule_ProvideAccountHelper$app_DnevnikKzReleaseFactory.create(systemModuleParam, applicationContextProvider, provideSettingsRepositoryProvider));
    // Combines the account manager and account helper assigned just above with the shared context
    // and settings.
    this.provideRetryManager$app_DnevnikKzReleaseProvider = DoubleCheck.provider(SystemModule_ProvideRetryManager$app_DnevnikKzReleaseFactory.create(systemModuleParam, provideAccountManagerProvider, provideAccountHelper$app_DnevnikKzReleaseProvider, applicationContextProvider, provideSettingsRepositoryProvider));
    // Wrapped as a plain instance provider, since the scope is given rather than built; it must
    // precede the presenter line that reads it.
    this.viewModelScopeProvider = InstanceFactory.create(viewModelScopeParam);
    // Last, because the presenter depends on the widest set: profile repository, settings, retry
    // manager, subscription state, context and scope.
    this.providesFaqPresenterProvider = DoubleCheck.provider(FaqScreenModule_ProvidesFaqPresenterFactory.create(faqScreenModuleParam, provideProfileRemoteRepositoryProvider, provideSettingsRepositoryProvider, provideRetryManager$app_DnevnikKzReleaseProvider, provideSubscriptionStateProvider$app_DnevnikKzReleaseProvider, applicationContextProvider, viewModelScopeProvider));
  }

  @Override
  public void inject(FaqFragment faqFragment) {
    // Public entry defined by the component interface; the return value of the private helper is
    // not needed here.
    injectFaqFragment(faqFragment);
  }

  private FaqFragment injectFaqFragment(FaqFragment instance) {
    // The first call resolves the presenter and, through it, the providers its construction asks
    // for; later calls on this component return the cached presenter without rebuilding anything.
    FaqFragment_MembersInjector.injectPresenter(instance, providesFaqPresenterProvider.get());
    return instance;
  }

  // Makes new module instances for each component, so no module state carries over between
  // components built by separate create calls.
  private static final class Factory implements FaqScreenComponent.Factory {
    @Override
    public FaqScreenComponent create(Context applicationContext,
        CoroutineScope viewModelScope) {
      // Throws NullPointerException on null, so a missing context fails here instead of deep
      // inside a later get.
      Preconditions.checkNotNull(applicationContext);
      Preconditions.checkNotNull(viewModelScope);
      return new DaggerFaqScreenComponent(new NetworkModule(), new SystemModule(), new FaqScreenModule(), applicationContext, viewModelScope);
    }
  }
}
