/*
 * Covers signing in by code: local checks on the address and phone, the request-code cooldown,
 * verification that succeeds only for one code, and a session that outlives an activity restart
 * through the saved cookie.
 */
package ir.belladex.app

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SignInTest : AppTest() {
    @Test fun signInByCodeAndSessionSurvivesRestart() {
        fake.json("POST /api/auth/request-code", """{"message":"کد فرستاده شد","cooldown":30}""")
        // Only a body carrying code 123456 gets the session cookie and CSRF token; any other code
        // gets a 400 whose message the screen must show.
        fake.routes["POST /api/auth/verify"] = { r ->
            if (r.body.contains("\"code\":\"123456\""))
                MockResponse().setBody("""{"ok":true,"csrf":"tok1"}""").addHeader("Set-Cookie", "sid=abc; Path=/; Max-Age=3600")
            else MockResponse().setResponseCode(400).setBody("""{"error":"bad_code","message":"کد درست نیست"}""")
        }
        fake.json("GET /api/me", """{"user_id":7,"name":"Ali","is_admin":false}""")
        val first = fake.start()
        rule.waitText("ورود به حساب")
        // An unparseable address is rejected on screen.
        field("آدرس سایت").performTextInput("not an address")
        field("شماره‌ی موبایل").performTextInput("۰۹۱۲۱۲۳۴۵۶۷")
        rule.onNodeWithText("ارسال کد").performClick()
        rule.waitText("آدرس سایت معتبر نیست.")
        field("آدرس سایت").performTextClearance()
        field("آدرس سایت").performTextInput(fake.url)
        // A plain http address triggers a warning about not using HTTPS.
        rule.onNodeWithText("بدون HTTPS", substring = true).assertExists()

        rule.onNodeWithText("ارسال کد").performClick()
        rule.waitText("کد فرستاده شد")
        // The cooldown of 30 is expected to appear in the resend label.
        rule.onNodeWithText("ارسال مجدد (30)").assertExists()
        // The phone typed in Persian digits is expected to reach the server in ASCII digits.
        assertEquals("""{"phone":"09121234567"}""", fake.bodies("POST /api/auth/request-code").single())
        // No button is clicked: typing six digits alone is expected to submit the code.
        field("کد تأیید").performTextInput("111111")
        rule.waitText("کد درست نیست")
        // Text with a prefix and a dash is expected to yield the accepted code.
        field("کد تأیید").performTextInput("کد: ۱۲۳-۴۵۶")
        rule.waitText("خانه")
        assertEquals("tok1", Store(ctx).csrf)
        first.close()

        // Clearing the log makes the first GET /api/me found below the one from the restart.
        fake.seen.clear()
        fake.start()
        rule.waitText("خانه")
        assertTrue(fake.seen.first { it.route == "GET /api/me" }.request.getHeader("Cookie")!!.contains("sid=abc"))
    }

    /**
     * A phone of nine digits is refused on screen, and no request-code request is recorded.
     */
    @Test fun shortPhoneIsRefusedWithoutARequest() {
        fake.launch(me = null)
        rule.waitText("ارسال کد")
        field("شماره‌ی موبایل").performTextInput("912345678")
        rule.onNodeWithText("ارسال کد").performClick()
        rule.waitText("شماره‌ی موبایل را کامل وارد کن")
        assertTrue(fake.bodies("POST /api/auth/request-code").isEmpty())
    }
}
