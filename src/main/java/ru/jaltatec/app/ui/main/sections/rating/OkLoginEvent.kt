/*
 * Event carrying the outcome of an OK sign-in, posted through EventBus.
 */
package ru.jaltatec.app.ui.main.sections.rating

import ru.jaltatec.app.ui.main.sections.rating.view.LoginEvent

class OkLoginEvent(val state: LoginEvent.State) : LoginEvent
