/*
 * Renders a chat with one persona and keeps its conversation state in composition. One effect
 * fills the message list from the repository when resuming a conversation, and another scrolls to
 * the end as messages arrive or sending starts or stops. send() adds the user's text at once, then
 * asks the repository for a reply in the composition's coroutine scope and adds either that reply
 * or an error bubble. The first successful reply supplies the conversation id, which later sends
 * reuse and which is reported through onConversationStart. The screen shows a loading indicator,
 * an empty-state prompt or the message list above the input row.
 */
package app.melvanex.ui.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.melvanex.data.ChatRepository
import app.melvanex.data.Persona
import app.melvanex.ui.components.MessageRole
import app.melvanex.ui.components.TypingIndicator
import app.melvanex.ui.theme.MelvanexType
import app.melvanex.ui.theme.BgBase
import kotlinx.coroutines.launch

/**
 * Chat surface for a persona. Loads prior message history when
 * `initialConversationId` is non-null and sends new messages through
 * [ChatRepository].
 */
@Composable
fun ChatContent(
    persona: Persona,
    initialConversationId: String?,
    chatRepository: ChatRepository,
    onConversationStart: (String) -> Unit,
) {
    // These keyed states reset when initialConversationId changes, which switches conversations
    // cleanly; input and isSending are not keyed and carry over a switch.
    var conversationId by remember(initialConversationId) { mutableStateOf(initialConversationId) }
    var messages by remember(initialConversationId) { mutableStateOf(listOf<UiMessage>()) }
    var input by remember { mutableStateOf("") }
    var isSending by remember { mutableStateOf(false) }
    // Starts true only when there is history to fetch, so the first frame shows the indicator
    // instead of the empty-state prompt.
    var isLoadingHistory by remember(initialConversationId) { mutableStateOf(initialConversationId != null) }
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()

    // Relaunches on a new initialConversationId and cancels any load still running for the old
    // one; with null nothing runs and the flag stays false.
    LaunchedEffect(initialConversationId) {
        if (initialConversationId != null) {
            // A failed load shows the conversation empty, as HistoryScreen does with its list.
            val stored = runCatching { chatRepository.loadMessages(initialConversationId) }.getOrElse { emptyList() }
            // Any stored role other than "user" is shown as an assistant message.
            messages = stored.map {
                UiMessage(
                    id = it.id,
                    role = if (it.role == "user") MessageRole.USER else MessageRole.ASSISTANT,
                    content = it.content,
                )
            }
            isLoadingHistory = false
        }
    }

    // isSending is a key so the list also scrolls when the typing row appears or disappears. Index
    // messages.size is that typing row: with 3 messages, it sits at index 3.
    LaunchedEffect(messages.size, isSending) {
        if (messages.isNotEmpty()) listState.animateScrollToItem(messages.size)
    }

    fun send() {
        val text = input.trim()
        // Repeats the button's enabled check; "  " trims to "" and is ignored, and a second send
        // is refused while one is pending.
        if (text.isBlank() || isSending) return
        input = ""
        // Shown before the request so the user sees their text immediately; the prefix keeps ids
        // apart from reply and error ids.
        messages = messages + UiMessage(id = "local-${System.currentTimeMillis()}", role = MessageRole.USER, content = text)
        isSending = true
        scope.launch {
            runCatching {
                // conversationId is read when the coroutine starts; null on a new chat.
                chatRepository.sendChatMessage(persona.key.key, text, conversationId)
            }.onSuccess { result ->
                if (conversationId == null) {
                    // Set only by the first successful reply. If the result carries no id, it
                    // stays null, the callback is skipped and the next send passes null again.
                    conversationId = result.conversation_id
                    result.conversation_id?.let { onConversationStart(it) }
                }
                // messages is read when the reply arrives, so the reply is appended after the user
                // message added at send time.
                messages = messages + UiMessage(
                    id = "assistant-${System.currentTimeMillis()}",
                    role = MessageRole.ASSISTANT,
                    content = result.reply,
                )
            }.onFailure {
                messages = messages + UiMessage(
                    id = "error-${System.currentTimeMillis()}",
                    role = MessageRole.ASSISTANT,
                    content = "Something went wrong sending that — mind trying again?",
                )
            }
            // Runs after either outcome, re-enabling the button and removing the typing row.
            isSending = false
        }
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            when {
                // Loading takes precedence, so the empty prompt appears only after history
                // finishes with nothing in it.
                isLoadingHistory -> {
                    Box(modifier = Modifier.padding(24.dp), contentAlignment = Alignment.TopStart) {
                        TypingIndicator()
                    }
                }
                messages.isEmpty() -> {
                    Text(
                        "Say hi to ${persona.name} — they already know what you're building.",
                        style = MelvanexType.bodyMuted,
                        modifier = Modifier.padding(24.dp),
                    )
                }
                else -> {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = listState,
                        contentPadding = PaddingValues(24.dp),
                    ) {
                        items(messages, key = { it.id }) { message ->
                            MessageItem(message = message, persona = persona)
                        }
                        // The typing row sits below the last message while a reply is pending.
                        if (isSending) {
                            item(key = "typing") { TypingIndicator() }
                        }
                    }
                }
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Bottom,
        ) {
            OutlinedTextField(
                value = input,
                onValueChange = { input = it },
                modifier = Modifier.weight(1f),
                placeholder = { Text("Message ${persona.name}") },
            )
            // enabled mirrors the guard in send(), so a blank draft or a pending reply disables
            // the button.
            Button(
                onClick = { send() },
                modifier = Modifier.size(44.dp),
                enabled = input.isNotBlank() && !isSending,
                shape = CircleShape,
                colors = ButtonDefaults.buttonColors(containerColor = persona.accentColor, contentColor = BgBase),
                contentPadding = PaddingValues(0.dp),
            ) {
                Text("↑", style = MelvanexType.button)
            }
        }
    }
}
