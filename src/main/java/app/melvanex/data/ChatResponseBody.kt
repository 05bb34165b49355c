/*
 * Serializable chat reply; decoding accepts input with no conversation_id, leaving it null.
 */
package app.melvanex.data

import kotlinx.serialization.Serializable

@Serializable
data class ChatResponseBody(
    val conversation_id: String? = null,
    val reply: String,
)
