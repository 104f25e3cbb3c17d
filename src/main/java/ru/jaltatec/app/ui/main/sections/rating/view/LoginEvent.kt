/*
 * Groups a two-value State enum, Success or Error, under LoginEvent.
 */
package ru.jaltatec.app.ui.main.sections.rating.view

interface LoginEvent {

    enum class State {
        Success,
        Error
    }
}
