/*
 * Serializable message record holding its id, role and text content.
 */
package app.melvanex.data

import kotlinx.serialization.Serializable

@Serializable
data class MessageRow(
    val id: String,
    val role: String,
    val content: String,
)
