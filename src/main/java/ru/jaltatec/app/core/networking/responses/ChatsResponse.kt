/*
 * Gson maps the JSON key jidList onto chats, which stays null when the key is absent.
 */
package ru.jaltatec.app.core.networking.responses

import com.google.gson.annotations.SerializedName

import ru.jaltatec.chat.db.entity.Chat

data class ChatsResponse(
  @SerializedName("jidList")
  var chats: List<Chat>? = null
) : BaseResponse()
