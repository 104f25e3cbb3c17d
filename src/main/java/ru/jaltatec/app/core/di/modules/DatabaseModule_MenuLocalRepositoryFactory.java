/*
 * Supplies a MenuLocalRepository that DatabaseModule builds from a ChatDb, the same database type
 * used for chats. get resolves the database from its provider when called and hands it, with the
 * module, to the static menuLocalRepository. That method calls the module and throws
 * NullPointerException with the shown message if the module returns null.
 */
package ru.jaltatec.app.core.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.jaltatec.app.ui.main.sections.menu.repositories.MenuLocalRepository;
import ru.jaltatec.chat.db.ChatDb;

public final class DatabaseModule_MenuLocalRepositoryFactory implements Factory<MenuLocalRepository> {
  private final DatabaseModule module;

  private final Provider<ChatDb> dbProvider;

  public DatabaseModule_MenuLocalRepositoryFactory(DatabaseModule module,
      Provider<ChatDb> dbProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
  }

  /**
   * Each call repeats the provider lookup and the module call; no result is stored in this
   * factory.
   */
  @Override
  public MenuLocalRepository get() {
    return menuLocalRepository(module, dbProvider.get());
  }

  public static DatabaseModule_MenuLocalRepositoryFactory create(DatabaseModule module,
      Provider<ChatDb> dbProvider) {
    return new DatabaseModule_MenuLocalRepositoryFactory(module, dbProvider);
  }

  /**
   * Usable directly when the database is already at hand; the null check applies only to the
   * module's result.
   */
  public static MenuLocalRepository menuLocalRepository(DatabaseModule instance, ChatDb db) {
    return Preconditions.checkNotNull(instance.menuLocalRepository(db), "Cannot return null from a non-@Nullable @Provides method");
  }
}
