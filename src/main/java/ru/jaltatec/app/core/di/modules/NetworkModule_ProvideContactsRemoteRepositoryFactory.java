/*
 * Supplies a ContactsRemoteRepository that NetworkModule builds from a DnevnikApi. The factory
 * keeps the module and a provider for the api. get fetches the api at call time and passes both to
 * the static provideContactsRemoteRepository, which calls the module and turns a null result into
 * a NullPointerException. create and the constructor build the same factory.
 */
package ru.jaltatec.app.core.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.jaltatec.app.core.networking.DnevnikApi;
import ru.jaltatec.app.ui.main.sections.communication.contacts.repository.ContactsRemoteRepository;

public final class NetworkModule_ProvideContactsRemoteRepositoryFactory implements Factory<ContactsRemoteRepository> {
  private final NetworkModule module;

  private final Provider<DnevnikApi> apiProvider;

  public NetworkModule_ProvideContactsRemoteRepositoryFactory(NetworkModule module,
      Provider<DnevnikApi> apiProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
  }

  /**
   * The api is fetched per call, so each get may produce a new repository from the module.
   */
  @Override
  public ContactsRemoteRepository get() {
    return provideContactsRemoteRepository(module, apiProvider.get());
  }

  public static NetworkModule_ProvideContactsRemoteRepositoryFactory create(NetworkModule module,
      Provider<DnevnikApi> apiProvider) {
    return new NetworkModule_ProvideContactsRemoteRepositoryFactory(module, apiProvider);
  }

  /**
   * Callable without a factory when the api is already resolved; only the module's return value is
   * checked for null, not the api argument.
   */
  public static ContactsRemoteRepository provideContactsRemoteRepository(NetworkModule instance,
      DnevnikApi api) {
    return Preconditions.checkNotNull(instance.provideContactsRemoteRepository(api), "Cannot return null from a non-@Nullable @Provides method");
  }
}
