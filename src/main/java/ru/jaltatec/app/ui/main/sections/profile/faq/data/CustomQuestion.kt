package ru.jaltatec.app.ui.main.sections.profile.faq.data

import ru.jaltatec.app.ui.main.sections.profile.faq.view.FaqItem

/** The last row: the user did not find the answer and writes to support. */
data class CustomQuestion(val text: String) : FaqItem
