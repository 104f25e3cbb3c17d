/*
 * Creates the RecyclerView.ViewHolder for a list item from its ViewType. Each branch inflates the
 * item layout against parent without attaching it, either by layout id or through a generated view
 * binding, and hands the holder the click listener it needs. A single FeedItemClickListener comes
 * in, and branches whose holder wants a narrower interface cast it. The adapter's listener must
 * therefore implement every interface its view types use. A ViewType with no branch throws
 * IllegalArgumentException. The object keeps no state, so any adapter can call it from
 * onCreateViewHolder.
 */
package ru.jaltatec.app.core

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.jaltatec.app.R
import ru.jaltatec.app.databinding.ItemBannerAdsBinding
import ru.jaltatec.app.databinding.ItemFeedImportantWorkBinding
import ru.jaltatec.app.databinding.ItemFeedImportantWorksSectionBinding
import ru.jaltatec.app.databinding.ItemFeedRatingBinding
import ru.jaltatec.app.databinding.ItemFeedRecentMarksSectionBinding
import ru.jaltatec.app.databinding.ItemFeedTeacherCommentBinding
import ru.jaltatec.app.databinding.ItemFeedTopicInvitationBinding
import ru.jaltatec.app.databinding.ItemPostBinding
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem.ViewType
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItemClickListener
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.FeedChatsWrapperF2fHolder
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.FeedChatsWrapperInviteHolder
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.FeedImportantWorkViewHolder
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.FeedImportantWorksWrapperHolder
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.FeedProVersionHolder
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.FeedReportHolder
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.FeedSubtitleHolder
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.FeedTitleHolder
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.FeedTitleWithActionHolder
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.FeedTopicInvitationHolder
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.RankingPlacesViewHolder
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.RatingViewHolder
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.RecentMarksWrapperHolder
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.TeacherLessonCommentViewHolder
import ru.jaltatec.app.ui.main.sections.post.views.adapters.PostViewHolder
import ru.jaltatec.app.databinding.ItemPostMoreCommentsBinding
import ru.jaltatec.app.databinding.ItemPostPrewAnswersCommentsBinding
import ru.jaltatec.app.ui.main.sections.post.views.adapters.CommentsMessageViewHolder
import ru.jaltatec.app.ui.main.sections.post.views.adapters.LoadMoreCommentsViewHolder
import ru.jaltatec.app.ui.main.sections.post.views.adapters.PostCommentViewHolder
import ru.jaltatec.app.ui.main.sections.post.views.adapters.ShowPrevViewHolder
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.recentMarks.RecentMarksWrapperHolder as RecentMarksSectionHolder
import ru.jaltatec.app.ui.main.sections.feed.tracker.view.adapter.ChildLocationViewHolder
import ru.jaltatec.app.databinding.ItemSubjectMarksBinding
import ru.jaltatec.app.ui.main.sections.grades.views.adapters.DateHolder
import ru.jaltatec.app.ui.main.sections.grades.views.adapters.FinalMarkHolder
import ru.jaltatec.app.ui.main.sections.grades.views.adapters.GradesReportSubjectHolder
import ru.jaltatec.app.ui.main.sections.grades.views.adapters.GradesReportTitleItemHolder
import ru.jaltatec.app.ui.main.sections.grades.views.adapters.ProgressMarkHolder
import ru.jaltatec.app.ui.main.sections.grades.views.adapters.SubjectMarksHolder
import ru.jaltatec.app.ui.main.sections.grades.views.adapters.SubjectProgressAverageMarkHolder

