/*
 * Event carrying the outcome of a VK sign-in, posted through EventBus.
 */
package ru.jaltatec.app.ui.main.sections.rating

import ru.jaltatec.app.ui.main.sections.rating.view.LoginEvent

class VkLoginEvent(val state: LoginEvent.State) : LoginEvent
