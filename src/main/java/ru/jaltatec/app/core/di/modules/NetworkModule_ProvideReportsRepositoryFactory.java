/*
 * Supplies a ReportsRepository that NetworkModule builds from a DnevnikApi. The api is held behind
 * a provider and resolved only inside get. It is then passed with the module to the static
 * provideReportsRepository, which invokes the module and throws NullPointerException with the
 * shown message if the module returns null.
 */
package ru.jaltatec.app.core.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.jaltatec.app.core.networking.DnevnikApi;
import ru.jaltatec.app.ui.main.sections.grades.repositories.ReportsRepository;

public final class NetworkModule_ProvideReportsRepositoryFactory implements Factory<ReportsRepository> {
  private final NetworkModule module;

  private final Provider<DnevnikApi> apiProvider;

  public NetworkModule_ProvideReportsRepositoryFactory(NetworkModule module,
      Provider<DnevnikApi> apiProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
  }

  /**
   * One provider lookup and one module call per invocation; nothing is cached.
   */
  @Override
  public ReportsRepository get() {
    return provideReportsRepository(module, apiProvider.get());
  }

  public static NetworkModule_ProvideReportsRepositoryFactory create(NetworkModule module,
      Provider<DnevnikApi> apiProvider) {
    return new NetworkModule_ProvideReportsRepositoryFactory(module, apiProvider);
  }

  /**
   * The api argument is passed through unchecked; only the repository returned by the module is
   * null-checked.
   */
  public static ReportsRepository provideReportsRepository(NetworkModule instance, DnevnikApi api) {
    return Preconditions.checkNotNull(instance.provideReportsRepository(api), "Cannot return null from a non-@Nullable @Provides method");
  }
}
