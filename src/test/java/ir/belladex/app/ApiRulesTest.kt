/*
 * Checks the rules of Api, Store and PersistentCookieJar without any UI. Each test stubs
 * FakeServer routes and runs api calls inside runBlocking. It then inspects the thrown
 * ApiException, the requests the server recorded, or what Store kept.
 */
package ir.belladex.app

import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ApiRulesTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own server. The api shares
     * this store, which is where the CSRF token and cookies are read back from.
     */
    private val fake = FakeServer()
    private val store = Store(ctx)
    private val api = Api(store)

    @After fun stop() = fake.server.shutdown()

    /**
     * Returns the exception the block throws. The throw after fail only gives the function a
     * result type, since reaching it means nothing was thrown.
     */
    private fun refused(block: suspend () -> Unit): ApiException {
        try { runBlocking { block() } } catch (e: ApiException) { return e }
        fail("no ApiException"); throw AssertionError()
    }

    @Test fun callTurnsEachFailureIntoItsKeyAndPersianMessage() {
        // No server is set yet, so the call is refused before any request.
        assertEquals("no_server", refused { api.me() }.code)
        api.server = "http://bad host"
        assertEquals("bad_url", refused { api.me() }.code)
        api.server = fake.url
        // A non-JSON error body falls back to a code built from the status, here http_502, and a
        // message that carries the status in Persian digits.
        fake.json("GET /api/me", "<html>gateway</html>", 502)
        refused { api.me() }.let {
            assertEquals("http_502", it.code); assertEquals(502, it.status)
            assertEquals("خطا در ارتباط با سرور (۵۰۲)", it.message)
        }
        fake.json("GET /api/me", """{"error":"blocked","message":"مسدودی"}""", 403)
        refused { api.me() }.let { assertEquals("blocked", it.code); assertEquals("مسدودی", it.message) }
        // An empty message is replaced by the status-based one, and the missing error field leaves
        // the code empty.
        fake.json("GET /api/me", """{"message":""}""", 500)
        refused { api.me() }.let { assertEquals("", it.code); assertEquals("خطا در ارتباط با سرور (۵۰۰)", it.message) }
        // A 200 whose body is not JSON counts as bad_server rather than an HTTP error.
        fake.json("GET /api/me", "<html>hello</html>")
        assertEquals("bad_server", refused { api.me() }.code)
        fake.server.shutdown()
        assertEquals("network", refused { api.me() }.code)
    }

    @Test fun csrfTokenGoesWithNonGetRequestsOnlyAndOnlyToItsServer() {
        api.server = fake.url
        fake.json("POST /api/auth/verify", """{"csrf":"t1"}""")
        fake.json("POST /api/groups/5/bot", "{}")
        fake.json("GET /api/groups", """{"groups":[]}""")
        runBlocking { api.verify("0912", "123456"); api.setBot(5, false); api.groups() }
        // The token from verify's body is sent only with the POST and not with the GET.
        assertEquals("t1", fake.seen.first { it.route == "POST /api/groups/5/bot" }.request.getHeader("X-CSRF-Token"))
        assertNull(fake.seen.first { it.route == "GET /api/groups" }.request.getHeader("X-CSRF-Token"))
        // Changing the server empties the stored token, so it is never sent to another host.
        api.server = fake.url + "/other"
        assertEquals("", store.csrf)
    }

    @Test fun cookieJarKeepsTheSessionAcrossRestartsAndDropsItWhenExpiredOrCleared() {
        store.baseUrl = "http://h.test"
        val url = "http://h.test/api/me".toHttpUrl()
        // Each new jar reads what the previous one saved through the store, as after an app
        // restart; Max-Age=0 removes the cookie and clear() empties the jar.
        PersistentCookieJar(store).saveFromResponse(url, listOf(Cookie.parse(url, "sid=1; Path=/; Max-Age=60")!!))
        val again = PersistentCookieJar(store)
        assertEquals("1", again.loadForRequest(url).single().value)
        again.saveFromResponse(url, listOf(Cookie.parse(url, "sid=; Path=/; Max-Age=0")!!))
        assertTrue(PersistentCookieJar(store).loadForRequest(url).isEmpty())
        again.saveFromResponse(url, listOf(Cookie.parse(url, "sid=2; Path=/; Max-Age=60")!!))
        again.clear()
        assertTrue(PersistentCookieJar(store).loadForRequest(url).isEmpty())
    }

    @Test fun logoutForgetsTheSessionEvenWhenTheServerFails() {
        api.server = fake.url
        fake.routes["POST /api/auth/verify"] = { MockResponse().setBody("""{"csrf":"t"}""").addHeader("Set-Cookie", "sid=9; Path=/") }
        fake.json("POST /api/auth/logout", "{}", 500)
        // The test expects logout to throw nothing on the 500 and still empty csrf and cookies.
        runBlocking { api.verify("0912", "1"); api.logout() }
        assertEquals("", store.csrf)
        assertEquals("[]", store.cookies)
    }
}
