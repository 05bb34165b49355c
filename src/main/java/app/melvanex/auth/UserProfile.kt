package app.melvanex.auth

import app.melvanex.data.FounderType
import app.melvanex.data.PersonaKey

/**
 * User's onboarding answers.
 */
data class UserProfile(
    val founderType: FounderType,
    val personaKey: PersonaKey,
    /** Serialised startup context, or null. */
    val startupContext: String?,
)
