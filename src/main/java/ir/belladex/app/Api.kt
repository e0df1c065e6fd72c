/*
 * Wraps a JSON web API for an Android client and turns each endpoint's response into the app's
 * data classes. Every endpoint method goes through call, which builds an OkHttp request against
 * the server address held in Store. It attaches a CSRF token to non-GET requests and maps address,
 * network, HTTP and parse failures to ApiException. Cookies persist through PersistentCookieJar
 * over the same Store. The token lives both in memory and in Store: verify and me refresh it, and
 * changing the server or forgetSession wipes cookies and token together. Top-level helpers read
 * JSON fields leniently and render numbers and times with Persian digits.
 */
package ir.belladex.app

import java.io.IOException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds one OkHttp client for the life of the object, so all calls share its connection pool and
 * cookie jar.
 */
class Api(private val store: Store) {
    /**
     * Cookies are saved through Store, so a login survives process restarts as long as the server
     * address is unchanged.
     */
    private val jar = PersistentCookieJar(store)
    private val client = OkHttpClient.Builder()
        .cookieJar(jar)
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()
    private val jsonType = "application/json; charset=utf-8".toMediaType()

    /**
     * Volatile because call reads it on IO threads, while verify and me write it after a response.
     */
    @Volatile var csrf: String = store.csrf

    /**
     * Switching to a different address drops cookies and the token before saving the new URL, so
     * one server's session is never sent to another. Setting the same URL keeps the session.
     */
    var server: String
        get() = store.baseUrl
        set(url) {
            if (url != store.baseUrl) { jar.clear(); csrf = ""; store.csrf = ""; store.baseUrl = url }
        }

    /**
     * Clears the local session only; it sends nothing to the server.
     */
    fun forgetSession() { jar.clear(); csrf = ""; store.csrf = "" }

    /** درخواست را به سرور می‌فرستد و خطاهای آدرس، شبکه و پاسخ را به ApiException فارسی تبدیل می‌کند. */
    suspend fun call(method: String, path: String, body: JSONObject? = null): JSONObject = withContext(Dispatchers.IO) {
        // Read on every call, so a server change takes effect on the next request without
        // rebuilding the client.
        val base = store.baseUrl
        if (base.isEmpty()) throw ApiException("no_server", "آدرس سرور تنظیم نشده است.")
        // OkHttp rejects a body on GET and requires one on POST or DELETE, so every non-GET
        // request sends at least an empty JSON object.
        val rb = if (method == "GET") null
                 else (body ?: JSONObject()).toString().toRequestBody(jsonType)
        val req = try {
            // A malformed base URL makes url() throw IllegalArgumentException, which the catch
            // below turns into "bad_url".
            Request.Builder().url(base + path).method(method, rb)
                .header("Accept", "application/json")
                .apply { if (method != "GET") header("X-CSRF-Token", csrf) }
                .build()
        } catch (e: IllegalArgumentException) {
            throw ApiException("bad_url", "آدرس سرور معتبر نیست.")
        }
        // execute() blocks the thread; the surrounding withContext(Dispatchers.IO) keeps this off
        // the caller's thread.
        val resp = try { client.newCall(req).execute() }
            catch (e: IOException) { throw ApiException("network", "ارتباط با سرور برقرار نشد. آدرس سرور و اینترنت را بررسی کن.") }
        // use closes the response on every path, including the throws inside.
        resp.use { r ->
            val text = r.body?.string()
            // An empty or non-JSON body yields null instead of throwing, so HTTP errors from
            // proxies or HTML pages still reach the status check.
            val json = try { JSONObject(text ?: "") } catch (e: Exception) { null }
            if (!r.isSuccessful) {
                // With no parseable JSON the key falls back to the status, e.g. a 502 gives
                // "http_502". A blank server message falls back to a generic text with the code in
                // Persian digits.
                val key = json?.optString("error", "") ?: "http_${r.code}"
                throw ApiException(key, json?.optString("message", "")?.ifBlank { null }
                    ?: "خطا در ارتباط با سرور (${r.code.fa()})", r.code)
            }
            // A 2xx reply that is not a JSON object means the address points at some other web
            // service.
            json ?: throw ApiException("bad_server", "این آدرس، سرور BellaDex نیست.")
        }
    }

