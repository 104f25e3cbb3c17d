package ru.jaltatec.app.ui.main.sections.grades.data

import java.io.Serializable

/** The page of the grades tabs to open, as a navigation argument. */
data class ActivePageWrapper(val page: Int) : Serializable
