/*
 * Supplies a LanguageRepository by calling provideLanguageRepository on the SystemModule it holds,
 * with no other dependencies. get and the static method differ only in that the static form takes
 * the module as an argument. Both reject a null result with a NullPointerException.
 */
package ru.jaltatec.app.core.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.jaltatec.app.core.storage.LanguageRepository;

public final class SystemModule_ProvideLanguageRepositoryFactory implements Factory<LanguageRepository> {
  private final SystemModule module;

  public SystemModule_ProvideLanguageRepositoryFactory(SystemModule module) {
    this.module = module;
  }

  @Override
  public LanguageRepository get() {
    return provideLanguageRepository(module);
  }

  public static SystemModule_ProvideLanguageRepositoryFactory create(SystemModule module) {
    return new SystemModule_ProvideLanguageRepositoryFactory(module);
  }

  /**
   * The module is called on every invocation, and this factory stores nothing between calls.
   */
  public static LanguageRepository provideLanguageRepository(SystemModule instance) {
    return Preconditions.checkNotNull(instance.provideLanguageRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