    private suspend fun get(path: String) = call("GET", path)
    /**
     * Each pair becomes one field of the request body; values go in as given, so Booleans and
     * numbers stay typed in the JSON.
     */
    private suspend fun post(path: String, vararg kv: Pair<String, Any?>): JSONObject {
        val b = JSONObject(); for ((k, v) in kv) b.put(k, v); return call("POST", path, b)
    }

    // ---- auth ----
    suspend fun requestCode(phone: String): Pair<String, Int> {
        val d = post("/api/auth/request-code", "phone" to phone)
        // Defaults to a 60-second cooldown when the server omits it.
        return d.optString("message", "کد ارسال شد.") to d.optInt("cooldown", 60)
    }

    suspend fun verify(phone: String, code: String) {
        val d = post("/api/auth/verify", "phone" to phone, "code" to code)
        // Stores whatever token the login returns, or an empty one if absent, both in memory and
        // in Store.
        csrf = d.optString("csrf", ""); store.csrf = csrf
    }

    suspend fun me(): Me {
        val d = get("/api/me")
        // Unlike verify, keeps the current token when the response has none.
        csrf = d.optString("csrf", csrf); store.csrf = csrf
        return Me(d.optLong("user_id"), d.str("name"), d.str("username"), d.str("phone"), d.optBoolean("is_admin"))
    }

    suspend fun logout() {
        // Errors from the server are ignored so the local session is cleared even when offline or
        // already logged out.
        try { post("/api/auth/logout") } catch (e: Exception) {}
        forgetSession()
    }

    // ---- overview ----
    suspend fun publicContent(): PublicContent {
        // A missing "content" object yields a PublicContent of empty strings.
        val c = get("/api/public/content").optJSONObject("content") ?: JSONObject()
        return PublicContent(c.str("hero_title"), c.str("hero_sub"), c.str("announcement"),
            c.str("bot_link"), c.str("support_link"))
    }

    suspend fun overview(): Overview {
        val d = get("/api/overview")
        // getJSONObject throws org.json's JSONException if "user" or "stats" is absent; it is not
        // wrapped in ApiException.
        val u = d.getJSONObject("user"); val s = d.getJSONObject("stats")
        val user = UserInfo(u.optLong("user_id"), u.str("name"), u.str("username"), u.str("phone"),
            u.str("status"), u.strOrNull("member_since"), u.strOrNull("last_login"), u.optInt("login_count"))
        return Overview(user, s.optInt("groups"), s.optInt("active_groups"), s.optInt("disabled_groups"),
            s.optInt("learned_words"), (d.optJSONArray("activity") ?: JSONArray()).objs().map {
                Activity(it.opt("ts"), it.str("text"),
                    it.strOrNull("ip") ?: it.opt("group")?.let { g -> if (g != JSONObject.NULL) "گروه ${g.fa()}" else null } ?: "")
            })
    }

    // ---- bot ----
    suspend fun botStatus(): BotStatus {
        val b = get("/api/bot").optJSONObject("bot") ?: JSONObject()
        return BotStatus(b.optBoolean("connected"), b.optLong("uptime_s"))
    }

    /**
     * Absent numeric and Boolean fields read as 0 and false, and a missing lock list becomes an
     * empty list.
     */
    private fun parseGroup(g: JSONObject) = Group(
        g.optLong("gid"), g.str("title"), g.str("plan"), g.strOrNull("sub_expire"),
        g.optBoolean("bot_active"), g.str("bot_level"), g.optBoolean("bot_left"),
        (g.optJSONArray("active_locks") ?: JSONArray()).let { a -> (0 until a.length()).map { a.optString(it) } },
        g.optInt("learned"), g.optBoolean("is_owner"))

    suspend fun groups(): List<Group> = (get("/api/groups").optJSONArray("groups") ?: JSONArray()).objs().map { parseGroup(it) }

    suspend fun setBot(gid: Long, on: Boolean) { post("/api/groups/$gid/bot", "on" to on) }

    // ---- learning ----
    suspend fun learnList(gid: Long): List<LearnItem> =
        (get("/api/groups/$gid/learn").optJSONArray("items") ?: JSONArray()).objs().map {
            LearnItem(it.optInt("id"), it.str("trigger"), it.str("reply"), it.str("mode"))
        }

