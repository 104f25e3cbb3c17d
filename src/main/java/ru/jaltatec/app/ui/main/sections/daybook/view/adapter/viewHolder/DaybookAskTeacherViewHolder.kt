/*
 * Binds the ask-teacher row of the daybook list: the button shows the item's askTeacher text, and
 * a tap on the row's root passes the item and root view to the shared click listener.
 */
package ru.jaltatec.app.ui.main.sections.daybook.view.adapter.viewHolder

import ru.jaltatec.app.databinding.ItemDaybookAskTeacherBinding
import ru.jaltatec.app.ui.main.sections.daybook.data.DaybookAskTeacherItem
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder

class DaybookAskTeacherViewHolder(
    val viewBinding: ItemDaybookAskTeacherBinding, val clickListener: FeedItemClickListener
) : FeedItemHolder<DaybookAskTeacherItem>(viewBinding.root) {

    override fun applyData(data: DaybookAskTeacherItem?, paid: Boolean) {
        viewBinding.apply {
            // If data or askTeacher is null, the text is set to null and shows as empty, which
            // clears text left over from an earlier item in a recycled holder.
            askTeacherButton.text = data?.askTeacher?.text

            root.setOnClickListener {
                clickListener.feedItemClick(data, root)
            }
        }
    }
}
