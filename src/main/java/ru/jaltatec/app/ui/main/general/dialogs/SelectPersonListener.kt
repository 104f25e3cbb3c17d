/*
 * Callbacks of the person picker; each gets the chosen person and the view that was tapped.
 */
package ru.jaltatec.app.ui.main.general.dialogs

import android.view.View
import ru.jaltatec.app.core.networking.responses.ContextPerson

interface SelectPersonListener {
    fun personSelected(person: ContextPerson, view: View)
    fun onChangePersonAvatarClick(person: ContextPerson, view: View)
}
