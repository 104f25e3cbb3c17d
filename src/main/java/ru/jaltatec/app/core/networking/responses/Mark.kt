package ru.jaltatec.app.core.networking.responses

import android.content.Context
import android.content.Intent
import java.io.Serializable
import ru.jaltatec.app.core.utils.NewContentIndicators

/** One mark: its value ("5", "4-") and mood (Good, Average, Bad). */
data class Mark(val id: Long? = null, val value: String? = null, val mood: String? = null,
                val averageMarkMood: String? = null, val workType: String? = null, val date: Long? = null) : Serializable {
    fun getItemId(): Long = id ?: 0L

    /** The mark was seen: it is no longer new for the badges, and a broadcast says so. */
    fun sendViewEventBroadcast(context: Context) {
        NewContentIndicators.newMarks.onNext(NewContentIndicators.newMarks.value.orEmpty() - getItemId())
        context.sendBroadcast(Intent("markViewed").setPackage(context.packageName).putExtra("markId", getItemId()))
    }
}
