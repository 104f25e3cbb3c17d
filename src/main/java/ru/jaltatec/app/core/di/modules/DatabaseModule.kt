/*
 * Gives the component one Room chat database and the two repositories that read it.
 */
package ru.jaltatec.app.core.di.modules

import android.content.Context
import androidx.room.Room
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import ru.jaltatec.app.ui.main.sections.communication.chats.repository.ChatsLocalRepository
import ru.jaltatec.app.ui.main.sections.communication.chats.repository.ChatsLocalRepositoryImpl
import ru.jaltatec.app.ui.main.sections.menu.repositories.MenuLocalRepository
import ru.jaltatec.chat.db.ChatDb

/** The local chat database and its repositories. */
@Module
class DatabaseModule {
    @Provides
    @Singleton
    fun provideChatDb(context: Context): ChatDb = Room.databaseBuilder(context, ChatDb::class.java, ChatDb.name).build()

    @Provides
    @Singleton
    fun chatsLocalRepository(db: ChatDb): ChatsLocalRepository = ChatsLocalRepositoryImpl(db)

    /**
     * Shares the same ChatDb instance as the chats repository within this component.
     */
    @Provides
    @Singleton
    fun menuLocalRepository(db: ChatDb): MenuLocalRepository = MenuLocalRepository(db)
}
