/*
 * Shows a persona's chat only after a background lookup of that persona's most recent
 * conversation, then passes the found id to ChatContent, which can report a newly started
 * conversation id back into the same state.
 */
package app.melvanex.ui.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import app.melvanex.data.ChatRepository
import app.melvanex.data.Persona

@Composable
fun ChatScreen(
    persona: Persona,
    chatRepository: ChatRepository,
) {
    val personaKey = persona.key
    // Both state values are keyed on the persona key, so switching persona resets them to null and
    // unresolved.
    var initialConversationId by remember(personaKey) { mutableStateOf<String?>(null) }
    var isResolved by remember(personaKey) { mutableStateOf(false) }

    LaunchedEffect(persona.key) {
        // A failed lookup becomes null, so the chat still opens with no initial conversation.
        val mostRecent = runCatching { chatRepository.loadMostRecentConversation(persona.key.key) }.getOrNull()
        initialConversationId = mostRecent?.id
        // This is set even when nothing was found.
        isResolved = true
    }

    if (!isResolved) {
        // Empty placeholder until the most recent conversation has been looked up
        Box(modifier = Modifier.fillMaxSize())
        return
    }

    ChatContent(
        persona = persona,
        initialConversationId = initialConversationId,
        chatRepository = chatRepository,
        onConversationStart = { id -> initialConversationId = id },
    )
}
