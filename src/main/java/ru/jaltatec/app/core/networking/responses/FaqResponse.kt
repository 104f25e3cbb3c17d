package ru.jaltatec.app.core.networking.responses

import ru.jaltatec.app.core.networking.models.TopicFAQ

/** The support topics with their questions and answers. */
class FaqResponse(val topics: List<TopicFAQ>? = null) : BaseResponse()
