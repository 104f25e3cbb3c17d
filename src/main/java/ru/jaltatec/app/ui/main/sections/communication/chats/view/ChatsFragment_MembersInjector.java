/*
 * Fills a ChatsFragment with a locale manager, a remote chats repository and a local chats
 * repository, each taken from its own Provider when injectMembers runs. The locale manager goes
 * through CoreFragment_MembersInjector's static setter, so ChatsFragment must be a CoreFragment
 * subtype. The two repositories are written by this class's static setters.
 */
package ru.jaltatec.app.ui.main.sections.communication.chats.view;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.jaltatec.app.core.fragments.CoreFragment_MembersInjector;
import ru.jaltatec.app.core.utils.LocaleManager;
import ru.jaltatec.app.ui.main.sections.communication.chats.repository.ChatsLocalRepository;
import ru.jaltatec.app.ui.main.sections.communication.chats.repository.ChatsRemoteRepository;

public final class ChatsFragment_MembersInjector implements MembersInjector<ChatsFragment> {
  private final Provider<LocaleManager> localeManagerProvider;

  private final Provider<ChatsRemoteRepository> remoteRepositoryProvider;

  private final Provider<ChatsLocalRepository> localRepositoryProvider;

  public ChatsFragment_MembersInjector(Provider<LocaleManager> localeManagerProvider,
      Provider<ChatsRemoteRepository> remoteRepositoryProvider,
      Provider<ChatsLocalRepository> localRepositoryProvider) {
    this.localeManagerProvider = localeManagerProvider;
    this.remoteRepositoryProvider = remoteRepositoryProvider;
    this.localRepositoryProvider = localRepositoryProvider;
  }

  public static MembersInjector<ChatsFragment> create(
      Provider<LocaleManager> localeManagerProvider,
      Provider<ChatsRemoteRepository> remoteRepositoryProvider,
      Provider<ChatsLocalRepository> localRepositoryProvider) {
    return new ChatsFragment_MembersInjector(localeManagerProvider, remoteRepositoryProvider, localRepositoryProvider);
  }

  @Override
  public void injectMembers(ChatsFragment instance) {
    // Only the CoreFragment setter is used for inherited state, so this method sets no API client
    // or account manager.
    CoreFragment_MembersInjector.injectLocaleManager(instance, localeManagerProvider.get());
    injectRemoteRepository(instance, remoteRepositoryProvider.get());
    // Fetched last, so if an earlier get() throws, this field stays unset while the fields already
    // written keep their values.
    injectLocalRepository(instance, localRepositoryProvider.get());
  }

  public static void injectRemoteRepository(ChatsFragment instance,
      ChatsRemoteRepository remoteRepository) {
    // Plain field write: the provider's result is stored unchecked, and a null instance throws
    // NullPointerException.
    instance.remoteRepository = remoteRepository;
  }

  public static void injectLocalRepository(ChatsFragment instance,
      ChatsLocalRepository localRepository) {
    instance.localRepository = localRepository;
  }
}
