// Stand-in for the Supabase backend, which can't be had here: auth (/auth/v1), the REST tables
// (/rest/v1) and the `chat` edge function (/functions/v1/chat), on the JDK's HTTP server on
// loopback. The app's real supabase-kt client talks to it over HTTP. It answers only the calls the
// app makes, in the JSON shapes and status codes supabase-kt reads, and keeps everything in memory.
package stubs

import app.melvanex.data.PERSONAS
import app.melvanex.data.SUPABASE_ANON_KEY
import app.melvanex.data.personaKeyFromString
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

const val STAND_IN_PORT = 54321

class SupabaseStandIn(private val port: Int = STAND_IN_PORT) {

    private class Account(val id: String, val email: String, val password: String, val createdAt: String)

    // A failed call answers with this status and body.
    private class Refusal(val status: Int, val body: JsonObject) : Exception()

    private val accounts = mutableMapOf<String, Account>() // by email
    private val accessTokens = mutableMapOf<String, String>() // token -> user id
    private val refreshTokens = mutableMapOf<String, String>() // token -> user id
    private val tables = mapOf(
        "user_profiles" to mutableListOf<JsonObject>(),
        "conversations" to mutableListOf(),
        "messages" to mutableListOf(),
    )
    private var lastTimestamp = Instant.EPOCH

    /** Emails whose one-time sign-in link was requested, in order. */
    val otpRequests = mutableListOf<String>()

    /** While true, the chat function answers 500, as it does when the model behind it fails. */
    @Volatile var failChat = false

    /** While true, the tables answer 503, as they do when the database can't be reached. */
    @Volatile var failTables = false

