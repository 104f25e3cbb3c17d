package ru.jaltatec.app.core.networking.responses

/** A person's marks by subject in a period. */
data class MarksResponse(val periodMarks: List<SubjectMarks>? = null) : BaseResponse()
