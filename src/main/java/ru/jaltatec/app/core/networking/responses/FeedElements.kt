/*
 * Ties each feed element type to the class of its content. Each subclass fixes the value getType
 * returns and, through its generic argument, the class its "content" object is read into. For
 * example, a RecentMarks element's content is parsed as FeedRecentMarksWrapper, and a Post
 * element's content is parsed as Post. A feed element's position is its timestamp.
 */
package ru.jaltatec.app.core.networking.responses

import ru.jaltatec.app.core.BannerAds
import ru.jaltatec.app.core.networking.models.Rating
import ru.jaltatec.app.ui.main.sections.feed.data.FeedProVersion
import ru.jaltatec.app.ui.main.sections.feed.data.FeedTopicInvitationItem
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem
import ru.jaltatec.app.ui.main.sections.feed.views.adapters.recentMarks.data.FeedRecentMarksWrapper

/** A feed element whose content is the item the feed shows: {"type": ..., "content": {...}, "timeStamp": ...}. */
abstract class FeedContentElement<T : FeedItem> : FeedElement {
    /**
     * Nothing here assigns these fields beyond their null defaults; they get their values only
     * when the element is deserialized.
     */
    val content: T? = null
    val timeStamp: Long? = null

    /**
     * A missing timeStamp becomes 0, so under the descending order such an element goes after
     * every element that has a positive timestamp.
     */
    override fun getFeedPosition(): Long = timeStamp ?: 0
}

class FeedRecentMarksElement : FeedContentElement<FeedRecentMarksWrapper>() {
    override fun getType() = FeedElement.Type.RecentMarks
}

class FeedMarksElement : FeedContentElement<FeedMarksWrapper>() {
    override fun getType() = FeedElement.Type.Marks
}

class FeedImportantWorksElement : FeedContentElement<FeedImportantWorksWrapper>() {
    override fun getType() = FeedElement.Type.ImportantWorks
}

class FeedReportElement : FeedContentElement<FeedReport>() {
    override fun getType() = FeedElement.Type.Report
}

class FeedTitleElement : FeedContentElement<FeedTitle>() {
    override fun getType() = FeedElement.Type.Title
}

class FeedSubTitleElement : FeedContentElement<FeedSubTitle>() {
    override fun getType() = FeedElement.Type.SubTitle
}

class FeedTitleWithActionElement : FeedContentElement<FeedTitleWithAction>() {
    override fun getType() = FeedElement.Type.TitleWithAction
}

class FeedRatingElement : FeedContentElement<Rating>() {
    override fun getType() = FeedElement.Type.Rating
}

class FeedTopicInvitationElement : FeedContentElement<FeedTopicInvitationItem>() {
    override fun getType() = FeedElement.Type.TopicInvitation
}

class FeedProVersionElement : FeedContentElement<FeedProVersion>() {
    override fun getType() = FeedElement.Type.ProVersion
}

class FeedPostElement : FeedContentElement<Post>() {
    override fun getType() = FeedElement.Type.Post
}

class FeedBannerAdsElement : FeedContentElement<BannerAds>() {
    override fun getType() = FeedElement.Type.BannerAds
}
