/*
 * Adapts one UiMessage to ChatBubble, taking name and accent from the persona so every bubble in a
 * chat shares them.
 */
package app.melvanex.ui.app

import androidx.compose.runtime.Composable
import app.melvanex.data.Persona
import app.melvanex.ui.components.ChatBubble

@Composable
fun MessageItem(message: UiMessage, persona: Persona) {
    ChatBubble(
        role = message.role,
        content = message.content,
        personaName = persona.name,
        accentColor = persona.accentColor,
    )
}
