package ru.jaltatec.app.ui.main.sections.profile.faq.view

/** A row of the FAQ list: a question with its answer, or the question that leads to the support mail. */
interface FaqItem
