package ru.jaltatec.app.ui.main.sections.lessonDetails.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.jaltatec.app.databinding.ItemLessonDetailsAttachmentAddBinding
import ru.jaltatec.app.databinding.ItemLessonDetailsAttachmentBinding
import ru.jaltatec.app.databinding.ItemLessonDetailsFileBinding
import ru.jaltatec.app.databinding.ItemLessonDetailsHeaderBinding
import ru.jaltatec.app.databinding.ItemLessonDetailsHomeworkBinding
import ru.jaltatec.app.databinding.ItemLessonDetailsImportantWorkBinding
import ru.jaltatec.app.databinding.ItemLessonDetailsProBinding
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder
import ru.jaltatec.app.ui.main.sections.lessonDetails.view.viewHolders.LessonDetailsAddAttachmentViewHolder
import ru.jaltatec.app.ui.main.sections.lessonDetails.view.viewHolders.LessonDetailsAttachmentViewHolder
import ru.jaltatec.app.ui.main.sections.lessonDetails.view.viewHolders.LessonDetailsFileViewHolder
import ru.jaltatec.app.ui.main.sections.lessonDetails.view.viewHolders.LessonDetailsHeaderViewHolder
import ru.jaltatec.app.ui.main.sections.lessonDetails.view.viewHolders.LessonDetailsHomeworkViewHolder
import ru.jaltatec.app.ui.main.sections.lessonDetails.view.viewHolders.LessonDetailsImportantWorkViewHolder
import ru.jaltatec.app.ui.main.sections.lessonDetails.view.viewHolders.LessonDetailsProViewHolder

/** The rows of the lesson screen; the listener hears every row's clicks. */
class LessonDetailsAdapter<L>(private val items: List<FeedItem>, private val listener: L) :
    RecyclerView.Adapter<FeedItemHolder<*>>()
        where L : LessonDetailsHomeworkViewHolder.ClickListener,
              L : LessonDetailsAttachmentViewHolder.ClickListener,
              L : LessonDetailsProViewHolder.ClickListener {
    var paid = false

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].getViewType().ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedItemHolder<*> {
        val inflater = LayoutInflater.from(parent.context)
        return when (FeedItem.ViewType.values()[viewType]) {
            FeedItem.ViewType.LESSON_DETAILS_HOMEWORK ->
                LessonDetailsHomeworkViewHolder(ItemLessonDetailsHomeworkBinding.inflate(inflater, parent, false), listener)
            FeedItem.ViewType.LESSON_DETAILS_ATTACHMENT ->
                LessonDetailsAttachmentViewHolder(ItemLessonDetailsAttachmentBinding.inflate(inflater, parent, false), listener)
            FeedItem.ViewType.LESSON_DETAILS_ADD_ATTACHMENT ->
                LessonDetailsAddAttachmentViewHolder(ItemLessonDetailsAttachmentAddBinding.inflate(inflater, parent, false), listener)
            FeedItem.ViewType.LESSON_DETAILS_FILE ->
                LessonDetailsFileViewHolder(ItemLessonDetailsFileBinding.inflate(inflater, parent, false), listener)
            FeedItem.ViewType.LESSON_DETAILS_PRO ->
                LessonDetailsProViewHolder(ItemLessonDetailsProBinding.inflate(inflater, parent, false), listener)
            FeedItem.ViewType.LESSON_DETAILS_IMPORTANT_WORK ->
                LessonDetailsImportantWorkViewHolder(ItemLessonDetailsImportantWorkBinding.inflate(inflater, parent, false))
            else -> LessonDetailsHeaderViewHolder(ItemLessonDetailsHeaderBinding.inflate(inflater, parent, false))
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: FeedItemHolder<*>, position: Int) {
        (holder as FeedItemHolder<FeedItem>).applyData(items[position], paid)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: FeedItemHolder<*>, position: Int, payloads: List<Any>) {
        if (payloads.isEmpty()) onBindViewHolder(holder, position)
        else (holder as FeedItemHolder<FeedItem>).applyData(items[position], paid, payloads)
    }
}
