/*
 * A FAQ row: a question and its answer, both optional.
 */
package ru.jaltatec.app.ui.main.sections.profile.faq.data

import ru.jaltatec.app.ui.main.sections.profile.faq.view.FaqItem

data class FaqQuestion(val question: String? = null, val answer: String? = null) : FaqItem
