/*
 * Serializable chat request payload; conversation_id and mode default to null when omitted.
 */
package app.melvanex.data

import kotlinx.serialization.Serializable

@Serializable
data class ChatRequestBody(
    val persona_key: String,
    val message: String,
    val conversation_id: String? = null,
    val mode: String? = null,
)
