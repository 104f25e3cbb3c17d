package ru.jaltatec.app.core.networking.responses

import com.google.gson.annotations.SerializedName
import ru.jaltatec.app.ui.main.sections.feed.views.FeedItem

/** A final mark of a subject (a period's or the year's); new until seen. */
class SubjectFinalMark(
    val marks: List<Mark>? = null,
    val markTypeText: String? = null,
    val markValue: String = "",
    @SerializedName("isNew") private var new: Boolean? = null,
) : FeedItem() {
    fun isNew(): Boolean? = new

    fun setNew(value: Boolean) {
        new = value
    }

    override fun getItemId(): Long = marks?.firstOrNull()?.id ?: 0L

    override fun getViewType(): ViewType = ViewType.SUBJECT_FINAL_MARK
}
