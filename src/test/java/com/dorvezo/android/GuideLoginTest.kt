/*
 * Drives the first-run guide and the login screen through their real views against the local test
 * server, checking page moves, toasts, started activities and what the server receives. Requests
 * are matched by their a parameter and read by parameter name. The request count is taken just
 * before the final tap, so only later requests are searched. Logins use fresh numbers from
 * newPhone, so each test acts as a new user.
 */
package com.dorvezo.android

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.dorvezo.android.event.LoginEvent
import com.dorvezo.android.logic.network.ServiceCreator
import com.dorvezo.android.logic.network.api.MainPageService
import com.dorvezo.android.ui.MainActivity
import com.dorvezo.android.ui.guide.GuidePageActivity
import com.dorvezo.android.ui.login.LoginActivity
import com.dorvezo.android.ui.setting.agreement.UserAgreementActivity
import com.dorvezo.android.ui.setting.privacy.PrivacyActivity
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class GuideLoginTest : AppTest() {

    @Test
    fun launcherOpensTheGuideOnItsFirstPage() {
        val guide = launch()
        assertTrue(guide is GuidePageActivity)
        assertEquals(0, guide.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager).currentItem)
    }

    @Test
    fun problemTagsAreSubmittedAndMainOpens() {
        val guide = launch()
        val pager = guide.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager)
        guide.findViewById<View>(R.id.first_question_next).performClick()
        // Without an answer the Next tap yields a toast, and the pager moves only after
        // line_one_00 is picked.
        assertEquals("请回答问题", lastToast())
        guide.findViewById<View>(R.id.line_one_00).performClick()
        guide.findViewById<View>(R.id.first_question_next).performClick()
        assertEquals(1, pager.currentItem)
        guide.findViewById<View>(R.id.line_one_20).performClick()
        guide.findViewById<View>(R.id.second_next).performClick()
        assertEquals(2, pager.currentItem)
        guide.findViewById<View>(R.id.final_next).performClick()
        assertEquals("请至少选择一项", lastToast())
        val tags = guide.findViewById<ViewGroup>(R.id.final_questions)
        for (i in 0 until tags.childCount) {
            val tag = tags.getChildAt(i)
            // Tags are picked by their shown text rather than by id, so renaming either tag leaves
            // this loop clicking nothing.
            if (tag is TextView && (tag.text == "缺牙" || tag.text == "坏牙")) tag.performClick()
        }
        val before = server.requests().size
        guide.findViewById<View>(R.id.final_next).performClick()
        // follow starts the activity that the final tap asked for; the request is sent
        // asynchronously, hence the wait before it is read.
        assertTrue(follow(guide) is MainActivity)
        waitUntil("set_select") { server.requests().drop(before).any { it["a"] == "set_select" } }
        val sent = server.requests().drop(before).first { it["a"] == "set_select" }
        assertEquals("1", sent["has_seeing_doctor"])
        assertEquals("1,5", sent["select_ids"])
    }

    @Test
    fun noOnFirstPageLeadsThroughInterestTagsToMain() {
        val guide = launch()
        val pager = guide.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager)
        guide.findViewById<View>(R.id.line_one_02).performClick()
        guide.findViewById<View>(R.id.first_question_next).performClick()
        // Answering line_one_02 skips pages 1 to 3: the pager goes from 0 to 4, then to 3 after
        // the other-people page.
        assertEquals(4, pager.currentItem)
        guide.findViewById<View>(R.id.line_two_02).performClick()
        guide.findViewById<View>(R.id.other_people_next).performClick()
        assertEquals(3, pager.currentItem)
        guide.findViewById<View>(R.id.guide_interest_1).performClick()
        val before = server.requests().size
        guide.findViewById<View>(R.id.interest_next).performClick()
        assertTrue(follow(guide) is MainActivity)
        waitUntil("set_select") { server.requests().drop(before).any { it["a"] == "set_select" } }
        val sent = server.requests().drop(before).first { it["a"] == "set_select" }
        // Comparing with the view's own text keeps the check independent of the wording in the
        // layout.
        assertEquals(guide.findViewById<TextView>(R.id.guide_interest_1).text.toString().trim(), sent["select_ids"])
    }

    /**
     * Opens the login screen with the tag extra that the login hands back in its LoginEvent, as
     * the event test checks.
     */
    private fun loginScreen(tag: String? = "") = start(LoginActivity::class.java,
        Intent(ApplicationProvider.getApplicationContext(), LoginActivity::class.java).putExtra("tag", tag))

    @Test
    fun loginAsksForAgreementAndAnElevenDigitPhone() {
        val login = loginScreen()
        login.findViewById<EditText>(R.id.et_phone).setText(newPhone())
        login.findViewById<EditText>(R.id.et_code).setText("1234")
        login.findViewById<View>(R.id.btn_login).performClick()
        // The agreement box is still unchecked, so login is refused with a toast even with an
        // eleven-digit phone and a code.
        assertEquals("请阅读并同意用户协议", lastToast())
        // 1391234567 has ten digits, one short of what newPhone produces (139 plus eight), so the
        // code request is refused.
        login.findViewById<EditText>(R.id.et_phone).setText("1391234567")
        login.findViewById<View>(R.id.tv_request_code).performClick()
        assertEquals("请输入正确手机号", lastToast())
    }

    @Test
    fun wrongCodeIsRefusedAndIssuedCodeLogsIn() {
        val events = ArrayList<LoginEvent>()
        // Collects every LoginEvent posted during the test; the finally block unregisters it so it
        // does not outlive the test on the default bus.
        val subscriber = object {
            @Subscribe
            fun on(event: LoginEvent) { events.add(event) }
        }
        EventBus.getDefault().register(subscriber)
        try {
            val phone = newPhone()
            val login = loginScreen("treat_record")
            val button = login.findViewById<TextView>(R.id.tv_request_code)
            login.findViewById<EditText>(R.id.et_phone).setText(phone)
            button.performClick()
            // The code request disables the button while it counts down; its text must be a number
            // followed by the countdown suffix.
            waitUntil("countdown") { !button.isEnabled }
            assertTrue(button.text.toString(), button.text.matches(Regex("\\d+秒后重试")))
            val code = server.lastSmsCode(phone)!!
            login.findViewById<CheckBox>(R.id.privacy_check).isChecked = true
            // Prefixing 0 makes a code that differs from the issued one, so the server refuses it
            // and the screen must stay open and logged out.
            login.findViewById<EditText>(R.id.et_code).setText("0$code")
            login.findViewById<View>(R.id.btn_login).performClick()
            waitUntil("refusal") { lastToast() == "验证码错误" }
            assertFalse(DorvezoApplication.isLogin || login.isFinishing)
            login.findViewById<EditText>(R.id.et_code).setText(code)
            login.findViewById<View>(R.id.btn_login).performClick()
            waitUntil("login") { DorvezoApplication.isLogin }
            // Exactly one event arrives, carrying the tag passed to the screen, and the screen
            // closes itself.
            assertEquals(listOf("treat_record"), events.map { it.tag })
            assertTrue(login.isFinishing)
            // A direct service call confirms that the server, not only the app's flag, treats
            // later requests as logged in.
            val mine = runBlocking { ServiceCreator.create<MainPageService>().getMineData(MainPageService.MINE_INIT_URL) }
            assertTrue(mine.is_login)
        } finally {
            EventBus.getDefault().unregister(subscriber)
        }
    }

    @Test
    fun agreementAndPrivacyLinksOpenTheirScreens() {
        val login = loginScreen()
        login.findViewById<View>(R.id.agreement_text_btn).performClick()
        assertTrue(follow(login) is UserAgreementActivity)
        // nextStartedActivity removes the intent it returns, so this follow sees the privacy
        // screen rather than the agreement screen again.
        login.findViewById<View>(R.id.privacy_text_btn).performClick()
        assertTrue(follow(login) is PrivacyActivity)
    }
}
