/*
 * Launches the app with no stored session and waits for the sign-up choice to appear. It then
 * prints the root's semantics tree, every node with its text and flags, for a look at the screen.
 */
package app.melvanex

import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start here: MainActivity under Robolectric, its Android host, against the Supabase
 * stand-in. Prints what the screen shows. Not part of the test run (the name matches no test
 * pattern); the README gives the command.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @get:Rule val compose = AppRule()

    @Test fun start() {
        compose.launchApp()
        compose.waitForText("Sign up")
        println(compose.onRoot().printToString())
    }
}
