package ru.jaltatec.app.core.networking.responses

/** A person whose school life the app shows: the pupil, or each child of a parent. */
data class ContextPerson(
    val personId: Long? = null,
    val userId: Long? = null,
    val fullName: String? = null,
    val firstName: String? = null,
    val avatarUrl: String? = null,
    val group: Group? = null,
    val school: School? = null,
    val reportingPeriodGroup: ReportingPeriodGroup? = null,
) {
    /** Initials of the person's full name, e.g. "ДА" for "Данияр Ахметов". */
    val initials: String
        get() = fullName?.split(' ')?.filter { it.isNotBlank() }?.take(2)?.joinToString("") { it.take(1) } ?: ""

    fun hasReportingPeriod(): Boolean = reportingPeriodGroup != null

    data class Group(val id: Long? = null, val name: String? = null)

    data class School(val id: Long? = null, val name: String? = null)

    data class ReportingPeriodGroup(val id: Long? = null, val reportingPeriods: List<Period>? = null) {
        val periods: List<Period>? get() = reportingPeriods
        val currentPeriod: Period? get() = periods?.firstOrNull { it.current == true }
        val currentOrFirstExistsPeriod: Period? get() = currentPeriod ?: periods?.firstOrNull()
    }
}
