package ru.jaltatec.app.ui.main.sections.profile.faq.view

import ru.jaltatec.app.core.fragments.CoreView
import ru.jaltatec.app.core.networking.models.TopicFAQ
import ru.jaltatec.app.core.payments.PaymentStateCheckerService

interface FaqView : CoreView {
    fun showTopic(topic: TopicFAQ)

    fun showFaqList(items: List<FaqItem>)

    fun showTopicsDialog(topics: List<TopicFAQ>)

    /** The bound purchase checker, for the store part of the support mail. */
    fun getSubsriptionService(): PaymentStateCheckerService?

    /** Whether the screen closes when the user comes back to it (after the mail app). */
    fun setCloseOnResume(close: Boolean)
}
