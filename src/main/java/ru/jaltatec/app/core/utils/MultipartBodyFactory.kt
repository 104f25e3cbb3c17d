package ru.jaltatec.app.core.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import ru.jaltatec.app.core.getUriByFile

object MultipartBodyFactory {

    /**
     * These are the form field name of the uploaded part and the fallback file name when the path
     * gives none.
     */
    private const val FILE = "file"
    private const val FILE_NAME = "file_name.jpg"

    /**
     * Создает тело сообщения для отправки POST запроса на сервер
     */
    fun createBodyByContentUri(context: Context, uri: Uri): MultipartBody {
        //Получаем путь
        val file = uri.path?.let { File(it) }
        //Определяем имя файла
        val fileName = if (file?.nameWithoutExtension.isNullOrBlank())
            // Colons are stripped from the name, so a path ending in "image:42" yields the base
            // name "image42".
            File(FILE_NAME).nameWithoutExtension else file?.nameWithoutExtension?.replace(":", "")
        //Определяем расширение файла
        val fileExtension =
            if (file?.extension.isNullOrBlank()) fetchExtensionFromUri(context, uri)
                ?: "JPG" else file?.extension
        //Составляем имя исходного файла
        val uploadFileName = "$fileName.$fileExtension"
        //Возвращаем данные
        return MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart(
            FILE,
            uploadFileName,
            ContentUriRequestBody(context.contentResolver, uri)
        ).build()
    }

    /**
     * Возвращает расширение файла учитывая переданный [Uri]
     */
    private fun fetchExtensionFromUri(context: Context, uri: Uri): String? {
        // Content URIs get their extension from the MIME type the resolver reports, and other URIs
        // from the path. The result is null when unknown, and the caller then uses "JPG".
        return when (uri.scheme) {
            ContentResolver.SCHEME_CONTENT ->
                MimeTypeMap.getSingleton().getExtensionFromMimeType(context.contentResolver.getType(uri))
            else -> MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(File(uri.path ?: "")).toString())
        }
    }

    /**
     * Создаёт MultipartBody.Part для отправки POST запроса на сервер,
     * имя файла берётся из переданного пути, тип содержимого определяется по [Uri] файла
     */
    fun createBodyPartByPath(
        context: Context,
        filePath: String,
    ): MultipartBody.Part {
        val file = File(filePath)
        val uri = context.getUriByFile(file)
        // If the resolver reports no type, the part is sent without a Content-Type.
        val requestBody = file
            .asRequestBody(context.contentResolver.getType(uri)?.toMediaTypeOrNull())
        return MultipartBody.Part.createFormData(FILE, file.name ?: FILE_NAME, requestBody)
    }

}
