package app.melvanex.ui.app

import app.melvanex.ui.components.MessageRole

/** One chat line as ChatContent shows it; [id] keys its LazyColumn item. */
data class UiMessage(
    val id: String,
    val role: MessageRole,
    val content: String,
)
