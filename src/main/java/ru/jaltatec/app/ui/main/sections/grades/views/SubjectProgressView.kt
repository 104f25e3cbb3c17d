package ru.jaltatec.app.ui.main.sections.grades.views

import android.content.Context
import ru.jaltatec.app.core.fragments.CoreView
import ru.jaltatec.app.core.networking.responses.SubjectMarksResponse

/** The subject progress screen. */
interface SubjectProgressView : CoreView {
    fun showData(response: SubjectMarksResponse)
    fun displaySubjectName(name: String)
    override fun getContext(): Context
}
