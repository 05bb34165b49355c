/*
 * Checks the first screen the app chooses. With no stored session it shows the welcome screen with
 * Sign up and Sign in. A stored session of a user who already has a profile skips onboarding and
 * opens chat with Mara.
 */
package app.melvanex

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @get:Rule val compose = AppRule()

    @Test fun signedOutStartShowsWelcome() {
        compose.launchApp()
        compose.waitForText("Meet your AI co-founder.")
        compose.onNodeWithText("Sign up").assertIsDisplayed()
        compose.onNodeWithText("Sign in").assertIsDisplayed()
    }

    @Test fun storedSessionOfOnboardedUserOpensChat() {
        onboardedUser("ana@example.com")
        storeSession("ana@example.com")
        compose.launchApp()
        compose.waitForText("Say hi to Mara", substring = true)
    }
}
