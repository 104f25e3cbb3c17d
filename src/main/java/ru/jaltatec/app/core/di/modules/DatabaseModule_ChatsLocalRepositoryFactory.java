/*
 * Supplies a ChatsLocalRepository that DatabaseModule builds from a ChatDb. get resolves the
 * database from its provider at call time and passes it, with the module, to the static
 * chatsLocalRepository. That method calls the module and turns a null result into a
 * NullPointerException carrying the shown message.
 */
package ru.jaltatec.app.core.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.jaltatec.app.ui.main.sections.communication.chats.repository.ChatsLocalRepository;
import ru.jaltatec.chat.db.ChatDb;

public final class DatabaseModule_ChatsLocalRepositoryFactory implements Factory<ChatsLocalRepository> {
  private final DatabaseModule module;

  private final Provider<ChatDb> dbProvider;

  public DatabaseModule_ChatsLocalRepositoryFactory(DatabaseModule module,
      Provider<ChatDb> dbProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
  }

  /**
   * Nothing is cached here: every call fetches the database again and asks the module for a
   * repository again.
   */
  @Override
  public ChatsLocalRepository get() {
    return chatsLocalRepository(module, dbProvider.get());
  }

  public static DatabaseModule_ChatsLocalRepositoryFactory create(DatabaseModule module,
      Provider<ChatDb> dbProvider) {
    return new DatabaseModule_ChatsLocalRepositoryFactory(module, dbProvider);
  }

  /**
   * Preconditions.checkNotNull returns the module's object unchanged when it is not null.
   */
  public static ChatsLocalRepository chatsLocalRepository(DatabaseModule instance, ChatDb db) {
    return Preconditions.checkNotNull(instance.chatsLocalRepository(db), "Cannot return null from a non-@Nullable @Provides method");
  }
}