    // Runs until the process ends: tests share one for the whole run.
    fun start(): SupabaseStandIn = apply {
        HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            executor = Executors.newCachedThreadPool()
            createContext("/") { exchange -> handle(exchange) }
            start()
        }
    }

    @Synchronized
    fun reset() {
        accounts.clear(); accessTokens.clear(); refreshTokens.clear(); otpRequests.clear()
        tables.values.forEach { it.clear() }
        failChat = false
        failTables = false
    }

    /** A snapshot of a table's rows, whoever owns them. */
    @Synchronized
    fun rows(table: String): List<JsonObject> = tables.getValue(table).toList()

    /** Creates a confirmed account, as the sign-up endpoint does; returns its user id. */
    @Synchronized
    fun createAccount(email: String, password: String): String = signUp(email, password).id

    /** Inserts a row as [userId] would, under the same row-level rules as a REST insert. */
    @Synchronized
    fun insertAs(userId: String, table: String, row: JsonObject) = insert(userId, table, JsonArray(listOf(row)))

    private fun handle(exchange: HttpExchange) {
        val (status, body) = try {
            val path = exchange.requestURI.path
            val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }.map {
                val (key, value) = (it.split("=", limit = 2) + "")
                URLDecoder.decode(key, Charsets.UTF_8) to URLDecoder.decode(value, Charsets.UTF_8)
            }
            val text = exchange.requestBody.readBytes().decodeToString()
            val json = if (text.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(text)
            val bearer = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            synchronized(this) {
                when {
                    path.startsWith("/auth/v1/") -> auth(exchange.requestMethod, path.removePrefix("/auth/v1/"), query, json, bearer)
                    path.startsWith("/rest/v1/") -> rest(exchange.requestMethod, path.removePrefix("/rest/v1/"), query, json, userOf(bearer))
                    path == "/functions/v1/chat" -> chat(json.jsonObject, userOf(bearer) ?: unauthorized())
                    else -> throw Refusal(404, message("Not found"))
                }
            }
        } catch (refusal: Refusal) {
            refusal.status to refusal.body
        } catch (e: Exception) {
            // Anything else is the stand-in's own fault; answering keeps the client from hanging.
            500 to message(e.toString())
        }
        val bytes = body?.toString()?.toByteArray() ?: ByteArray(0)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    // ── Auth ─────────────────────────────────────────────────────────────────────────────────

    private fun auth(method: String, route: String, query: List<Pair<String, String>>, body: JsonElement, bearer: String?): Pair<Int, JsonElement?> {
        val grant = query.firstOrNull { it.first == "grant_type" }?.second
        return when {
            method == "POST" && route == "signup" -> 200 to session(signUp(body.string("email"), body.string("password")))
            method == "POST" && route == "token" && grant == "password" -> {
                val account = accounts[body.string("email")]?.takeIf { it.password == body.string("password") }
                    ?: throw authError(400, "invalid_credentials", "Invalid login credentials")
                200 to session(account)
            }
            method == "POST" && route == "token" && grant == "refresh_token" -> {
                // Refresh tokens are single-use: each refresh hands out a new pair.
                val userId = refreshTokens.remove(body.string("refresh_token"))
                    ?: throw authError(400, "refresh_token_not_found", "Invalid Refresh Token: Refresh Token Not Found")
                200 to session(accounts.values.first { it.id == userId })
            }
            method == "GET" && route == "user" -> 200 to user(accounts.values.first { it.id == (accessTokens[bearer] ?: throw badJwt()) })
            method == "POST" && route == "logout" -> {
                val userId = accessTokens[bearer] ?: throw badJwt()
                // "local" ends this session only; "global" ends every session of the user.
                if (query.any { it == "scope" to "global" }) accessTokens.values.removeAll { it == userId } else accessTokens.remove(bearer)
                204 to null
            }
            method == "POST" && route == "otp" -> {
                // This only records the address, unlike Supabase, which emails a sign-in link or
                // code; nothing is sent.
                otpRequests += body.string("email")
                200 to JsonObject(emptyMap())
            }
            else -> throw Refusal(404, message("Not found"))
        }
    }

    private fun signUp(email: String, password: String): Account {
        if (email in accounts) throw authError(422, "user_already_exists", "User already registered")
        if (password.length < 6) throw authError(422, "weak_password", "Password should be at least 6 characters.")
        // Accounts are confirmed at once, as with email confirmation turned off.
        return Account(UUID.randomUUID().toString(), email, password, Instant.now().toString()).also { accounts[email] = it }
    }

    /**
     * Tokens here are random UUIDs that stay valid until logout or reset, whatever expires_in and
     * expires_at say. Supabase issues signed JWT access tokens that stop working once they expire.
     */
    private fun session(account: Account): JsonObject {
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        accessTokens[access] = account.id
        refreshTokens[refresh] = account.id
        return buildJsonObject {
            put("access_token", access)
            put("token_type", "bearer")
            put("expires_in", 3600)
            put("expires_at", Instant.now().epochSecond + 3600)
            put("refresh_token", refresh)
            put("user", user(account))
        }
    }

    private fun user(account: Account) = buildJsonObject {
        put("id", account.id)
        put("aud", "authenticated")
        put("role", "authenticated")
        put("email", account.email)
        put("email_confirmed_at", account.createdAt)
        put("created_at", account.createdAt)
    }

    private fun authError(status: Int, code: String, msg: String) = Refusal(status, buildJsonObject {
        put("code", status)
        put("error_code", code)
        put("msg", msg)
    })

    private fun badJwt() = authError(403, "bad_jwt", "invalid JWT: unable to parse or verify signature")

    // The anon key (or no header) is no user; any other token must be a live access token.
    private fun userOf(bearer: String?): String? =
        if (bearer == null || bearer == SUPABASE_ANON_KEY) null
        else accessTokens[bearer] ?: throw Refusal(401, message("JWT expired", "PGRST301"))

    private fun unauthorized(): Nothing = throw Refusal(401, message("Missing authorization header"))

    // ── REST (PostgREST) ─────────────────────────────────────────────────────────────────────

    private fun rest(method: String, table: String, query: List<Pair<String, String>>, body: JsonElement, userId: String?): Pair<Int, JsonElement?> {
        if (failTables) throw Refusal(503, message("The database can't be reached"))
        if (table !in tables) throw Refusal(404, message("relation \"public.$table\" does not exist", "42P01"))
        // Only the eq operator is understood, and the select list is ignored, so whole rows come
        // back. PostgREST also takes operators such as neq, gt, in and is, and returns just the
        // selected columns.
        val filters = query.filter { it.first !in setOf("select", "order", "limit", "columns") }.map { (column, condition) ->
            val (operator, value) = condition.split(".", limit = 2) + ""
            if (operator != "eq") throw Refusal(400, message("unsupported operator \"$operator\"", "PGRST100"))
            column to value
        }
        val matching = visible(userId, table).filter { row -> filters.all { (column, value) -> row.text(column) == value } }
        return when (method) {
            "GET" -> {
                var rows = matching
                query.firstOrNull { it.first == "order" }?.second?.split(",")?.reversed()?.forEach { term ->
                    val (column, direction) = term.split(".") + "asc"
                    // Values sort as text, with nulls first on ascending and last on descending
                    // order. PostgREST sorts by the column's type and by default puts nulls last
                    // on ascending and first on descending order.
                    rows = rows.sortedBy { it.text(column) }.let { if (direction == "desc") it.reversed() else it }
                }
                query.firstOrNull { it.first == "limit" }?.second?.toInt()?.let { rows = rows.take(it) }
                200 to JsonArray(rows)
            }
            "POST" -> {
                insert(userId, table, body as? JsonArray ?: JsonArray(listOf(body)))
                // No rows are sent back, here or after PATCH, even when the request asks for them
                // with Prefer: return=representation, as PostgREST would honour.
                201 to null
            }
            "PATCH" -> {
                val rows = tables.getValue(table)
                matching.forEach { row -> rows[rows.indexOf(row)] = JsonObject(row + body.jsonObject) }
                204 to null
            }
            else -> throw Refusal(405, message("Method not allowed"))
        }
    }

    private fun insert(userId: String?, table: String, body: JsonArray) {
        val rows = tables.getValue(table)
        body.forEach { element ->
            val row = JsonObject(defaults(table) + element.jsonObject)
            // Row-level security: a row may only be written for its own user.
            if (userId == null || owner(table, row) != userId) {
                throw Refusal(403, message("new row violates row-level security policy for table \"$table\"", "42501"))
            }
            if (rows.any { it.text("id") == row.text("id") }) {
                throw Refusal(409, message("duplicate key value violates unique constraint \"${table}_pkey\"", "23505"))
            }
            rows += row
        }
    }

    private fun defaults(table: String): Map<String, JsonElement> = when (table) {
        "user_profiles" -> mapOf("startup_context" to JsonNull, "updated_at" to JsonPrimitive(timestamp()))
        "conversations" -> mapOf("id" to JsonPrimitive(UUID.randomUUID().toString()), "title" to JsonNull, "updated_at" to JsonPrimitive(timestamp()))
        else -> mapOf("id" to JsonPrimitive(UUID.randomUUID().toString()), "created_at" to JsonPrimitive(timestamp()))
    }

    private fun owner(table: String, row: JsonObject): String? = when (table) {
        "user_profiles" -> row.text("id")
        "conversations" -> row.text("user_id")
        else -> tables.getValue("conversations").firstOrNull { it.text("id") == row.text("conversation_id") }?.text("user_id")
    }

    private fun visible(userId: String?, table: String) = tables.getValue(table).filter { userId != null && owner(table, it) == userId }

    // Fixed-width and strictly increasing, so timestamps order as text the way they do in time.
    private fun timestamp(): String {
        val now = Instant.now().truncatedTo(ChronoUnit.MICROS)
        lastTimestamp = if (now > lastTimestamp) now else lastTimestamp.plus(1, ChronoUnit.MICROS)
        return TIMESTAMP_FORMAT.format(lastTimestamp)
    }

    // ── Functions: chat ──────────────────────────────────────────────────────────────────────

    private fun chat(body: JsonObject, userId: String): Pair<Int, JsonElement?> {
        if (failChat) throw Refusal(500, buildJsonObject { put("error", "The model did not answer") })
        val personaKey = body.string("persona_key")
        val persona = runCatching { PERSONAS.getValue(personaKeyFromString(personaKey)) }
            .getOrElse { throw Refusal(400, buildJsonObject { put("error", "Unknown persona $personaKey") }) }
        val message = body.string("message")
        // The reply stands in for the model's: it is made from the persona and what it answers.
        if (body.text("mode") == "intro") {
            val context = if (message.isBlank()) "Tell me what you're building" else "So you're building $message"
            return 200 to buildJsonObject { put("reply", "Hi, I'm ${persona.name}, ${persona.tagline.lowercase()}. $context — let's get to work.") }
        }
        val conversations = tables.getValue("conversations")
        val conversation = body.text("conversation_id")?.let { id ->
            visible(userId, "conversations").firstOrNull { it.text("id") == id }
                ?: throw Refusal(404, buildJsonObject { put("error", "No conversation $id") })
        } ?: JsonObject(defaults("conversations") + buildJsonObject {
            put("user_id", userId)
            put("persona_key", personaKey)
            put("title", message.take(60))
        }).also { conversations += it }
        val conversationId = conversation.text("id")!!
        val reply = "${persona.name} here. On \"$message\": what is the smallest step you could test this week?"
        for ((role, content) in listOf("user" to message, "assistant" to reply)) {
            insertAs(userId, "messages", buildJsonObject {
                put("conversation_id", conversationId)
                put("role", role)
                put("content", content)
            })
        }
        val index = conversations.indexOfFirst { it.text("id") == conversationId }
        conversations[index] = JsonObject(conversations[index] + ("updated_at" to JsonPrimitive(timestamp())))
        return 200 to buildJsonObject {
            put("conversation_id", conversationId)
            put("reply", reply)
        }
    }

    private fun message(text: String, code: String? = null) = buildJsonObject {
        put("message", text)
        code?.let { put("code", it) }
    }

    private fun JsonElement.string(key: String): String =
        (this as? JsonObject)?.text(key) ?: throw Refusal(400, message("$key is required"))

    companion object {
        private val TIMESTAMP_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSxxx").withZone(ZoneOffset.UTC)
    }
}

/** A column's value as text; null when the column is absent or SQL null. */
fun JsonObject.text(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

/** Runs the stand-in on its own, for the app or a look with curl. */
fun main() {
    SupabaseStandIn().start()
    println("Supabase stand-in listening on http://localhost:$STAND_IN_PORT")
}
