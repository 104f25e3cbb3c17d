package ru.jaltatec.app.ui.main.sections.grades.views.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.responses.FinalMark

/**
 * Feeds a fixed list of final marks to a RecyclerView, inflating `item_final_mark` for each row
 * and passing the mark at that position to its holder.
 */
class FinalMarksAdapter(private var finalMarks: List<FinalMark>): RecyclerView.Adapter<FinalMarkViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FinalMarkViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        return FinalMarkViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_final_mark, parent, false)
        )
    }

    override fun onBindViewHolder(holder: FinalMarkViewHolder, position: Int) {
        holder.applyData(finalMarks[position])
    }

    override fun getItemCount(): Int = finalMarks.size
}
