package ru.jaltatec.app.core.networking.responses

/** The task processing an uploaded file. */
class UploadResponse(val taskId: String? = null) : BaseResponse()
