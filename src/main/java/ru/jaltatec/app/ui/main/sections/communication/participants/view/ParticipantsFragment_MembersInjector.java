/*
 * Fills a ParticipantsFragment with a locale manager, through CoreFragment_MembersInjector, and a
 * ChatsRemoteRepository, each taken from its Provider on every injectMembers call.
 */
package ru.jaltatec.app.ui.main.sections.communication.participants.view;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.jaltatec.app.core.fragments.CoreFragment_MembersInjector;
import ru.jaltatec.app.core.utils.LocaleManager;
import ru.jaltatec.app.ui.main.sections.communication.chats.repository.ChatsRemoteRepository;

public final class ParticipantsFragment_MembersInjector implements MembersInjector<ParticipantsFragment> {
  private final Provider<LocaleManager> localeManagerProvider;

  /**
   * Holds the chats remote repository type, but the fragment's field is named repository, not
   * remoteRepository as in ChatsFragment.
   */
  private final Provider<ChatsRemoteRepository> repositoryProvider;

  public ParticipantsFragment_MembersInjector(Provider<LocaleManager> localeManagerProvider,
      Provider<ChatsRemoteRepository> repositoryProvider) {
    this.localeManagerProvider = localeManagerProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<ParticipantsFragment> create(
      Provider<LocaleManager> localeManagerProvider,
      Provider<ChatsRemoteRepository> repositoryProvider) {
    return new ParticipantsFragment_MembersInjector(localeManagerProvider, repositoryProvider);
  }

  @Override
  public void injectMembers(ParticipantsFragment instance) {
    CoreFragment_MembersInjector.injectLocaleManager(instance, localeManagerProvider.get());
    // Each injectMembers call invokes get() again; whether that returns the same repository object
    // depends on how the provider is bound.
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectRepository(ParticipantsFragment instance,
      ChatsRemoteRepository repository) {
    // Plain field write with no null check, and a null instance throws NullPointerException after
    // get() has already run.
    instance.repository = repository;
  }
}
