/*
 * Wraps a Supabase client for chat. Two methods post to the `chat` edge function and decode a
 * ChatResponseBody, and three read the `messages` and `conversations` tables through Postgrest
 * queries. The only shared state is the injected client, so the calls need no particular order.
 */
package app.melvanex.data

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.functions.functions
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Order
import io.ktor.client.call.body

class ChatRepository(private val supabase: SupabaseClient) {

    suspend fun sendChatMessage(
        personaKey: String,
        message: String,
        conversationId: String?,
    ): ChatResponseBody {
        // A null conversationId is sent as-is, and mode is left unset here, unlike the intro call.
        val response = supabase.functions.invoke(
            function = "chat",
            body = ChatRequestBody(
                persona_key = personaKey,
                message = message,
                conversation_id = conversationId,
            ),
        )
        return response.body<ChatResponseBody>()
    }

    /**
     * First-time-persona greeting: hits the same `chat` edge function with
     * `mode: "intro"` instead of a real user message, passing the startup
     * context as the message.
     */
    suspend fun generateIntroGreeting(
        personaKey: String,
        startupContext: String,
    ): String {
        val response = supabase.functions.invoke(
            function = "chat",
            body = ChatRequestBody(
                persona_key = personaKey,
                message = startupContext,
                mode = "intro",
            ),
        )
        // Only the reply text is returned, and the other decoded fields are dropped.
        return response.body<ChatResponseBody>().reply
    }

    suspend fun loadMessages(conversationId: String): List<MessageRow> =
        supabase.from("messages")
            .select {
                filter { eq("conversation_id", conversationId) }
                // Ascending created_at returns the conversation's messages oldest first.
                order("created_at", Order.ASCENDING)
            }
            .decodeList()

    suspend fun loadConversations(): List<ConversationRow> =
        supabase.from("conversations")
            .select {
                // With no filter, this returns every conversation row the query can read, newest
                // update first.
                order("updated_at", Order.DESCENDING)
            }
            .decodeList()

    /** Returns the most-recently-updated conversation for the given persona, or null. */
    suspend fun loadMostRecentConversation(personaKey: String): ConversationRow? =
        supabase.from("conversations")
            .select {
                filter { eq("persona_key", personaKey) }
                order("updated_at", Order.DESCENDING)
                // Descending order plus limit(1) leaves at most one row, so firstOrNull returns
                // that row or null for an empty result.
                limit(1)
            }
            .decodeList<ConversationRow>()
            .firstOrNull()
}
