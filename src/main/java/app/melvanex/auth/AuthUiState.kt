package app.melvanex.auth

/**
 * Authentication state.
 *
 * `Loading` — state not yet known.
 * `SignedOut` — no active session.
 * `SignedIn` — carries the user id and the profile, if one was loaded.
 */
sealed interface AuthUiState {
    data object Loading : AuthUiState
    data object SignedOut : AuthUiState
    /**
     * A null profile still counts as signed in; only the profile is missing.
     */
    data class SignedIn(val userId: String, val profile: UserProfile?) : AuthUiState
}