    suspend fun learnAdd(gid: Long, trigger: String, reply: String, mode: String) {
        post("/api/groups/$gid/learn", "trigger" to trigger, "reply" to reply, "mode" to mode)
    }
    suspend fun learnMode(gid: Long, id: Int, mode: String) { post("/api/groups/$gid/learn/$id/mode", "mode" to mode) }
    /**
     * Uses call directly because get and post only cover GET and POST; the empty body is still
     * sent.
     */
    suspend fun learnDelete(gid: Long, id: Int) { call("DELETE", "/api/groups/$gid/learn/$id") }

    // ---- notifications ----
    suspend fun notifications(): List<Note> = (get("/api/notifications").optJSONArray("items") ?: JSONArray()).objs().map { parseNote(it) }
    private fun parseNote(n: JSONObject) = Note(n.optInt("id"), n.str("title"), n.str("body"),
        n.str("kind"), n.strOrNull("created_at"), n.optBoolean("active", true))

    // ---- sessions ----
    suspend fun sessions(): List<SessionItem> =
        (get("/api/sessions").optJSONArray("items") ?: JSONArray()).objs().map {
            // A missing timestamp reads as 0.0 seconds.
            SessionItem(it.str("id"), it.optDouble("last_seen", 0.0), it.str("ua"), it.optBoolean("current"))
        }
    suspend fun revokeSession(id: String) { post("/api/sessions/revoke", "id" to id) }
    suspend fun revokeOthers() { post("/api/sessions/revoke-others") }

    // ---- admin ----
    suspend fun adminStats(): AdminStats {
        val d = get("/api/admin/stats")
        val b = d.optJSONObject("bot") ?: JSONObject()
        return AdminStats(d.optInt("web_users"), d.optInt("blocked"), d.optInt("active_24h"),
            d.optInt("live_sessions"), d.optInt("groups_known"), d.optInt("groups_disabled"),
            d.optInt("errors"), b.optBoolean("connected"), b.optLong("uptime_s"))
    }

    /**
     * The search text is URL-encoded, so spaces and non-ASCII letters survive the query string.
     */
    suspend fun adminUsers(q: String): List<AdminUser> =
        (get("/api/admin/users?q=" + URLEncoder.encode(q, "UTF-8"))
            .optJSONArray("items") ?: JSONArray()).objs().map {
                AdminUser(it.optLong("user_id"), it.str("first_name"), it.str("username"), it.str("phone"),
                    it.optBoolean("blocked"), it.str("blocked_reason"), it.strOrNull("last_login_at"), it.optInt("login_count"))
            }
    suspend fun adminBlock(uid: Long, block: Boolean, reason: String) {
        post("/api/admin/users/$uid/block", "block" to block, "reason" to reason)
    }

    suspend fun adminGroups(): List<AdminGroup> =
        (get("/api/admin/groups").optJSONArray("items") ?: JSONArray()).objs().map {
            AdminGroup(it.optLong("gid"), it.str("title"), it.str("plan"), it.optBoolean("active"),
                it.str("level"), it.optBoolean("left"), it.str("username"))
        }
    suspend fun adminGroupSet(gid: Long, action: String) { post("/api/admin/groups/$gid", "action" to action) }

    suspend fun adminLoginLog(): List<JSONObject> = (get("/api/admin/login-log").optJSONArray("items") ?: JSONArray()).objs()
    suspend fun adminActivity(): List<JSONObject> = (get("/api/admin/activity").optJSONArray("items") ?: JSONArray()).objs()
    suspend fun adminErrors(): List<JSONObject> = (get("/api/admin/errors").optJSONArray("items") ?: JSONArray()).objs()

    suspend fun adminNotes(): List<Note> = (get("/api/admin/notifications").optJSONArray("items") ?: JSONArray()).objs().map { parseNote(it) }
    suspend fun adminAddNote(title: String, body: String, kind: String) {
        post("/api/admin/notifications", "title" to title, "body" to body, "kind" to kind)
    }
    suspend fun adminNoteActive(id: Int, active: Boolean) { post("/api/admin/notifications/$id", "active" to active) }
    /**
     * Deletion shares the update endpoint and is signalled by the "delete" flag.
     */
    suspend fun adminNoteDelete(id: Int) { post("/api/admin/notifications/$id", "delete" to true) }

    suspend fun adminSettings(): PublicContent {
        val c = get("/api/admin/settings")
        return PublicContent(c.str("hero_title"), c.str("hero_sub"), c.str("announcement"),
            c.str("bot_link"), c.str("support_link"))
    }
    suspend fun adminSaveContent(title: String, sub: String, announcement: String) {
        post("/api/admin/settings", "hero_title" to title, "hero_sub" to sub, "announcement" to announcement)
    }

