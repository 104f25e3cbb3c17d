/*
 * Serializable response; container id, files and image default to null when absent from input.
 */
package ru.jaltatec.chat.data.responses

import kotlinx.serialization.Serializable

@Serializable
class ContainerInfoResponse(
    val containerId: String? = null,
    val files: List<Attachment>? = null,
    val contentImage: ContentImage? = null
): BaseResponse()
