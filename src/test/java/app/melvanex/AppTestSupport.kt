package app.melvanex

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import stubs.SupabaseStandIn

// One stand-in for the whole test run, on the port the app's Supabase setting names.
val standIn: SupabaseStandIn by lazy { SupabaseStandIn().start() }

val app: MelvanexApp get() = ApplicationProvider.getApplicationContext()

/**
 * An empty backend and no session. auth-kt keeps its session in java.util.prefs, which outlives a
 * test and a run, so each test drops whatever an earlier one stored.
 */
fun resetBackend() = runBlocking {
    standIn.reset()
    app.supabase.auth.awaitInitialization()
    app.supabase.auth.clearSession()
}

/** An account with a profile of [founderType] ("technical" or "marketing"); returns its user id. */
fun onboardedUser(email: String, password: String = "secret123", founderType: String = "technical", personaKey: String = "marketing"): String =
    standIn.createAccount(email, password).also { id ->
        standIn.insertAs(id, "user_profiles", buildJsonObject {
            put("id", id)
            put("founder_type", founderType)
            put("persona_key", personaKey)
            put("startup_context", "a bakery app")
        })
    }

/** Signs in on the app's client, as a session stored by an earlier launch would be. */
fun storeSession(email: String, password: String = "secret123") = runBlocking {
    app.supabase.auth.signInWith(Email) {
        this.email = email
        this.password = password
    }
}

fun launchApp(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(15_000) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.waitForDescription(description: String) =
    waitUntil(15_000) { onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.waitUntilGone(text: String) =
    waitUntil(15_000) { onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

fun ComposeTestRule.click(text: String) {
    waitForText(text)
    onNodeWithText(text).performClick()
}

fun ComposeTestRule.type(label: String, text: String) = onNodeWithText(label).performTextInput(text)

/** Sign-in through the screen, from Welcome. */
fun ComposeTestRule.signInThroughScreen(email: String, password: String = "secret123") {
    click("Sign in")
    waitForText("Welcome back")
    type("Email", email)
    type("Password", password)
    waitForIdle()
    onNodeWithText("Sign in").performClick()
}
