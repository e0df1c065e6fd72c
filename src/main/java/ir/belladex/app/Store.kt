/*
 * Wraps the private "belladex" SharedPreferences file with typed properties, one key per property.
 * Getters fall back to defaults when a key is absent. Setters write with apply(), so the disk
 * write is asynchronous but reads see the new value at once.
 */
package ir.belladex.app

import android.content.Context
import android.content.SharedPreferences

class Store(ctx: Context) {
    private val sp = ctx.getSharedPreferences("belladex", Context.MODE_PRIVATE)

    var baseUrl: String
        get() = sp.getString("base", "") ?: ""
        set(v) = sp.edit().putString("base", v).apply()

    /**
     * Defaults to an empty JSON array so that PersistentCookieJar can parse it.
     */
    var cookies: String
        get() = sp.getString("cookies", "[]") ?: "[]"
        set(v) = sp.edit().putString("cookies", v).apply()

    var csrf: String
        get() = sp.getString("csrf", "") ?: ""
        set(v) = sp.edit().putString("csrf", v).apply()

    var phone: String
        get() = sp.getString("phone", "") ?: ""
        set(v) = sp.edit().putString("phone", v).apply()

    var themeMode: Int
        get() = sp.getInt("theme", 0)
        set(v) = sp.edit().putInt("theme", v).apply()

    var seenNoteId: Int
        get() = sp.getInt("seen_note", 0)
        set(v) = sp.edit().putInt("seen_note", v).apply()
}
