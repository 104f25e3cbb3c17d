package ru.jaltatec.app.core.networking.models

import ru.jaltatec.app.ui.main.sections.profile.faq.data.FaqQuestion

/** A support topic; the default topics have no questions. */
data class TopicFAQ(val title: String, val questions: List<FaqQuestion>?)
