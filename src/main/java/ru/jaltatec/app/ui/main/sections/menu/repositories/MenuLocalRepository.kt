/*
 * Clears the tables of the local chat database with one call.
 */
package ru.jaltatec.app.ui.main.sections.menu.repositories

import ru.jaltatec.chat.db.ChatDb

class MenuLocalRepository(val db: ChatDb) {
    fun clearAll() {
        db.clearAllTables()
    }
}
