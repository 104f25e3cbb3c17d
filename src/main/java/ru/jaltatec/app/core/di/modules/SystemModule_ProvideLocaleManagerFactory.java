/*
 * Supplies a LocaleManager that SystemModule builds from a LanguageRepository. The repository is
 * drawn from a provider on every get. Any Provider of that type can feed it, including
 * SystemModule_ProvideLanguageRepositoryFactory, since a Dagger Factory is a Provider. Chained
 * that way, one get asks the module for a repository and then for a locale manager built from it.
 */
package ru.jaltatec.app.core.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.jaltatec.app.core.storage.LanguageRepository;
import ru.jaltatec.app.core.utils.LocaleManager;

public final class SystemModule_ProvideLocaleManagerFactory implements Factory<LocaleManager> {
  private final SystemModule module;

  private final Provider<LanguageRepository> languageRepositoryProvider;

  public SystemModule_ProvideLocaleManagerFactory(SystemModule module,
      Provider<LanguageRepository> languageRepositoryProvider) {
    this.module = module;
    this.languageRepositoryProvider = languageRepositoryProvider;
  }

  /**
   * The repository lookup happens here, per call, not in the constructor.
   */
  @Override
  public LocaleManager get() {
    return provideLocaleManager(module, languageRepositoryProvider.get());
  }

  public static SystemModule_ProvideLocaleManagerFactory create(SystemModule module,
      Provider<LanguageRepository> languageRepositoryProvider) {
    return new SystemModule_ProvideLocaleManagerFactory(module, languageRepositoryProvider);
  }

  /**
   * Throws NullPointerException with the shown message if the module returns null; the repository
   * argument itself is not checked.
   */
  public static LocaleManager provideLocaleManager(SystemModule instance,
      LanguageRepository languageRepository) {
    return Preconditions.checkNotNull(instance.provideLocaleManager(languageRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
