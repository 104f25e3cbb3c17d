package ru.jaltatec.chat.data

/** The state of the chat connection, as the chats list sees it. */
sealed class ChatConnectionState

class Connected : ChatConnectionState()
class Authenticated(val resumed: Boolean) : ChatConnectionState()
class Closed : ChatConnectionState()
class Failed(val e: Exception) : ChatConnectionState()
class Reconnection(val seconds: Int) : ChatConnectionState()
class ReconnectionFailed(val e: Exception) : ChatConnectionState()
