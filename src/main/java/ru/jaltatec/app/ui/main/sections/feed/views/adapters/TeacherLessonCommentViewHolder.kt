/*
 * Binds a teacher's comment on a lesson into a feed card: subject, teacher name, lesson date and
 * number, comment text, avatar and subject image. The whole card forwards clicks with the item and
 * its adapter position. The avatar loads from the teacher's URL with Glide. If that fails, it
 * falls back to a letter avatar made from the initials, and both are circle-cropped.
 */
package ru.jaltatec.app.ui.main.sections.feed.views.adapters

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import ru.jaltatec.app.R
import ru.jaltatec.app.core.networking.models.LessonTeacher
import ru.jaltatec.app.core.networking.wrappers.FeedTeacherLessonComment
import ru.jaltatec.app.core.utils.DateFormat
import ru.jaltatec.app.core.utils.KnowledgeAreaImageFactory
import ru.jaltatec.app.core.utils.LetterAvatar
import ru.jaltatec.app.databinding.ItemFeedTeacherCommentBinding
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemHolder

/*
* Холдер для виджета "Комментарий учителя к уроку"
* */
class TeacherLessonCommentViewHolder(
    val viewBinding: ItemFeedTeacherCommentBinding,
    val paid: Boolean,
    val feedItemClickListener: FeedItemClickListener
) : FeedItemHolder<FeedTeacherLessonComment>(viewBinding.root) {
    /**
     * The last item passed to applyData. This class does not read it anywhere else.
     */
    var data: FeedTeacherLessonComment? = null

    override fun applyData(data: FeedTeacherLessonComment?, paid: Boolean) {
        this.data = data
        val lessonData = data?.content
        val teacher = data?.content?.comment?.author

        viewBinding.root.setOnClickListener {
            // The position is read when the click happens, not when the card is bound.
            feedItemClickListener.feedItemClick(data, viewBinding.root, absoluteAdapterPosition)
        }

        // Removes every "null" substring from the name. A null name leaves the text null.
        viewBinding.subjectNameTextView.text = lessonData?.subject?.name?.replace("null","")

        viewBinding.teacherName.text = teacher?.fio?.replace("null","")

        // Pattern: day, short month name, then the full weekday in parentheses.
        viewBinding.dateTextView.text = DateFormat.dateFromTimestamp(
            lessonData?.startTime,
            "dd MMM (EEEE)"
        )

        viewBinding.lessonTextView.text = viewBinding.root.context.getString(
            R.string.n_lesson,
            lessonData?.number
        )

        viewBinding.commentTextView.text = lessonData?.comment?.text?.replace("null","")

        loadAvatar(teacher, viewBinding.avatar)

        viewBinding.knowledgeAreaImageView.setImageResource(
            KnowledgeAreaImageFactory.getKnowledgeAreaRes(
                lessonData?.subject
            )
        )
    }

    private fun loadAvatar(teacher: LessonTeacher?, view: ImageView) {
        // error() holds a separate request that is used only if the URL load fails. When the
        // teacher or the initials are null, an empty string is passed to LetterAvatar.
        Glide.with(view.context)
            .load(teacher?.avatarUrl)
            .error(
                Glide.with(view)
                    .load(LetterAvatar.createAvatar(view.context, teacher?.initials ?: ""))
                    .apply(RequestOptions().circleCrop())
            )
            .apply(RequestOptions().circleCrop())
            .into(view)
    }
}
