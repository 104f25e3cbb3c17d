package ru.jaltatec.app.ui.main.sections.grades.views.adapters

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.responses.FinalMark

/** A subject's row of final marks: a mark per finished period, then the year's. */
class FinalMarkViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    fun applyData(finalMark: FinalMark) {
        val context = itemView.context
        itemView.findViewById<TextView>(R.id.subjectName).text = finalMark.subject?.name
        itemView.findViewById<TextView>(R.id.periodMarks).text = finalMark.periodMarks.orEmpty()
            .joinToString("   ") { "${it.period?.getLocalizedNameWithNumber(context)}: ${it.value ?: "-"}" }
        itemView.findViewById<TextView>(R.id.yearMark).text = finalMark.yearMark ?: "-"
    }
}
