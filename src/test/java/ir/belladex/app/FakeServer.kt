package ir.belladex.app

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith

/** The web server played by okhttp's MockWebServer: answers by "METHOD /path" and keeps every request. */
class FakeServer {
    val server = MockWebServer()
    val routes = ConcurrentHashMap<String, (Seen) -> MockResponse>()
    val seen = CopyOnWriteArrayList<Seen>()
    val started = CopyOnWriteArrayList<ActivityScenario<MainActivity>>()

    /** A request as received: "METHOD /path" (no query), its body and the request itself. */
    class Seen(val route: String, val body: String, val request: RecordedRequest)

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val got = Seen("${request.method} ${request.path!!.substringBefore('?')}", request.body.readUtf8(), request)
                seen += got
                return routes[got.route]?.invoke(got) ?: MockResponse().setResponseCode(404).setBody("""{"error":"not_found","message":"یافت نشد"}""")
            }
        }
        server.start()
    }

    val url: String get() = server.url("/").toString().trimEnd('/')

    fun json(route: String, body: String, code: Int = 200) {
        routes[route] = { MockResponse().setResponseCode(code).setBody(body) }
    }

    /** Starts MainActivity; every activity started is closed after the test, so none outlives it. */
    fun start(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { started += it }

    fun bodies(route: String) = seen.filter { it.route == route }.map { it.body }
}

val ctx: Context get() = ApplicationProvider.getApplicationContext()

/** Saves the fake server as the app's address (and a session cookie when signed in), then starts MainActivity. */
fun FakeServer.launch(me: String? = """{"user_id":7,"name":"Ali","phone":"09120000001","is_admin":false,"csrf":"tok"}"""): ActivityScenario<MainActivity> {
    Store(ctx).baseUrl = url
    if (me != null) json("GET /api/me", me) else json("GET /api/me", """{"error":"auth","message":"وارد نشده‌ای"}""", 401)
    return start()
}

fun ComposeTestRule.waitText(text: String, timeout: Long = 10_000) =
    waitUntil(timeout) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

/** A Robolectric test of the app as started by MainActivity, against a FakeServer. */
@RunWith(AndroidJUnit4::class)
abstract class AppTest {
    @get:Rule val rule = createEmptyComposeRule()
    val fake = FakeServer()

    @After fun stop() {
        fake.started.forEach { runCatching { it.close() } }
        fake.server.shutdown()
    }

    fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label, substring = true))

    /** Clicks the last node with this exact text (a tab's label comes after same-named content). */
    fun click(text: String) {
        rule.waitText(text)
        rule.onAllNodesWithText(text).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        rule.waitForIdle()
    }

    fun bodies(route: String) = fake.bodies(route)

    fun waitRequest(route: String): String {
        rule.waitUntil(10_000) { bodies(route).isNotEmpty() }
        return bodies(route).last()
    }
}
