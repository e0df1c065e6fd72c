/*
 * Drives the main screen's home, groups and notifications tabs through MainActivity against
 * stubbed routes. Each test registers its responses before fake.launch. It then waits for text,
 * clicks, and asserts on the request bodies the server recorded or on values kept in Store and
 * App.
 */
package ir.belladex.app

import android.os.Looper
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowToast
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Jobs 3 to 6: the main screen's tabs (home, groups, notifications). */
class MainScreenTest : AppTest() {
    /**
     * Stubs every route the home tab reads, plus empty successes for the session and logout
     * actions it triggers.
     */
    private fun serveHome() {
        fake.json("GET /api/overview", """{"user":{"user_id":7,"name":"Ali","username":"ali","phone":"0912","status":"فعال",
            "login_count":3},"stats":{"groups":5,"active_groups":4,"disabled_groups":1,"learned_words":12},
            "activity":[{"ts":1700000000,"text":"ورود به پنل","ip":"1.2.3.4"}]}""")
        // Only s2 is not the current session, which is why revoking later sends s2's id.
        fake.json("GET /api/sessions", """{"items":[{"id":"s1","last_seen":1700000000,"ua":"Phone A","current":true},
            {"id":"s2","last_seen":1700000000,"ua":"Laptop B","current":false}]}""")
        fake.json("GET /api/public/content", """{"content":{"announcement":"خبر تازه","bot_link":"https://example.org/bot"}}""")
        // 7260 seconds is 2 hours (7200) and 60 seconds, shown as "2 hours and 1 minute" in
        // Persian digits.
        fake.json("GET /api/bot", """{"bot":{"connected":true,"uptime_s":7260}}""")
        for (r in listOf("POST /api/sessions/revoke", "POST /api/sessions/revoke-others", "POST /api/auth/logout")) fake.json(r, "{}")
    }

    /**
     * A regular user sees the mine tab but no admin label. The first activity is closed before
     * relaunching with is_admin true, so the second wait sees only the admin's screen.
     */
    @Test fun adminTabShowsOnlyForAnAdmin() {
        val user = fake.launch()
        rule.waitText("اکانت من")
        assertTrue(rule.onAllNodesWithText("مدیریت").fetchSemanticsNodes().isEmpty())
        user.close()
        fake.launch(me = """{"user_id":1,"name":"Boss","is_admin":true}""")
        rule.waitText("مدیریت")
    }

    @Test fun homeShowsProfileAndActsOnSessionsThemeAndLogout() {
        serveHome()
        fake.launch()
        rule.waitText("Laptop B")
        // learned_words 12 is rendered in Persian digits.
        rule.onNodeWithText("۱۲").assertExists()
        for (t in listOf("Ali", "خبر تازه", "متصل", "۲ ساعت و ۱ دقیقه", "ورود به پنل", "این دستگاه")) rule.waitText(t)
        // Clicking the revoke label is expected to revoke s2, the only non-current session.
        click("لغو")
        assertEquals("""{"id":"s2"}""", waitRequest("POST /api/sessions/revoke"))
        click("خروج از همه‌ی دستگاه‌های دیگر")
        waitRequest("POST /api/sessions/revoke-others")
        // The dark theme choice is expected to set mode 2 both in memory and in the saved
        // settings.
        click("تیره")
        assertEquals(2, App.themeMode)
        assertEquals(2, Store(ctx).themeMode)
        // Signing out returns to the sign-in screen and leaves the stored cookie list empty.
        click("خروج از حساب")
        rule.waitText("ورود به حساب")
        assertEquals("[]", Store(ctx).cookies)
    }

    @Test fun groupsSwitchTheBotAndManageLearnedReplies() {
        fake.json("GET /api/groups", """{"groups":[{"gid":11,"title":"G1","plan":"طلایی","bot_active":true,"bot_level":"",
            "bot_left":false,"active_locks":["لینک"],"learned":1,"is_owner":true}]}""")
        fake.json("GET /api/groups/11/learn", """{"items":[{"id":1,"trigger":"سلام","reply":"درود","mode":"exact"}]}""")
        // The toggle is refused with 403 so the test can check that the server's message reaches
        // the user.
        fake.json("POST /api/groups/11/bot", """{"error":"admin_disabled","message":"مالک ربات خاموشش کرده"}""", 403)
        for (r in listOf("POST /api/groups/11/learn", "POST /api/groups/11/learn/1/mode", "DELETE /api/groups/11/learn/1")) fake.json(r, "{}")
        fake.launch()
        click("گروه‌ها")
        rule.waitText("G1")
        // bot_active is true, so toggling is expected to send on:false.
        rule.onNode(isToggleable()).performClick()
        assertEquals("""{"on":false}""", waitRequest("POST /api/groups/11/bot"))
        // Idling the main looper lets the posted toast appear before its text is read.
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast() == "مالک ربات خاموشش کرده" }
        click("آموزش‌ها")
        rule.waitText("درود")
        // The add button stays disabled until trigger and reply are filled.
        rule.onNodeWithText("افزودن پاسخ").assertIsNotEnabled()
        field("کلمه").performTextInput("خداحافظ")
        field("پاسخ").performTextInput("بدرود")
        click("شامل")
        click("افزودن پاسخ")
        assertEquals("""{"trigger":"خداحافظ","reply":"بدرود","mode":"contains"}""", waitRequest("POST /api/groups/11/learn"))
        // Tapping the exact-mode label of the stored item, whose mode is exact, is expected to
        // switch it to contains.
        click("دقیق")
        assertEquals("""{"mode":"contains"}""", waitRequest("POST /api/groups/11/learn/1/mode"))
        rule.onNodeWithContentDescription("حذف").performClick()
        waitRequest("DELETE /api/groups/11/learn/1")
    }

    /**
     * With seenNoteId 3, only note 5 is newer, so the badge shows one. Opening the tab is expected
     * to store 5 as seen and clear the badge.
     */
    @Test fun notificationsBadgeCountsUnseenNotesUntilTheTabOpens() {
        fake.json("GET /api/notifications", """{"items":[{"id":5,"title":"N5","body":"b5","kind":"warning"},
            {"id":3,"title":"N3","body":"b3","kind":"info"}]}""")
        Store(ctx).seenNoteId = 3
        fake.launch()
        // The unmerged tree is searched because the badge text is merged into its tab.
        val badge = { rule.onAllNodesWithText("۱", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        rule.waitUntil(10_000, badge)
        click("اعلان‌ها")
        rule.waitText("N5")
        rule.onNodeWithText("هشدار").assertExists()
        rule.onNodeWithText("اطلاعیه").assertExists()
        rule.waitUntil(10_000) { Store(ctx).seenNoteId == 5 }
        rule.waitUntil(10_000) { !badge() }
    }
}
