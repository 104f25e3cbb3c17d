package ru.jaltatec.app.core.utils

import android.content.ContentResolver
import android.net.Uri
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source

/** A request body read from a content URI as it is sent. */
class ContentUriRequestBody(private val contentResolver: ContentResolver, private val uri: Uri) : RequestBody() {
    override fun contentType(): MediaType? = contentResolver.getType(uri)?.toMediaTypeOrNull()

    override fun writeTo(sink: BufferedSink) {
        contentResolver.openInputStream(uri)?.source()?.use { sink.writeAll(it) }
    }
}
