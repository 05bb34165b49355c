/*
 * Drives the account flows through the real screens against standIn: sign-up, sign-in by password
 * and by link, their errors, and sign-out. Each test starts from AppRule's empty backend and no
 * session and seeds accounts directly. It acts by visible text, then checks both the screen and
 * the client's session.
 */
package app.melvanex

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import io.github.jan.supabase.auth.auth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    @get:Rule val compose = AppRule()

    private fun signUpThroughScreen(email: String) {
        compose.launchApp()
        compose.click("Sign up")
        compose.waitForText("Create your account")
        compose.type("Email", email)
        compose.type("Password", "secret123")
        // Lets the typed values recompose the button as enabled before it is tapped.
        compose.waitForIdle()
        compose.onNodeWithText("Sign up").performClick()
    }

    @Test fun signUpSignsInAndAsksForFounderType() {
        signUpThroughScreen("new@example.com")
        compose.waitForText("What are you?")
        // Reaching the founder-type question shows that sign-up alone left a session, and the
        // session's user is the one just typed.
        assertEquals("new@example.com", app.supabase.auth.currentUserOrNull()?.email)
    }

    @Test fun signUpWithTakenEmailShowsTheError() {
        // Seeding the same address first makes the backend reject sign-up; the screen must show
        // the server's sentence and no session may exist.
        standIn.createAccount("taken@example.com", "secret123")
        signUpThroughScreen("taken@example.com")
        compose.waitForText("User already registered")
        assertNull(app.supabase.auth.currentSessionOrNull())
    }

    @Test fun signInTakesOnboardedUserToChatAndProfilelessUserToFounderType() {
        onboardedUser("ana@example.com")
        // use closes the first activity before the mid-test reset, so the second launch starts
        // with no session and opens on Welcome.
        compose.launchApp().use {
            compose.signInThroughScreen("ana@example.com")
            compose.waitForText("Say hi to Mara", substring = true)
        }
        resetBackend()
        standIn.createAccount("bo@example.com", "secret123")
        compose.launchApp()
        compose.signInThroughScreen("bo@example.com")
        compose.waitForText("What are you?")
    }

    @Test fun wrongPasswordShowsErrorAndStaysOnSignIn() {
        onboardedUser("ana@example.com")
        compose.launchApp()
        compose.signInThroughScreen("ana@example.com", password = "wrong-password")
        compose.waitForText("Invalid login credentials")
        compose.onNodeWithText("Welcome back").assertExists()
        assertNull(app.supabase.auth.currentSessionOrNull())
    }

    @Test fun magicLinkRequestReachesTheBackendAndTheScreenSaysSo() {
        compose.launchApp()
        compose.click("Sign in")
        compose.waitForText("Welcome back")
        compose.type("Email", "link@example.com")
        compose.click("Email me a sign-in link")
        compose.waitForText("we sent a sign-in link to link@example.com", substring = true)
        // otpRequests records what reached the backend, so this proves exactly one link request
        // went out for that address.
        assertEquals(listOf("link@example.com"), standIn.otpRequests)
    }

    @Test fun signOutEndsTheSessionAndShowsWelcome() {
        onboardedUser("ana@example.com")
        // Signing in before launch makes the app open on the tabs instead of Welcome.
        storeSession("ana@example.com")
        compose.launchApp()
        compose.click("Profile")
        compose.click("Sign out")
        compose.waitForText("Meet your AI co-founder.")
        assertNull(app.supabase.auth.currentSessionOrNull())
    }
}
