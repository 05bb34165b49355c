/*
 * Serializable user profile row; startup_context defaults to null when absent.
 */
package app.melvanex.auth

import kotlinx.serialization.Serializable

@Serializable
data class UserProfileRow(
    val founder_type: String,
    val persona_key: String,
    val startup_context: String? = null,
)
