/*
 * Covers chat, history and past conversations end to end. Each test seeds an onboarded user and
 * rows through standIn, launches the app on a stored session, and acts through the screens. It
 * then reads the backend's tables to check what was written. Chat is always with Mara, the persona
 * onboardedUser assigns, so "Message Mara" labels the input throughout.
 */
package app.melvanex

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.espresso.Espresso.pressBack
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.text

@RunWith(RobolectricTestRunner::class)
class ConversationJobsTest {

    @get:Rule val compose = AppRule()

    /**
     * The wait matches the reply that quotes the sent text, so it ends only when this message's
     * answer has arrived, not an earlier one.
     */
    private fun ComposeTestRule.send(text: String) {
        onNodeWithText("Message Mara").performTextInput(text)
        onNodeWithText("↑").performClick()
        waitForText("On \"$text\"", substring = true)
    }

    // Top edge of the node with this text, to compare the order rows are drawn in.
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    // Stores a conversation of the user's and returns its id.
    private fun conversation(userId: String, title: String?, updatedAt: String): String {
        // insertAs writes as the given user; a null title produces the untitled row that History
        // must label.
        standIn.insertAs(userId, "conversations", buildJsonObject {
            put("user_id", userId)
            put("persona_key", "marketing")
            put("title", title)
            put("updated_at", updatedAt)
        })
        // The id is assigned by the backend, so it is read back from the last stored row.
        return standIn.rows("conversations").last().text("id")!!
    }

    /**
     * Adding isSelectable picks the bottom-bar item out of any other node with the same text.
     */
    private fun tab(label: String) = compose.onNode(hasText(label) and isSelectable())

    @Test fun chatGetsTheReplyStoresItAndResumesTheConversation() {
        val id = onboardedUser("ana@example.com")
        storeSession("ana@example.com")
        compose.launchApp().use {
            compose.waitForText("Say hi to Mara", substring = true)
            compose.send("How should I price it?")
        }
        // single() fails unless exactly one conversation was created; its title comes from the
        // first message sent.
        val conversation = standIn.rows("conversations").single()
        assertEquals(listOf(id, "How should I price it?"), listOf(conversation.text("user_id"), conversation.text("title")))
        assertEquals(listOf("user", "assistant"), standIn.rows("messages").map { it.text("role") })

        // A second launch on the stored session must reopen that conversation, shown by its first
        // message, and append to it. The result is still one conversation, now with four messages.
        compose.launchApp()
        compose.waitForText("How should I price it?")
        compose.send("And who buys first?")
        assertEquals(1, standIn.rows("conversations").size)
        assertEquals(4, standIn.rows("messages").count { it.text("conversation_id") == conversation.text("id") })
    }

    @Test fun failedSendShowsTheApology() {
        onboardedUser("ana@example.com")
        storeSession("ana@example.com")
        // failChat makes the chat function fail, so the apology line takes the reply's place.
        standIn.failChat = true
        compose.launchApp()
        compose.waitForText("Say hi to Mara", substring = true)
        compose.onNodeWithText("Message Mara").performTextInput("Hello?")
        compose.onNodeWithText("↑").performClick()
        compose.waitForText("Something went wrong sending that", substring = true)
    }

    @Test fun historyListsOnlyTheUsersConversationsNewestFirst() {
        val id = onboardedUser("ana@example.com")
        // Inserted out of time order so the check tests the sort, not insertion order: the
        // untitled row is newest, then Hiring, then Pricing.
        conversation(id, "Pricing", "2026-01-01T10:00:00.000000+00:00")
        conversation(id, null, "2026-01-03T10:00:00.000000+00:00")
        conversation(id, "Hiring", "2026-01-02T10:00:00.000000+00:00")
        // Another user's conversation is the newest of all, yet it must not appear.
        conversation(onboardedUser("bo@example.com"), "Bo's secret plan", "2026-01-04T10:00:00.000000+00:00")
        storeSession("ana@example.com")
        compose.launchApp()
        compose.click("History")
        compose.waitForText("Pricing")
        // A smaller top means drawn higher, so this asserts newest first, with the null title
        // shown as "(untitled)".
        assertTrue(top("(untitled)") < top("Hiring") && top("Hiring") < top("Pricing"))
        assertEquals(0, compose.onAllNodesWithText("Bo's secret plan").fetchSemanticsNodes().size)
    }

    @Test fun historyWithoutConversationsSaysSo() {
        onboardedUser("ana@example.com")
        storeSession("ana@example.com")
        compose.launchApp()
        compose.click("History")
        compose.waitForText("No conversations yet", substring = true)
    }

    @Test fun pastConversationShowsItsMessagesContinuesAndGoesBack() {
        val id = onboardedUser("ana@example.com")
        val conversationId = conversation(id, "Pricing", "2026-01-01T10:00:00.000000+00:00")
        // Seeded user first, then assistant; the test then checks they are drawn in that order.
        for ((role, content) in listOf("user" to "First question", "assistant" to "First answer")) {
            standIn.insertAs(id, "messages", buildJsonObject {
                put("conversation_id", conversationId)
                put("role", role)
                put("content", content)
            })
        }
        storeSession("ana@example.com")
        compose.launchApp()
        compose.click("History")
        compose.click("Pricing")
        compose.waitForText("First answer")
        assertTrue(top("First question") < top("First answer"))
        compose.send("Second question")
        // Four rows: the two seeded messages plus the new question and its reply.
        assertEquals(4, standIn.rows("messages").count { it.text("conversation_id") == conversationId })
        compose.click("← Back")
        compose.waitForText("Pricing")

        // Messages that can't be loaded leave the conversation open and empty, not the app down.
        standIn.failTables = true
        compose.click("Pricing")
        compose.waitForText("Say hi to Mara", substring = true)
    }

    @Test fun tabsSwitchScreensWithoutStackingCopies() {
        onboardedUser("ana@example.com")
        storeSession("ana@example.com")
        compose.launchApp()
        compose.waitForText("Say hi to Mara", substring = true)
        compose.click("Profile")
        compose.waitForText("Founder type")
        tab("Profile").assertIsSelected()
        // Tapped twice on purpose: a second tap on the current tab must not push another copy.
        tab("History").performClick()
        tab("History").performClick()
        compose.waitForText("No conversations yet", substring = true)
        // History replaced Profile and was not pushed twice: one back returns to Chat.
        pressBack()
        compose.waitForText("Say hi to Mara", substring = true)
        tab("Chat").assertIsSelected()
    }
}
