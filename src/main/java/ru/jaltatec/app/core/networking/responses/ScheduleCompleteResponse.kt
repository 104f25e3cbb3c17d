/*
 * Response telling whether a lesson on a given date was completed; any field may be absent.
 */
package ru.jaltatec.app.core.networking.responses

data class ScheduleCompleteResponse(val lessonId: Long? = null,
                                    val completed: Boolean? = null,
                                    val date: Long? = null) : BaseResponse()
