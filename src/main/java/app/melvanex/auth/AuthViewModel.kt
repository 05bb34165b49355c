/*
 * Tracks the Supabase auth session and the user's profile row, and exposes both as one UI state
 * flow. It also wraps sign-up, sign-in and sign-out, plus writes to the profile. The init
 * collector turns each session status into Loading, SignedOut or SignedIn, reading the
 * user_profiles row on every authenticated emission. Profile writes take the user id from the
 * current SignedIn state, so they fail with "Not signed in" until the collector has produced it.
 * Each write then reloads the profile into the state.
 */
package app.melvanex.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.melvanex.data.FounderType
import app.melvanex.data.personaForFounderType
import app.melvanex.data.personaKeyFromString
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.auth.providers.builtin.OTP
import io.github.jan.supabase.auth.status.SessionStatus
import io.github.jan.supabase.postgrest.postgrest
import java.time.Instant
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AuthViewModel(private val supabase: SupabaseClient) : ViewModel() {

    /**
     * Stays Loading until the session flow emits its first status.
     */
    private val _state = MutableStateFlow<AuthUiState>(AuthUiState.Loading)
    val state: StateFlow<AuthUiState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            supabase.auth.sessionStatus.collect { status ->
                when (status) {
                    is SessionStatus.Authenticated -> {
                        // An Authenticated status without a user, or whose profile can't be read
                        // (offline, say), skips only this emission, so the state stays whatever it
                        // was and collection continues.
                        val userId = status.session.user?.id ?: return@collect
                        val profile = runCatching { loadProfile(userId) }.getOrElse { return@collect }
                        _state.value = AuthUiState.SignedIn(userId, profile)
                    }
                    is SessionStatus.NotAuthenticated -> _state.value = AuthUiState.SignedOut
                    SessionStatus.Initializing -> _state.value = AuthUiState.Loading
                    is SessionStatus.RefreshFailure -> _state.value = AuthUiState.SignedOut
                }
            }
        }
    }

    /**
     * Yields null when no row has this id, and SignedIn then carries a null profile. The stored
     * founder_type is upper-cased before the enum lookup, so "x" is looked up as X, and valueOf
     * throws if no constant matches.
     */
    private suspend fun loadProfile(userId: String): UserProfile? =
        supabase.postgrest["user_profiles"]
            .select { filter { eq("id", userId) } }
            .decodeSingleOrNull<UserProfileRow>()
            ?.let { UserProfile(FounderType.valueOf(it.founder_type.uppercase()), personaKeyFromString(it.persona_key), it.startup_context) }

    /**
     * Does nothing unless the state is SignedIn. Errors from loadProfile reach the caller, so the
     * Result-returning writers below report them as a failure even though their write has already
     * succeeded.
     */
    suspend fun refreshProfile() {
        val current = _state.value
        if (current is AuthUiState.SignedIn) {
            _state.value = current.copy(profile = loadProfile(current.userId))
        }
    }

    suspend fun signUpWithPassword(email: String, password: String) {
        supabase.auth.signUpWith(Email) {
            this.email = email
            this.password = password
        }
    }

    suspend fun signInWithPassword(email: String, password: String) {
        supabase.auth.signInWith(Email) {
            this.email = email
            this.password = password
        }
    }

    suspend fun signInWithMagicLink(email: String) {
        supabase.auth.signInWith(OTP) {
            this.email = email
        }
    }

    suspend fun signOut() {
        supabase.auth.signOut()
    }

    /**
     * Inserts the row and then refreshes, so on success the state already holds the new profile.
     * The persona is derived from the founder type, and the caller does not pass it.
     */
    suspend fun createProfile(founderType: FounderType, startupContext: String): Result<Unit> = runCatching {
        val userId = (_state.value as? AuthUiState.SignedIn)?.userId
            ?: error("Not signed in")
        val persona = personaForFounderType(founderType)
        supabase.postgrest["user_profiles"].insert(
            listOf(
                UserProfileInsert(
                    id = userId,
                    founder_type = founderType.name.lowercase(),
                    persona_key = persona.key.key,
                    startup_context = startupContext.trim().takeIf { it.isNotBlank() }
                )
            )
        )
        refreshProfile()
    }

    /** Updates startup_context on the signed-in user's profile row. */
    suspend fun updateStartupContext(startupContext: String): Result<Unit> = runCatching {
        val userId = (_state.value as? AuthUiState.SignedIn)?.userId
            ?: error("Not signed in")
        supabase.postgrest["user_profiles"].update(
            StartupContextUpdate(
                startup_context = startupContext.trim().takeIf { it.isNotBlank() },
                updated_at = Instant.now().toString()
            )
        ) {
            filter { eq("id", userId) }
        }
        refreshProfile()
    }

    companion object {
        /**
         * Builds an AuthViewModel for any requested class. The unchecked cast holds only when
         * callers ask for AuthViewModel.
         */
        fun factory(supabase: SupabaseClient): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    AuthViewModel(supabase) as T
            }
    }
}
