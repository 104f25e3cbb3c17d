/*
 * Screen callbacks the menu presenter uses to show user data, log out and apply a locale.
 */
package ru.jaltatec.app.ui.main.sections.menu.views

import ru.jaltatec.app.core.fragments.CoreView
import ru.jaltatec.app.core.networking.responses.UserContextResponse

interface MenuFragmentView : CoreView {
    fun displayUserData(userContext: UserContextResponse)

    fun logOut()

    fun setNewLocale(language: String)
}
