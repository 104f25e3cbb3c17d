/*
 * Contract through which the day-book presenter drives its screen: dates and weekly schedule data,
 * the lesson list or empty state, homework progress with its reward, motivator text, pay and
 * attachment prompts, and moving to the next week or chats. It extends CoreView and exposes the
 * billing client used for purchase checks.
 */
package ru.jaltatec.app.ui.main.sections.daybook.views

import android.content.Context

import com.android.billingclient.api.BillingClient

import ru.jaltatec.app.core.fragments.CoreView
import ru.jaltatec.app.core.networking.responses.DayBookResponse
import ru.jaltatec.app.core.networking.responses.DayHomeWorksProgress

interface DayBookView : CoreView {
    fun setDate(millis: Long)
    fun setNextDateTimestamp(timestamp: Long)
    fun setWeeklyViewData(schedule: DayBookResponse)
    fun hidePayContainer()
    fun showMotivator(phrase: String)
    fun dataChanged()
    fun showEmptyView()
    fun showLessons()
    fun showDayHomeWorkProgress(dayHomeWorkProgress: DayHomeWorksProgress?)
    fun hideHomeWorkProgress()
    fun displayReward(progress : Double)
    val billingClient: BillingClient
    fun showNeedAttachmentDialog(action: (Context)->Unit)
    fun showNextWeek()
    fun openChats()
}
