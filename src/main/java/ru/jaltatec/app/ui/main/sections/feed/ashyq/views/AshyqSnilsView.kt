/*
 * Extends CoreView with one callback that tells the screen to move on to the status screen.
 */
package ru.jaltatec.app.ui.main.sections.feed.ashyq.views

import ru.jaltatec.app.core.fragments.CoreView

interface AshyqSnilsView : CoreView {

    fun goToStatusFragment()
}
