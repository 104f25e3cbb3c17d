package ru.jaltatec.app.ui.main.general

/** A screen that follows the selected person. */
interface PersonChangeListener {
    fun onPersonChanged(personId: Long)
}
