/*
 * Serializable conversation record with id, persona key and update time; title is optional.
 */
package app.melvanex.data

import kotlinx.serialization.Serializable

@Serializable
data class ConversationRow(
    val id: String,
    val persona_key: String,
    val title: String? = null,
    val updated_at: String,
)
