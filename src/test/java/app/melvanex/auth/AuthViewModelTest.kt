package app.melvanex.auth

import android.os.Looper
import app.melvanex.app
import app.melvanex.data.FounderType
import app.melvanex.data.PersonaKey
import app.melvanex.onboardedUser
import app.melvanex.resetBackend
import app.melvanex.standIn
import app.melvanex.storeSession
import io.github.jan.supabase.annotations.SupabaseInternal
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.status.RefreshFailureCause
import io.github.jan.supabase.auth.status.SessionStatus
import io.github.jan.supabase.auth.user.UserSession
import io.github.jan.supabase.postgrest.postgrest
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.text

@RunWith(RobolectricTestRunner::class)
class AuthViewModelTest {

    @Before fun setUp() = resetBackend()

    // The view model collects on the main looper; the profile load runs on the network.
    private fun AuthViewModel.awaitState(expected: AuthUiState): AuthUiState {
        // On timeout it returns whatever state was reached, so the caller's assertEquals fails
        // naming the actual state.
        val deadline = System.currentTimeMillis() + 10_000
        while (state.value != expected && System.currentTimeMillis() < deadline) {
            // idle runs the tasks already posted to the main looper. The sleep gives the network
            // thread time before the next round.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return state.value
    }

    /**
     * The opt-in is for setSessionStatus, which supabase-kt marks as internal API.
     */
    @OptIn(SupabaseInternal::class)
    @Test fun sessionStatusMapsToAuthState() {
        val viewModel = AuthViewModel(app.supabase)
        assertEquals(AuthUiState.SignedOut, viewModel.awaitState(AuthUiState.SignedOut))

        onboardedUser("ana@example.com")
        val id = standIn.createAccount("bo@example.com", "secret123")
        storeSession("bo@example.com")
        // Ana's profile is hers alone: Bo is signed in without one, and cannot read hers.
        assertEquals(AuthUiState.SignedIn(id, null), viewModel.awaitState(AuthUiState.SignedIn(id, null)))
        // Bo's token goes with this read, and only rows whose id is the caller's are returned. So
        // Ana's profile row stays hidden and the list is empty.
        assertEquals(0, runBlocking { app.supabase.postgrest["user_profiles"].select().decodeList<UserProfileRow>() }.size)

        // An Authenticated status without a user leaves the state as it was.
        runBlocking { app.supabase.auth.importSession(UserSession("token", "refresh", expiresIn = 3600, tokenType = "bearer"), autoRefresh = false) }
        // One idle is enough here: the expected state is the unchanged one, so waiting for it
        // would prove nothing.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(AuthUiState.SignedIn(id, null), viewModel.state.value)

        // Initializing maps to Loading, and a failed refresh, here with a network cause, maps to
        // SignedOut.
        app.supabase.auth.setSessionStatus(SessionStatus.Initializing)
        assertEquals(AuthUiState.Loading, viewModel.awaitState(AuthUiState.Loading))
        app.supabase.auth.setSessionStatus(SessionStatus.RefreshFailure(RefreshFailureCause.NetworkError(Exception())))
        assertEquals(AuthUiState.SignedOut, viewModel.awaitState(AuthUiState.SignedOut))
    }

    @Test fun failedProfileLoadKeepsTheStateAndTheTracking() {
        val id = onboardedUser("ana@example.com")
        // Every table request now answers 503, so the profile load after sign-in keeps failing.
        standIn.failTables = true
        storeSession("ana@example.com")
        val viewModel = AuthViewModel(app.supabase)
        // The client retries a failed read after a few seconds of the looper's clock.
        repeat(100) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }
        assertEquals(AuthUiState.Loading, viewModel.state.value)

        // The next session status loads the profile once the tables answer again.
        standIn.failTables = false
        storeSession("ana@example.com")
        // onboardedUser's profile: a technical founder paired with the marketing persona and "a
        // bakery app".
        val signedIn = AuthUiState.SignedIn(id, UserProfile(FounderType.TECHNICAL, PersonaKey.MARKETING, "a bakery app"))
        assertEquals(signedIn, viewModel.awaitState(signedIn))
    }

    @Test fun profileWritesFailWhenSignedOut() = runBlocking {
        val viewModel = AuthViewModel(app.supabase)
        viewModel.awaitState(AuthUiState.SignedOut)
        // With no user signed in, both writes return a failed Result and no row is stored.
        assertTrue(viewModel.createProfile(FounderType.MARKETING, "x").isFailure)
        assertTrue(viewModel.updateStartupContext("x").isFailure)
        assertTrue(standIn.rows("user_profiles").isEmpty())
    }

    @Test fun blankStartupContextIsStoredAsNull() = runBlocking {
        val id = standIn.createAccount("new@example.com", "secret123")
        val viewModel = AuthViewModel(app.supabase)
        storeSession("new@example.com")
        viewModel.awaitState(AuthUiState.SignedIn(id, null))
        // Three spaces count as blank, so the row stores JSON null. The persona is still derived,
        // TECHNICAL for a MARKETING founder, and the state carries the new profile at once.
        assertTrue(viewModel.createProfile(FounderType.MARKETING, "   ").isSuccess)
        val row = standIn.rows("user_profiles").single()
        assertEquals(listOf("marketing", "technical", null), listOf(row.text("founder_type"), row.text("persona_key"), row.text("startup_context")))
        assertEquals(UserProfile(FounderType.MARKETING, PersonaKey.TECHNICAL, null), (viewModel.state.value as AuthUiState.SignedIn).profile)

        viewModel.updateStartupContext("a tool for bakers")
        // Space, newline and space clear the context set just before back to null. Only the final
        // stored value is checked.
        viewModel.updateStartupContext(" \n ")
        assertEquals(null, standIn.rows("user_profiles").single().text("startup_context"))
    }
}
