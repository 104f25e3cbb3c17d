/*
 * Reports whether a named experiment is on by checking the enabled list; a null list means every
 * experiment is off.
 */
package ru.jaltatec.app.core.networking.responses

/** The names of the experiments switched on for the user. */
data class Experiments(val enabled: ArrayList<String>? = null) {
    /**
     * The match is exact and case-sensitive, so "messenger" does not turn on Messenger.
     */
    private fun isEnabled(name: String) = enabled?.contains(name) == true

    fun messengerExperimentEnabled() = isEnabled("Messenger")
    fun mobileDarkModeEnabled() = isEnabled("MobileDarkMode")
    fun mobileDarkModePaidEnabled() = isEnabled("MobileDarkModePaid")
    fun studentsRatingExperimentEnabled() = isEnabled("StudentsRating")
    fun parentAppHidingAdExperimentEnabled() = isEnabled("ParentAppHidingAd")
}