    suspend fun adminAccess(): AccessData {
        val d = get("/api/admin/access")
        val sc = d.optJSONObject("scan") ?: JSONObject()
        val sm = d.optJSONObject("summary") ?: JSONObject()
        val lb = d.optJSONObject("labels") ?: JSONObject()
        // Copies every key of the summary and labels objects into maps, so keys the server adds
        // later pass through unchanged.
        val counts = sm.keys().asSequence().associateWith { sm.optInt(it) }
        val labels = lb.keys().asSequence().associateWith { lb.optString(it) }
        return AccessData(
            (d.optJSONArray("items") ?: JSONArray()).objs().map {
                AccessItem(it.optLong("gid"), it.str("title"), it.str("status"), it.str("label"),
                    it.str("detail"), it.strOrNull("checked_at"),
                    (it.optJSONArray("missing") ?: JSONArray()).let { a -> (0 until a.length()).map { i -> a.optString(i) } },
                    it.optBoolean("bot_disabled"))
            },
            sc.optBoolean("running"), sc.optInt("done"), sc.optInt("total"),
            counts,
            labels,
        )
    }
    suspend fun adminAccessScan(gid: Long? = null) {
        // Without a gid the body is empty; with one, only that group is named.
        if (gid == null) post("/api/admin/access/scan") else post("/api/admin/access/scan", "gid" to gid)
    }

    // ---- userbot ----
    suspend fun userbot(): UserbotState {
        val d = get("/api/userbot")
        return UserbotState(d.optBoolean("enabled"), d.optBoolean("exists"), d.str("status"),
            d.optBoolean("alive"), d.str("phone"), d.str("account_name"), d.str("last_error"),
            d.optInt("restarts"),
            (d.optJSONArray("log") ?: JSONArray()).let { a -> (0 until a.length()).map { a.optString(it) } },
            d.optBoolean("pending_login"), d.optBoolean("need_password"))
    }
    suspend fun userbotRequestCode(phone: String, consent: Boolean): Pair<String, String> {
        val d = post("/api/userbot/request-code", "phone" to phone, "consent" to consent)
        // Returns the next login step ("code" when omitted) and a message.
        return d.optString("step", "code") to d.optString("message", "")
    }
    suspend fun userbotVerify(code: String, password: String): Pair<String, String> {
        val d = post("/api/userbot/verify", "code" to code, "password" to password)
        // The step defaults to "done" when the server sends none.
        return d.optString("step", "done") to d.optString("message", "")
    }
    suspend fun userbotAction(name: String): String = post("/api/userbot/$name").optString("message", "")
}

data class BotStatus(val connected: Boolean, val uptimeS: Long)

/** A missing key or JSON null reads as "" (optString would give "null"). */
fun JSONObject.str(key: String): String = if (isNull(key)) "" else optString(key)
/**
 * Returns null both for an absent key and for JSON null, letting callers tell "no value" apart
 * from an empty string.
 */
fun JSONObject.strOrNull(key: String): String? = if (isNull(key)) null else optString(key)
/**
 * Entries that are not JSON objects are skipped, so the result may be shorter than the array.
 */
fun JSONArray.objs(): List<JSONObject> = (0 until length()).mapNotNull { optJSONObject(it) }

/** Shows a value with Persian digits. */
fun Any?.fa(): String = toString().map { if (it in '0'..'9') '۰' + (it - '0') else it }.joinToString("")

/** A time in seconds (a number, or a string of one) or an ISO text, as yyyy/MM/dd HH:mm in Persian digits. */
fun fmtTime(t: Any?): String {
    // Numeric strings count as seconds too: "90" is read as 90.0.
    val secs = (t as? Number)?.toDouble() ?: (t as? String)?.toDoubleOrNull()
    // Locale.US keeps ASCII digits so fa can convert them. Seconds are scaled to milliseconds (1.5
    // becomes 1500), and the format uses the device's default time zone.
    if (secs != null) return SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(Date((secs * 1000).toLong())).fa()
    // Other text is treated as ISO: 'T' becomes a space and '-' becomes '/'. Cutting at 16
    // characters leaves date, hour and minute and drops seconds and zone.
    return if (t == null || t == JSONObject.NULL || t.toString().isBlank()) "—"
        else t.toString().replace('T', ' ').replace('-', '/').take(16).fa()
}
