/*
 * Keeps OkHttp cookies in memory and mirrors them to Store as a JSON array of cookie strings.
 * Construction loads the saved cookies, parsing them against the stored base URL. Each saved
 * response replaces matching cookies and rewrites the store.
 */
package ir.belladex.app

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.json.JSONArray

class PersistentCookieJar(private val store: Store) : CookieJar {
    private val jar = mutableListOf<Cookie>()

    init {
        load()
    }

    @Synchronized
    private fun load() {
        jar.clear()
        // Cookie.parse needs a URL, so no cookies are restored without a parseable base.
        val base = store.baseUrl.toHttpUrlOrNull() ?: return
        try {
            val arr = JSONArray(store.cookies)
            for (i in 0 until arr.length()) {
                Cookie.parse(base, arr.getString(i))?.let { jar.add(it) }
            }
        } catch (e: Exception) {}
    }

    @Synchronized
    private fun persist() {
        val arr = JSONArray()
        jar.forEach { arr.put(it.toString()) }
        store.cookies = arr.toString()
    }

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        for (c in cookies) {
            // Name, domain and path identify a cookie, so a newer one replaces the old, and an
            // already-expired one only deletes it.
            jar.removeAll { it.name == c.name && it.domain == c.domain && it.path == c.path }
            if (c.expiresAt > System.currentTimeMillis()) jar.add(c)
        }
        persist()
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val now = System.currentTimeMillis()
        jar.removeAll { it.expiresAt < now }
        return jar.filter { it.matches(url) }
    }

    @Synchronized
    fun clear() { jar.clear(); persist() }
}
