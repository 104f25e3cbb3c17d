package ru.jaltatec.app.core.networking.models

import java.io.Serializable

/**
 * A lesson's homework: the teacher's text and files, and the pupil's own attachments. A homework that asks for a file
 * can be ticked done only once the pupil has attached one.
 */
data class HomeWork(
    val id: Long? = null,
    val text: String? = null,
    var isCompleted: Boolean? = null,
    val attachmentRequired: Boolean? = null,
    val files: List<Attachment>? = null,
    val attachments: List<Attachment>? = null,
) : Serializable {
    fun canChangeCompleteState(): Boolean = attachmentRequired != true || !attachments.isNullOrEmpty()
}
