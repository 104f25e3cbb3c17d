package ru.jaltatec.app.core.networking.responses

/** Ids of the posts and marks the person has not seen yet. */
class NewContentResponse(val posts: List<Long>? = null, val marks: List<Long>? = null) : BaseResponse()
