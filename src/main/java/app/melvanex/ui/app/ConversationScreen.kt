/*
 * Shows a stored conversation full screen with a back button above it. It reuses ChatContent with
 * the known id, so the stored messages load and new sends append to that conversation instead of
 * starting another.
 */
package app.melvanex.ui.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.TextButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.melvanex.data.ChatRepository
import app.melvanex.data.Persona

/**
 * A past conversation opened from History, pushed over the tabs: its stored messages, and new
 * ones continue it.
 */
@Composable
fun ConversationScreen(
    conversationId: String,
    persona: Persona,
    chatRepository: ChatRepository,
    onBack: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize()) {
        // Going back is left to the caller's onBack; this screen pops nothing itself.
        TextButton(onClick = onBack, modifier = Modifier.padding(8.dp)) { Text("← Back") }
        // The id is known from the start, so no new conversation is ever started here.
        ChatContent(
            persona = persona,
            initialConversationId = conversationId,
            chatRepository = chatRepository,
            onConversationStart = {},
        )
    }
}
