/*
 * Shows the user's past conversations from the chat repository and tells the caller which one was
 * tapped. On first composition a coroutine loads the rows into local state, and reassigning that
 * state recomposes the screen. Until rows arrive, and when loading fails or returns none, a
 * placeholder message stands in for the list.
 */
package app.melvanex.ui.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.melvanex.data.ChatRepository
import app.melvanex.data.ConversationRow
import app.melvanex.ui.theme.MelvanexType

@Composable
fun HistoryScreen(
    chatRepository: ChatRepository,
    onOpenConversation: (String) -> Unit,
) {
    // Held with remember, so it survives recomposition but is reset if the screen leaves
    // composition.
    var conversations by remember { mutableStateOf<List<ConversationRow>>(emptyList()) }

    // Load once; any failure leaves the list empty.
    LaunchedEffect(Unit) {
        conversations = runCatching { chatRepository.loadConversations() }.getOrElse { emptyList() }
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text("History", style = MelvanexType.headline)
        // Empty covers three cases alike: still loading, a failed load and no saved rows.
        if (conversations.isEmpty()) {
            Text(
                "No conversations yet — start one from the Chat tab.",
                modifier = Modifier.padding(top = 16.dp),
                style = MelvanexType.bodyMuted,
            )
        } else {
            LazyColumn(contentPadding = PaddingValues(top = 16.dp)) {
                // Keying by id keeps each row's identity when the list changes; LazyColumn
                // requires these keys to be unique.
                items(conversations, key = { it.id }) { conversation ->
                    TextButton(onClick = { onOpenConversation(conversation.id) }) {
                        // Null and whitespace-only titles also get the placeholder.
                        Text(conversation.title.orEmpty().ifBlank { "(untitled)" })
                    }
                }
            }
        }
    }
}
