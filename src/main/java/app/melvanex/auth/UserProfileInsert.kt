package app.melvanex.auth

import kotlinx.serialization.Serializable

// Payload for inserting a user profile row.
@Serializable
data class UserProfileInsert(
    val id: String,
    val founder_type: String,
    val persona_key: String,
    val startup_context: String?,
)
