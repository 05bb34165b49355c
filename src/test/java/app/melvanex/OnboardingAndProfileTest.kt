package app.melvanex

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.text

@RunWith(RobolectricTestRunner::class)
class OnboardingAndProfileTest {

    @get:Rule val compose = AppRule()

    @Test fun onboardingStoresTheProfileRevealsThePersonaAndOpensChat() {
        val id = standIn.createAccount("new@example.com", "secret123")
        storeSession("new@example.com")
        compose.launchApp()
        compose.click("I'm technical")
        // The spaces around the typed text are dropped before use: both the greeting and the
        // stored startup_context read "a dog-walking marketplace".
        compose.type("e.g. AI tutoring app for k-12 students", "  a dog-walking marketplace ")
        compose.click("Continue")
        // A technical founder gets the marketing co-founder, greeted by the chat function.
        compose.waitForText("So you're building a dog-walking marketplace", substring = true)
        compose.onNodeWithText("Mara").assertExists()
        compose.onNodeWithText("Your go-to-market co-founder").assertExists()
        // single() also fails if onboarding wrote more than one profile row.
        val profile = standIn.rows("user_profiles").single()
        assertEquals(listOf(id, "technical", "marketing", "a dog-walking marketplace"),
            listOf("id", "founder_type", "persona_key", "startup_context").map { profile.text(it) })
        compose.click("Start talking")
        compose.waitForText("Say hi to Mara", substring = true)
    }

    @Test fun profileShowsTheOnboardingAnswersAndSavesTheEdit() {
        onboardedUser("ana@example.com")
        storeSession("ana@example.com")
        compose.launchApp()
        compose.click("Profile")
        compose.waitForText("I'm technical")
        compose.onNodeWithText("Mara — Your go-to-market co-founder").assertExists()
        // onboardedUser seeds "a bakery app" as the context. The trailing space typed here is
        // trimmed on save, as the stored value shows.
        compose.onNodeWithText("a bakery app").performTextReplacement("a bakery app with delivery ")
        compose.click("Save")
        compose.waitForText("Saved")
        assertEquals("a bakery app with delivery", standIn.rows("user_profiles").single().text("startup_context"))
    }
}
