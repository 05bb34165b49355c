/*
 * Shared setup for the app tests: one SupabaseStandIn started lazily for the whole run, helpers
 * that seed accounts and sessions straight on the backend, AppRule, and finders that act on
 * visible text. AppRule wraps an empty compose rule. Each test gets resetBackend first, then the
 * test body, then closing of every activity the test launched, and finally a drain of the main
 * looper.
 */
package app.melvanex

import android.os.Looper
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf
import stubs.SupabaseStandIn

// One stand-in for the whole test run, on the port the app's Supabase setting names.
val standIn: SupabaseStandIn by lazy { SupabaseStandIn().start() }

/**
 * The application Robolectric created, so tests read the same supabase client the activity takes
 * from it.
 */
val app: MelvanexApp get() = ApplicationProvider.getApplicationContext()

/**
 * An empty backend and no session. auth-kt keeps its session in java.util.prefs, which outlives a
 * test and a run, so each test drops whatever an earlier one stored.
 */
fun resetBackend() = runBlocking {
    standIn.reset()
    // Auth finishes loading any stored session before clearSession removes it.
    app.supabase.auth.awaitInitialization()
    app.supabase.auth.clearSession()
}

/** A technical founder's account, onboarded with Mara, the marketing persona; returns its user id. */
fun onboardedUser(email: String): String =
    standIn.createAccount(email, "secret123").also { id ->
        standIn.insertAs(id, "user_profiles", buildJsonObject {
            // persona_key marketing for a technical founder is the pairing personaForFounderType
            // makes, so the seeded row matches what onboarding would produce.
            put("id", id)
            put("founder_type", "technical")
            put("persona_key", "marketing")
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

/**
 * The compose rule of every app test. It starts each test from an empty backend and no session,
 * and closes the activities the test launched before the rule's own teardown.
 *
 * On a device, a screen's coroutines resume on the main thread. The rule's default dispatcher is
 * unconfined and would resume them on the network thread, where navigation refuses to run; a
 * standard test dispatcher queues them for the test's main thread instead.
 */
@OptIn(ExperimentalTestApi::class)
class AppRule private constructor(private val compose: ComposeTestRule) : ComposeTestRule by compose {
    constructor() : this(createEmptyComposeRule(StandardTestDispatcher()))

    /**
     * Every launch is recorded, so the rule can close activities a test never closed itself.
     */
    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    fun launchApp(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { scenarios += it }

    /**
     * The outer try/finally makes the looper drain run even when the test or the compose rule's
     * teardown throws.
     */
    override fun apply(base: Statement, description: Description): Statement = object : Statement() {
        override fun evaluate() {
            try {
                compose.apply(object : Statement() {
                    override fun evaluate() {
                        resetBackend()
                        try {
                            base.evaluate()
                        } finally {
                            // Closed in the inner finally, so a failing test still shuts its
                            // activities before compose tears down.
                            scenarios.forEach { it.close() }
                        }
                    }
                }, description).evaluate()
            } finally {
                // Robolectric drops what is left on the main looper after a test. Compose's shared
                // UI dispatcher may have work posted there by the rule's teardown; dropped, it
                // would never post again, and every later test would wait forever for idle.
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
    }
}

/**
 * Polls until at least one node carries the text and fails the test after 15 000 ms. substring
 * lets a test match part of a longer line, such as one containing "Say hi to Mara".
 */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(15_000) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }

/**
 * Waiting first covers navigation, when the target may not be composed yet; onNodeWithText then
 * requires exactly one match.
 */
fun ComposeTestRule.click(text: String) {
    waitForText(text)
    onNodeWithText(text).performClick()
}

/**
 * Finds the field by its label text, so it fails if more than one node shows that label.
 */
fun ComposeTestRule.type(label: String, text: String) = onNodeWithText(label).performTextInput(text)

/** Sign-in through the screen, from Welcome. */
fun ComposeTestRule.signInThroughScreen(email: String, password: String = "secret123") {
    click("Sign in")
    waitForText("Welcome back")
    type("Email", email)
    type("Password", password)
    waitForIdle()
    // By now Welcome's "Sign in" button is gone, so the only node with that text is this screen's
    // submit button.
    onNodeWithText("Sign in").performClick()
}
