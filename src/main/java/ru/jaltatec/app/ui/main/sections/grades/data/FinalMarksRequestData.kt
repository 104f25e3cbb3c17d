package ru.jaltatec.app.ui.main.sections.grades.data

/** Whose final marks to load. */
data class FinalMarksRequestData(val personId: Long, val groupId: Long)
