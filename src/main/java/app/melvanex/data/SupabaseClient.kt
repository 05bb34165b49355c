/*
 * Creates a SupabaseClient for the fixed URL and anon key with Auth, Postgrest and Functions
 * installed. The tests' SupabaseStandIn listens on the port this URL names, so the two must change
 * together.
 */
package app.melvanex.data

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.functions.Functions
import io.github.jan.supabase.postgrest.Postgrest

// The backend the app talks to: here the local stand-in in stubs/ (Supabase's local port).
const val SUPABASE_URL = "http://localhost:54321"
const val SUPABASE_ANON_KEY = "local-anon-key"

fun buildSupabaseClient(): SupabaseClient = createSupabaseClient(SUPABASE_URL, SUPABASE_ANON_KEY) {
    install(Auth)
    install(Postgrest)
    install(Functions)
}
