package ru.jaltatec.app.ui.main.sections.daybook.views

import androidx.annotation.StringRes
import ru.jaltatec.app.core.fragments.CoreView

/** What the lesson screen's presenter asks of it. */
interface LessonDetailsView : CoreView {
    fun showItems()
    fun showMessage(@StringRes message: Int)
    fun openLink(url: String)
    fun pickFile()
}
