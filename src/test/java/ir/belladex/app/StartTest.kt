package ir.belladex.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StartTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val fake = FakeServer()

    @After fun stop() = fake.server.shutdown()

    @Test fun noSavedServerOpensSignIn() {
        ActivityScenario.launch(MainActivity::class.java)
        rule.waitText("ورود به حساب")
        rule.onNodeWithText("آدرس سایت BellaDex").assertExists()
    }

    @Test fun bootErrorShowsRetryThatReachesMainScreen() {
        fake.launch()
        fake.json("GET /api/me", """{"error":"down","message":"سرور در دسترس نیست"}""", 503)
        rule.waitText("سرور در دسترس نیست")
        fake.json("GET /api/me", """{"user_id":7,"name":"Ali","is_admin":false}""")
        rule.onNodeWithText("تلاش دوباره").performClick()
        rule.waitText("خانه")
    }
}
