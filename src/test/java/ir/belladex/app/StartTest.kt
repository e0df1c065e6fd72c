/*
 * Checks the first screen at startup: sign-in when no server is saved, and a boot error whose
 * retry reaches home.
 */
package ir.belladex.app

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Test

class StartTest : AppTest() {
    @Test fun noSavedServerOpensSignIn() {
        fake.start()
        rule.waitText("ورود به حساب")
        rule.onNodeWithText("آدرس سایت BellaDex").assertExists()
    }

    @Test fun bootErrorShowsRetryThatReachesMainScreen() {
        Store(ctx).baseUrl = fake.url
        fake.json("GET /api/me", """{"error":"down","message":"سرور در دسترس نیست"}""", 503)
        fake.start()
        rule.waitText("سرور در دسترس نیست")
        // The success reply is stubbed before retrying, so the second boot request succeeds.
        fake.json("GET /api/me", """{"user_id":7,"name":"Ali","is_admin":false}""")
        rule.onNodeWithText("تلاش دوباره").performClick()
        rule.waitText("خانه")
    }
}
