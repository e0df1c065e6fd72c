package ir.belladex.app

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 8: the admin tab's nine sections. */
class AdminTest : AppTest() {
    private fun openAdmin(section: String) {
        fake.launch(me = """{"user_id":1,"name":"Boss","is_admin":true}""")
        click("مدیریت")
        rule.waitText("آمار")
        section(section)
    }

    private fun section(name: String) = rule.onAllNodesWithText(name)[0].performScrollTo().performClick()

    private fun gone(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

    @Test fun statsShowAsTiles() {
        fake.json("GET /api/admin/stats", """{"web_users":42,"blocked":3,"errors":9,"bot":{"connected":false}}""")
        openAdmin("آمار")
        rule.waitText("۴۲")
        for (t in listOf("کاربران وب", "۳", "۹", "قطع")) rule.onNodeWithText(t).assertExists()
    }

    @Test fun accessScanFiltersSearchesRechecksAndReloadsWhileRunning() {
        val calls = AtomicInteger()
        fake.routes["GET /api/admin/access"] = {
            val running = calls.incrementAndGet() <= 2
            MockResponse().setBody("""{"scan":{"running":$running,"done":1,"total":3},"summary":{"ok":1,"limited":1,"member":1},
                "labels":{"ok":"سالم","limited":"ناقص","member":"فقط عضو"},"items":[
                {"gid":101,"title":"Alpha","status":"ok","label":"سالم"},
                {"gid":102,"title":"Beta","status":"limited","label":"ناقص","missing":["سنجاق"]},
                {"gid":103,"title":"Gamma","status":"member","label":"فقط عضو"}]}""")
        }
        fake.json("POST /api/admin/access/scan", "{}")
        openAdmin("دسترسی ربات")
        rule.waitText("در حال بررسی: ۱ از ۳")
        rule.onNodeWithText("بررسی همه‌ی گروه‌ها").assertIsNotEnabled()
        assertTrue(gone("Alpha"))
        rule.onNodeWithText("کم‌دسترسی: سنجاق").assertExists()
        rule.waitUntil(12_000) { calls.get() >= 3 && gone("در حال بررسی: ۱ از ۳") }
        click("بررسی همه‌ی گروه‌ها")
        assertEquals("{}", waitRequest("POST /api/admin/access/scan"))
        rule.onNode(hasSetTextAction()).performTextInput("gam")
        rule.waitText("Gamma")
        assertTrue(gone("Beta"))
        rule.onNode(hasSetTextAction()).performTextClearance()
        click("سالم")
        rule.waitText("Alpha")
        assertTrue(gone("Beta"))
        click("بازبررسی دسترسی")
        rule.waitUntil(10_000) { bodies("POST /api/admin/access/scan").size == 2 }
        assertEquals("""{"gid":101}""", bodies("POST /api/admin/access/scan").last())
    }

    @Test fun usersAreSearchedBlockedWithAReasonAndUnblocked() {
        fake.json("GET /api/admin/users", """{"items":[{"user_id":5,"first_name":"Reza","phone":"0912","blocked":false},
            {"user_id":6,"first_name":"Bad","blocked":true,"blocked_reason":"spam"}]}""")
        for (u in listOf(5, 6)) fake.json("POST /api/admin/users/$u/block", "{}")
        openAdmin("کاربران")
        rule.waitText("Reza")
        rule.onNodeWithText("spam").assertExists()
        click("مسدود کردن کاربر")
        field("دلیل").performTextInput("flood")
        click("مسدود کن")
        assertEquals("""{"block":true,"reason":"flood"}""", waitRequest("POST /api/admin/users/5/block"))
        click("آزاد کردن کاربر")
        click("آزاد کن")
        assertEquals("""{"block":false,"reason":""}""", waitRequest("POST /api/admin/users/6/block"))
        rule.onNode(hasSetTextAction()).performTextInput("rez ")
        rule.waitUntil(10_000) { fake.seen.any { it.request.path == "/api/admin/users?q=rez" } }
    }

    @Test fun groupsTurnTheBotOffAfterAConfirm() {
        fake.json("GET /api/admin/groups", """{"items":[{"gid":5,"title":"GA","active":true,"username":"ga"},
            {"gid":6,"title":"GB","active":false}]}""")
        fake.json("POST /api/admin/groups/5", "{}")
        openAdmin("گروه‌ها")
        rule.waitText("@ga")
        rule.onAllNodes(isToggleable())[0].performClick()
        click("غیرفعال کن")
        assertEquals("""{"action":"disable"}""", waitRequest("POST /api/admin/groups/5"))
        field("جست‌وجوی گروه").performTextInput("GB")
        rule.waitUntil(10_000) { gone("GA") }
    }

    @Test fun loginLogActivityAndErrorsShowTheirEntries() {
        fake.json("GET /api/admin/login-log", """{"items":[{"event":"verify_fail","phone_number":"0912","ip":"1.1.1.1"}]}""")
        fake.json("GET /api/admin/activity", """{"items":[{"action":"خاموش کردن ربات","actor":"Boss","target":"GA","group":5}]}""")
        fake.json("GET /api/admin/errors", """{"items":[{"key":"bad_code","count":3,"sample":"POST /api/auth/verify"}]}""")
        openAdmin("گزارش ورود")
        rule.waitText("کد اشتباه — 0912")
        section("فعالیت‌ها")
        rule.waitText("خاموش کردن ربات")
        for (t in listOf("Boss", "GA", "۵")) rule.onNodeWithText(t).assertExists()
        section("خطاها")
        rule.waitText("تکرار: 3", )
    }

    @Test fun notesAreAddedHiddenAndDeletedAfterAConfirm() {
        fake.json("GET /api/admin/notifications", """{"items":[{"id":1,"title":"T1","body":"B1","kind":"info","active":true}]}""")
        for (r in listOf("POST /api/admin/notifications", "POST /api/admin/notifications/1")) fake.json(r, "{}")
        openAdmin("اعلان‌ها")
        rule.waitText("T1")
        rule.onNodeWithText("ثبت اعلان").assertIsNotEnabled()
        field("عنوان").performTextInput("T2")
        field("متن").performTextInput("B2")
        click("هشدار")
        click("ثبت اعلان")
        assertEquals("""{"title":"T2","body":"B2","kind":"warning"}""", waitRequest("POST /api/admin/notifications"))
        click("پنهان کردن")
        assertEquals("""{"active":false}""", waitRequest("POST /api/admin/notifications/1"))
        rule.onNode(hasClickAction() and SemanticsMatcher("no text") { SemanticsProperties.Text !in it.config }).performClick()
        click("حذف")
        rule.waitUntil(10_000) { bodies("POST /api/admin/notifications/1").last() == """{"delete":true}""" }
    }

    @Test fun contentIsEditedAndSaved() {
        fake.json("GET /api/admin/settings", """{"hero_title":"H","hero_sub":"S","announcement":"A"}""")
        fake.json("POST /api/admin/settings", "{}")
        openAdmin("محتوا")
        rule.waitText("اطلاعیه")
        field("اطلاعیه").performTextClearance()
        field("اطلاعیه").performTextInput("A2")
        click("ذخیره")
        assertEquals("""{"hero_title":"H","hero_sub":"S","announcement":"A2"}""", waitRequest("POST /api/admin/settings"))
    }
}
