package app.melvanex.auth

import kotlinx.serialization.Serializable

// Payload for updating a profile's startup context.
@Serializable
data class StartupContextUpdate(
    val startup_context: String?,
    val updated_at: String,
)
