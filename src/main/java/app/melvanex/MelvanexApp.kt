package app.melvanex

import android.app.Application
import app.melvanex.data.buildSupabaseClient
import io.github.jan.supabase.SupabaseClient

/**
 * The Application owns the SupabaseClient and acts as a hand-rolled
 * service locator for it.
 */
class MelvanexApp : Application() {

    /**
     * Assigned only in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var supabase: SupabaseClient
        private set

    override fun onCreate() {
        super.onCreate()
        supabase = buildSupabaseClient()
    }
}
