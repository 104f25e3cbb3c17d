/*
 * Gson maps the JSON key averagesReport onto the nullable averagesReports list.
 */
package ru.jaltatec.app.core.networking.responses

import com.google.gson.annotations.SerializedName

data class GradesReportResponse(
    @SerializedName("averagesReport")
    val averagesReports: List<AveragesReport>?
) : BaseResponse()
