/*
 * Walks the mine tab's userbot flow: the three login steps, resuming an unfinished login, and the
 * running, stopping and deleting of the status card. The screen reloads GET /api/userbot after
 * each action, so each test stubs the next state with state() before the click that leads to it.
 */
package ir.belladex.app

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 7: the mine tab's userbot login, run, stop and delete. */
class MineTest : AppTest() {
    /**
     * Builds the GET /api/userbot reply. The defaults describe no account, stopped, and no login
     * in progress.
     */
    private fun state(exists: Boolean = false, alive: Boolean = false, status: String = "stopped", pending: Boolean = false,
                      password: Boolean = false) = fake.json("GET /api/userbot", """{"enabled":true,"exists":$exists,
        "status":"$status","alive":$alive,"phone":"09121234567","account_name":"Sara","last_error":"","restarts":2,
        "log":["started","joined","replied","stopped","started"],"pending_login":$pending,"need_password":$password}""")

    /** Fails while the card holding [upper] overlaps the one below it that holds [lower]. */
    private fun assertAbove(upper: String, lower: String) = assertTrue(
        rule.onNodeWithText(upper).getUnclippedBoundsInRoot().bottom < rule.onNodeWithText(lower).getUnclippedBoundsInRoot().top)

    private fun openMine(vararg step: String) {
        fake.launch()
        click("اکانت من")
        for (s in step) rule.waitText(s)
    }

    @Test fun loginInThreeStepsThenRunAndDelete() {
        state()
        fake.json("POST /api/userbot/request-code", """{"step":"code","message":"کد آمد"}""")
        fake.json("POST /api/userbot/verify", """{"step":"password","message":"رمز لازم است"}""")
        for (a in listOf("start", "stop", "delete")) fake.json("POST /api/userbot/$a", """{"message":"انجام شد: $a"}""")
        // The saved phone prefills the field, and the request body is expected to carry it.
        Store(ctx).phone = "09121234567"
        openMine("قدم ۱ از ۳")
        assertAbove("اکانت شخصی", "قدم ۱ از ۳")
        // Sending the code stays disabled until the consent toggle is switched on.
        rule.onNodeWithText("ارسال کد").assertIsNotEnabled()
        rule.onNode(isToggleable()).performClick()
        click("ارسال کد")
        assertEquals("""{"phone":"09121234567","consent":true}""", waitRequest("POST /api/userbot/request-code"))
        rule.waitText("کد آمد")
        // The code is typed in Persian digits and is expected to be sent as ASCII, with an empty
        // password.
        field("کد ورود").performTextInput("۱۲۳۴۵")
        click("تأیید کد")
        assertEquals("""{"code":"12345","password":""}""", waitRequest("POST /api/userbot/verify"))
        rule.waitText("رمز لازم است")
        // Verify and state are re-stubbed before the password step, so a finished login reloads
        // into the status card.
        fake.json("POST /api/userbot/verify", """{"step":"done","message":"وصل شد"}""")
        state(exists = true)
        field("رمز دومرحله‌ای").performTextInput("rose")
        click("ورود")
        rule.waitText("لاگ ربات")
        rule.onNodeWithText("متوقف").assertExists()
        // The running state is stubbed before clicking run, so the reload after start shows it.
        state(exists = true, alive = true, status = "running")
        click("اجرا")
        waitRequest("POST /api/userbot/start")
        rule.waitText("در حال اجرا")
        assertAbove("حذف کامل اکانت", "لاگ ربات")
        state(exists = true)
        click("توقف")
        waitRequest("POST /api/userbot/stop")
        rule.waitText("متوقف")
        // The first click opens a confirmation and the second sends delete. With no account
        // stubbed, the flow returns to step 1.
        click("حذف کامل اکانت")
        state()
        click("حذف کامل")
        waitRequest("POST /api/userbot/delete")
        rule.waitText("قدم ۱ از ۳")
    }

    /**
     * pending_login together with need_password is expected to open directly at step 3 with the
     * password field.
     */
    @Test fun anUnfinishedLoginResumesAtItsStep() {
        state(pending = true, password = true)
        openMine("قدم ۳ از ۳", "رمز دومرحله‌ای")
    }

    /**
     * Without need_password, a pending login opens at step 2. A verify answering done then reloads
     * into the status card, where status error is shown.
     */
    @Test fun aCodeStepThatNeedsNoPasswordReloadsIntoTheStatusCard() {
        state(pending = true)
        fake.json("POST /api/userbot/verify", """{"step":"done","message":"وصل شد"}""")
        openMine("قدم ۲ از ۳")
        state(exists = true, status = "error")
        field("کد ورود").performTextInput("5555")
        rule.onNodeWithText("تأیید کد").assertIsEnabled().performClick()
        rule.waitText("لاگ ربات")
        rule.onNodeWithText("خطا").assertExists()
    }
}
