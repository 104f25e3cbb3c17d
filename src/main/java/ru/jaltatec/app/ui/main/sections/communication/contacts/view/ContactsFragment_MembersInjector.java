/*
 * Fills a ContactsFragment with a locale manager, a remote contacts repository and a local
 * repository, fetching each from its Provider when injectMembers runs. The local side is
 * ChatsLocalRepository, the same type ChatsFragment_MembersInjector injects, while the remote side
 * is ContactsRemoteRepository. The locale manager is set through CoreFragment_MembersInjector's
 * static setter.
 */
package ru.jaltatec.app.ui.main.sections.communication.contacts.view;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.jaltatec.app.core.fragments.CoreFragment_MembersInjector;
import ru.jaltatec.app.core.utils.LocaleManager;
import ru.jaltatec.app.ui.main.sections.communication.chats.repository.ChatsLocalRepository;
import ru.jaltatec.app.ui.main.sections.communication.contacts.repository.ContactsRemoteRepository;

public final class ContactsFragment_MembersInjector implements MembersInjector<ContactsFragment> {
  private final Provider<LocaleManager> localeManagerProvider;

  private final Provider<ContactsRemoteRepository> remoteRepositoryProvider;

  /**
   * Typed ChatsLocalRepository, not a contacts-specific store. Changing the fragment's
   * localRepository field type means changing this provider, create and injectLocalRepository
   * together.
   */
  private final Provider<ChatsLocalRepository> localRepositoryProvider;

  public ContactsFragment_MembersInjector(Provider<LocaleManager> localeManagerProvider,
      Provider<ContactsRemoteRepository> remoteRepositoryProvider,
      Provider<ChatsLocalRepository> localRepositoryProvider) {
    this.localeManagerProvider = localeManagerProvider;
    this.remoteRepositoryProvider = remoteRepositoryProvider;
    this.localRepositoryProvider = localRepositoryProvider;
  }

  public static MembersInjector<ContactsFragment> create(
      Provider<LocaleManager> localeManagerProvider,
      Provider<ContactsRemoteRepository> remoteRepositoryProvider,
      Provider<ChatsLocalRepository> localRepositoryProvider) {
    return new ContactsFragment_MembersInjector(localeManagerProvider, remoteRepositoryProvider, localRepositoryProvider);
  }

  @Override
  public void injectMembers(ContactsFragment instance) {
    // Inherited state is limited to the locale manager, so no API client or account manager is set
    // here.
    CoreFragment_MembersInjector.injectLocaleManager(instance, localeManagerProvider.get());
    injectRemoteRepository(instance, remoteRepositoryProvider.get());
    injectLocalRepository(instance, localRepositoryProvider.get());
  }

  public static void injectRemoteRepository(ContactsFragment instance,
      ContactsRemoteRepository remoteRepository) {
    instance.remoteRepository = remoteRepository;
  }

  public static void injectLocalRepository(ContactsFragment instance,
      ChatsLocalRepository localRepository) {
    // Direct write with no null check; a null from the provider is stored as is.
    instance.localRepository = localRepository;
  }
}
