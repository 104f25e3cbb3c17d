/*
 * Shifts each reply and each "show previous" row right by 40 dp and leaves every other row flush.
 * The level comes from the holder's most recent bind.
 */
package ru.jaltatec.app.ui.main.sections.post.views.adapters.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ru.jaltatec.app.core.toPx
import ru.jaltatec.app.ui.main.sections.post.views.adapters.PostCommentViewHolder
import ru.jaltatec.app.ui.main.sections.post.views.adapters.ShowPrevViewHolder

/** Indents replies (level 2) and the "show previous replies" rows under their comment. */
class PostCommentItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val holder = parent.getChildViewHolder(view)
        // A holder of any other type, or a comment whose level is not exactly 2, gets no indent.
        val reply = holder is ShowPrevViewHolder || (holder as? PostCommentViewHolder)?.level == 2
        outRect.set(if (reply) 40.toPx() else 0, 0, 0, 0)
    }
}
