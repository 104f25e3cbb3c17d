package ru.jaltatec.app.ui.main.sections.menu.push_check

import ru.jaltatec.app.core.fragments.CoreView

/** The push check screen: the state of each check, and a switch per kind of push (null hides it). */
interface CheckPushView : CoreView {
    enum class ItemState { InProgress, Error, Success }

    fun displayGoogleServicesState(state: ItemState)
    fun displayAppSettingsState(state: ItemState)
    fun displayRegisterTokenState(state: ItemState)
    fun displayTestNotificationState(state: ItemState)
    fun displayPushSettingsTitle(visibility: Boolean)
    fun displayMarkPushSwitcher(enabled: Boolean?)
    fun displayPostPushSwitcher(enabled: Boolean?)
    fun displayGeofencePushSwitcher(enabled: Boolean?)
    fun displayTeacherCommentPushSwitcher(enabled: Boolean?)
    fun displayChatPushSwitcher(enabled: Boolean?)
}