/** The holder of each list item view type; the listener is the one the holder's clicks need. */
object FeedViewHolderFactory {
    /**
     * context only supplies the LayoutInflater. parent gives the inflated view its LayoutParams,
     * and nothing is attached to it because RecyclerView adds each holder's view itself.
     */
    fun getViewHolder(
        context: Context,
        viewType: ViewType,
        parent: ViewGroup,
        listener: FeedItemClickListener,
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        // Helper for the holders built on a plain View. attachToRoot is false so that inflate
        // returns the item view, not parent.
        fun view(layout: Int) = inflater.inflate(layout, parent, false)
        return when (viewType) {
            ViewType.FEED_TITLE -> FeedTitleHolder(view(R.layout.item_feed_title))
            ViewType.FEED_SUBTITLE -> FeedSubtitleHolder(view(R.layout.item_feed_subtitle))
            // These holders take the listener as a plain FeedItemClickListener, so any adapter's
            // listener is accepted.
            ViewType.FEED_TITLE_WITH_ACTION -> FeedTitleWithActionHolder(view(R.layout.item_feed_title_with_action), listener)
            ViewType.FEED_REPORT -> FeedReportHolder(view(R.layout.item_feed_report), listener)
            // The listener is cast to ImportantWorkClickListener here and for
            // FEED_IMPORTANT_WORKS. For example, an adapter whose listener implements only
            // FeedItemClickListener can show FEED_TITLE but crashes with ClassCastException on
            // either of these types.
            ViewType.FEED_IMPORTANT_WORK -> FeedImportantWorkViewHolder(
                ItemFeedImportantWorkBinding.inflate(inflater, parent, false), true,
                listener as FeedImportantWorksWrapperHolder.ImportantWorkClickListener
            )
            ViewType.FEED_IMPORTANT_WORKS -> FeedImportantWorksWrapperHolder(
                ItemFeedImportantWorksSectionBinding.inflate(inflater, parent, false),
                listener as FeedImportantWorksWrapperHolder.ImportantWorkClickListener
            )
            // The last argument is false here, and the listener is passed without a cast.
            ViewType.FEED_MARKS -> RecentMarksWrapperHolder(view(R.layout.item_feed_recent_marks), listener, false)
            // Not the same class as FEED_MARKS's holder. It is the recentMarks package's
            // RecentMarksWrapperHolder, imported as RecentMarksSectionHolder. It is built from a
            // binding and casts the listener to that class's own ClickListener.
            ViewType.FEED_RECENT_MARKS -> RecentMarksSectionHolder(
                ItemFeedRecentMarksSectionBinding.inflate(inflater, parent, false),
                listener as RecentMarksSectionHolder.ClickListener
            )
            // RankingPlacesViewHolder and RatingViewHolder each need their own ClickListener, so
            // an adapter showing both must implement both.
            ViewType.RANKING_PLACES -> RankingPlacesViewHolder(
                view(R.layout.item_feed_ranking_places), listener as RankingPlacesViewHolder.ClickListener
            )
            ViewType.FEED_RATING -> RatingViewHolder(
                ItemFeedRatingBinding.inflate(inflater, parent, false), listener as RatingViewHolder.ClickListener
            )
            // The teacher comment holder gets false and the uncast listener.
            ViewType.FEED_TEACHER_COMMENT -> TeacherLessonCommentViewHolder(
                ItemFeedTeacherCommentBinding.inflate(inflater, parent, false), false, listener
            )
            ViewType.FEED_TOPIC_INVITATION -> FeedTopicInvitationHolder(
                ItemFeedTopicInvitationBinding.inflate(inflater, parent, false),
                listener as FeedTopicInvitationHolder.ClickListener
            )
            // The chat and pro version holders take the uncast listener.
            ViewType.FEED_CHATS_F2F -> FeedChatsWrapperF2fHolder(view(R.layout.item_feed_chats_f2f), listener)
            ViewType.FEED_CHATS_INVITE -> FeedChatsWrapperInviteHolder(view(R.layout.item_feed_chats_invite), listener)
            ViewType.FEED_PRO_VERSION -> FeedProVersionHolder(view(R.layout.item_feed_pro_version), listener)
            // Post items require a PostClickListener. Comment rows below need
            // ShowPrevViewHolder.ClickListener or LoadMoreCommentsViewHolder.ClickListener only
            // for their own types.
            ViewType.FEED_POST -> PostViewHolder(
                ItemPostBinding.inflate(inflater, parent, false), listener as PostViewHolder.PostClickListener
            )
            // POST_COMMENT and POST_COMMENTS_MESSAGE holders get no listener, so their rows raise
            // no clicks through it.
            ViewType.POST_COMMENT -> PostCommentViewHolder(view(R.layout.item_post_comment))
            ViewType.POST_SHOW_PREVIOUS -> ShowPrevViewHolder(
                ItemPostPrewAnswersCommentsBinding.inflate(inflater, parent, false), listener as ShowPrevViewHolder.ClickListener
            )
            ViewType.POST_LOAD_MORE_COMMENTS -> LoadMoreCommentsViewHolder(
                ItemPostMoreCommentsBinding.inflate(inflater, parent, false), listener as LoadMoreCommentsViewHolder.ClickListener
            )
            ViewType.POST_COMMENTS_MESSAGE -> CommentsMessageViewHolder(view(R.layout.item_post_comments_message))
            // BannerHolder is not imported, so it resolves to this same package. It gets no
            // listener.
            ViewType.BANNER_ADS -> BannerHolder(ItemBannerAdsBinding.inflate(inflater, parent, false), false)
            // The tracker and grades holders from here down to SUBJECT_MARK take the uncast
            // listener. The average mark, final mark and date holders take none.
            ViewType.CHILD_LOCATION -> ChildLocationViewHolder(view(R.layout.item_child_location), listener)
            ViewType.GRADES_REPORT_TITLE -> GradesReportTitleItemHolder(view(R.layout.item_grades_report_title), listener)
            ViewType.GRADES_REPORT_SUBJECT -> GradesReportSubjectHolder(view(R.layout.item_grades_report_subject), listener)
            ViewType.SUBJECT_MARKS -> SubjectMarksHolder(ItemSubjectMarksBinding.inflate(inflater, parent, false), listener)
            ViewType.SUBJECT_PROGRESS_AVERAGE_MARK -> SubjectProgressAverageMarkHolder(view(R.layout.item_subject_progress_average))
            ViewType.SUBJECT_FINAL_MARK -> FinalMarkHolder(view(R.layout.item_subject_final_mark))
            ViewType.SUBJECT_MARK -> ProgressMarkHolder(view(R.layout.item_progress_mark), listener)
            // DATE is the last handled type. Any other ViewType falls to the else branch and
            // throws with its name, so a new ViewType needs a branch here.
            ViewType.DATE -> DateHolder(view(R.layout.item_date))
            else -> throw IllegalArgumentException("No holder for $viewType")
        }
    }
}
