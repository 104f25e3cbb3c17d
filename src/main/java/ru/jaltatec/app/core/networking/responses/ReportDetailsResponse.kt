package ru.jaltatec.app.core.networking.responses

/** The report of a subject over the periods. */
class ReportDetailsResponse : BaseResponse()
