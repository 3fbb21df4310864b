/*
 * Robolectric tests for the profile editor, logout, the security settings, account deletion,
 * feedback and the about, agreement, privacy and licence pages. Each test drives the real
 * activities against the test server. Request checks use the mine package's mark() and sent() to
 * read only traffic after a point. The top-level data is the server's data file, so texts pushed
 * into web pages are compared with exactly what is served. pageContent completes a WebView load by
 * hand and returns the setContent call the app made.
 */
package com.dorvezo.android.setting

import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvezo.android.AppTest
import com.dorvezo.android.DorvezoApplication
import com.dorvezo.android.R
import com.dorvezo.android.mine.mark
import com.dorvezo.android.mine.openMine
import com.dorvezo.android.mine.popup
import com.dorvezo.android.mine.rows
import com.dorvezo.android.mine.sent
import com.dorvezo.android.ui.MainActivity
import com.dorvezo.android.ui.login.LoginActivity
import com.dorvezo.android.ui.mine.feedback.FeedbackActivity
import com.dorvezo.android.ui.setting.AboutActivity
import com.dorvezo.android.ui.setting.agreement.UserAgreementActivity
import com.dorvezo.android.ui.setting.licenses.RelatedLicensesActivity
import com.dorvezo.android.ui.setting.privacy.PrivacyActivity
import com.dorvezo.android.ui.setting.security.SecurityActivity
import com.dorvezo.android.ui.setting.userinfo.UserInfoActivity
import com.google.gson.JsonParser
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The stand-in's content file, for the texts it serves. */
private val data = JsonParser().parse(File("stubs/server/data.json").readText()).asJsonObject

/** Drives the page's load as a device does and gives what it pushed into setContent. */
fun AppTest.pageContent(web: WebView): String {
    // The Robolectric shadow does not fire page callbacks, so this calls onPageFinished with the
    // last loaded URL. It then waits for the app to replace that URL with a
    // javascript:setContent(...) URL, and returns the whole URL.
    shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
    waitUntil("setContent") { shadowOf(web).lastLoadedUrl.startsWith("javascript:setContent(") }
    return shadowOf(web).lastLoadedUrl
}

/** login() for a phone that had a code before: waits for the reply to the new code request first. */
class SettingsTest : AppTest() {

    /**
     * Opens the profile from the Mine tab. A non-empty nickname field shows that the profile load
     * has finished.
     */
    private fun openProfile(main: MainActivity): UserInfoActivity {
        openMine(main).view!!.findViewById<View>(R.id.mine_user_info).performClick()
        val profile = follow(main) as UserInfoActivity
        waitUntil("profile") { profile.findViewById<EditText>(R.id.edit_user_info_nickname).text.isNotEmpty() }
        return profile
    }

    /**
     * Edits are saved with the expected request fields and show at once in the Mine and Home tabs.
     * They reload from the server in a fresh activity, and saving still works after a failed load.
     */
    @Test
    fun profileEditsAreSavedAndShownAgain() {
        // Logs in before MainActivity starts, so the Mine tab opens as a logged-in user.
        login()
        val main = start(MainActivity::class.java)
        val profile = openProfile(main)
        profile.findViewById<View>(R.id.user_info_avatar).performClick()
        assertEquals("头像暂不支持修改", lastToast())
        profile.findViewById<EditText>(R.id.edit_user_info_nickname).setText("小白")
        profile.findViewById<View>(R.id.text_user_info_gender).performClick()
        // The gender picker's list sits somewhere inside the popup's view tree, so findList
        // searches for it.
        val genders = popup().let { p -> (p as android.view.ViewGroup).let { findList(it) } }
        assertEquals(listOf("男", "女"), (0 until genders.adapter.count).map { genders.adapter.getItem(it) })
        // Position 1 is "女", which the save request below sends as sex "2".
        genders.performItemClick(null, 1, 1)
        profile.findViewById<View>(R.id.text_user_info_birthday).performClick()
        // Confirming the date picker unchanged gives its initial date, "1990-01-01".
        tap(popup(), "确定")
        assertEquals("1990-01-01", profile.findViewById<TextView>(R.id.text_user_info_birthday).text.toString())
        val from = mark()
        profile.findViewById<View>(R.id.user_info_save).performClick()
        val saved = sent("update_info", from)
        // The keys are read as the request names them, "brithday" included.
        assertEquals(listOf("小白", "2", "1990-01-01"), listOf(saved["nickname"], saved["sex"], saved["brithday"]))
        waitUntil("saved") { lastToast() == "修改成功" }
        // Both the Mine tab ("main_tab_3") and the Home tab ("main_tab_0") must show the new
        // nickname without a reload.
        val mine = main.supportFragmentManager.findFragmentByTag("main_tab_3")!!.view!!
        assertEquals("小白", mine.findViewById<TextView>(R.id.mine_nickname).text.toString())
        val home = main.supportFragmentManager.findFragmentByTag("main_tab_0")!!.view!!
        assertEquals("小白", home.findViewById<TextView>(R.id.home_status_nickname).text.toString())

        // A new MainActivity loads the profile from the server again, so these values prove the
        // save reached it.
        val again = openProfile(start(MainActivity::class.java))
        waitUntil("reloaded") { again.findViewById<TextView>(R.id.text_user_info_birthday).text.toString() == "1990-01-01" }
        assertEquals("小白", again.findViewById<EditText>(R.id.edit_user_info_nickname).text.toString())
        assertEquals("女", again.findViewById<TextView>(R.id.text_user_info_gender).text.toString())

        // The load fails while offline. The screen is returned and used after the network is back.
        val unloaded = offline {
            val screen = start(UserInfoActivity::class.java)
            waitUntil("load failed") { lastToast() == "获取数据失败" }
            screen
        }
        unloaded.findViewById<EditText>(R.id.edit_user_info_nickname).setText("小黑")
        unloaded.findViewById<View>(R.id.user_info_save).performClick()
        waitUntil("saved after a failed load") { lastToast() == "修改成功" }
    }

    /**
     * Depth-first search for the first ListView. A subtree without one throws inside runCatching
     * and becomes null. If no subtree holds one, firstNotNullOf throws and the test fails.
     */
    private fun findList(v: View): ListView =
        if (v is ListView) v else (0 until (v as android.view.ViewGroup).childCount).map { v.getChildAt(it) }
            .filterIsInstance<android.view.ViewGroup>().firstNotNullOf { runCatching { findList(it) }.getOrNull() }

    /**
     * Leaving with an edited nickname asks for confirmation, both from the back button and from
     * the system back. Leaving without changes finishes at once.
     */
    @Test
    fun leavingWithUnsavedChangesAsksFirst() {
        login()
        val profile = openProfile(start(MainActivity::class.java))
        // Appending makes the nickname differ from the loaded one, which is what triggers the
        // question.
        profile.findViewById<EditText>(R.id.edit_user_info_nickname).append("改")
        profile.findViewById<View>(R.id.return_back_user_info).performClick()
        assertTrue(texts(popup()).contains("确认返回吗？"))
        tap(popup(), "取消")
        assertFalse(profile.isFinishing)
        // System back must ask too, not only the on-screen back button.
        profile.onBackPressed()
        assertTrue(texts(popup()).contains("确认返回吗？"))
        tap(popup(), "确定")
        assertTrue(profile.isFinishing)

        val unchanged = openProfile(start(MainActivity::class.java))
        unchanged.findViewById<View>(R.id.return_back_user_info).performClick()
        assertTrue(unchanged.isFinishing)
    }

    /**
     * Logging out clears the login flag and closes the profile. The Mine tab then shows its login
     * entry, and gated entries start LoginActivity again.
     */
    @Test
    fun logoutClearsTheLoginAndGatesAskAgain() {
        login()
        val main = start(MainActivity::class.java)
        val profile = openProfile(main)
        val from = mark()
        profile.findViewById<View>(R.id.btn_logout).performClick()
        sent("logout", from)
        // The profile closing marks the logout reply as handled.
        waitUntil("logged out") { profile.isFinishing }
        assertFalse(DorvezoApplication.isLogin)
        val mine = main.supportFragmentManager.findFragmentByTag("main_tab_3")!!.view!!
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.mine_login).visibility)
        // The treat record entry needs a login, so it now leads to LoginActivity.
        mine.findViewById<View>(R.id.mine_treat_record).performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted(main)!!.component!!.className)
    }

    /**
     * The recommendation switch starts on, and turning it off persists into a new screen. Clearing
     * the cache toasts, and feedback opens FeedbackActivity.
     */
    @Test
    fun settingsKeepTheSwitchClearCacheAndOpenFeedback() {
        val screen = start(SecurityActivity::class.java)
        // This test never logs in, and the delete-account entry is hidden.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.delete_account).visibility)
        val switch = screen.findViewById<Switch>(R.id.s_v)
        assertTrue(switch.isChecked)
        switch.performClick()
        assertEquals("个性化推荐已关闭", lastToast())
        // A freshly started screen reads the switch as off, so the choice was stored and not only
        // shown.
        assertFalse(start(SecurityActivity::class.java).findViewById<Switch>(R.id.s_v).isChecked)
        screen.findViewById<View>(R.id.clean_cache).performClick()
        assertEquals("清理成功！", lastToast())
        screen.findViewById<View>(R.id.feedback).performClick()
        assertTrue(follow(screen) is FeedbackActivity)
    }

    /**
     * Deleting the account logs out. Logging in with the same phone then shows a different id.
     */
    @Test
    fun deletingTheAccountClearsLoginAndThePhoneStartsAnew() {
        // Gives this test its own phone number, so the deletion does not touch accounts used
        // elsewhere.
        val phone = newPhone()
        login(phone)
        val main = start(MainActivity::class.java)
        val mine = openMine(main).view!!
        val id = mine.findViewById<TextView>(R.id.mine_id)
        waitUntil("id") { id.text.isNotEmpty() }
        val oldId = id.text.toString()
        mine.findViewById<View>(R.id.tv_security).performClick()
        val screen = follow(main) as SecurityActivity
        screen.findViewById<View>(R.id.delete_account).performClick()
        assertTrue(texts(popup()).contains("确认注销吗？"))
        val from = mark()
        tap(popup(), "确定")
        sent("destory", from)
        // The success toast follows the server's reply to the destory request.
        waitUntil("deleted") { lastToast() == "注销账号成功！" }
        assertFalse(DorvezoApplication.isLogin)
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.mine_login).visibility)

        // The Mine view from before the deletion is reused. Its id field must refill with a value
        // other than oldId.
        login(phone)
        waitUntil("new id") { id.text.isNotEmpty() && id.text.toString() != oldId }
    }

    /**
     * A submit without contact is refused with a toast. A full one sends content and contact in
     * one feedback request and then thanks the user.
     */
    @Test
    fun feedbackReachesTheServerAndEmptyOneIsRefused() {
        val screen = start(FeedbackActivity::class.java)
        val from = mark()
        screen.findViewById<EditText>(R.id.feedback_description).setText("希望增加夜间门诊")
        // The contact field is still empty here, so this submit is refused.
        screen.findViewById<View>(R.id.submit_feed_back).performClick()
        assertEquals("请输入意见反馈描述", lastToast())
        screen.findViewById<EditText>(R.id.contact_method).setText("13900000000")
        screen.findViewById<View>(R.id.submit_feed_back).performClick()
        val sent = sent("feedback", from)
        assertEquals(listOf("希望增加夜间门诊", "13900000000"), listOf(sent["content"], sent["contact"]))
        // Exactly one feedback request since the mark, so the refused submit sent nothing.
        assertEquals(1, server.requests().drop(from).count { it["a"] == "feedback" })
        waitUntil("thanks") { lastToast()?.startsWith("感谢您的反馈") == true }
    }

    /**
     * About shows the version and opens agreement and privacy pages filled with the served texts.
     * It also opens a licence list in server order that recovers from a failed first load by
     * tapping its error view.
     */
    @Test
    fun aboutShowsTheVersionAndOpensAgreementPrivacyAndLicences() {
        val about = start(AboutActivity::class.java)
        assertEquals("1.0.0", about.findViewById<TextView>(R.id.version).text.toString())
        about.findViewById<View>(R.id.userAgreement).performClick()
        val agreement = follow(about) as UserAgreementActivity
        // JSONObject.quote gives the JSON string literal of the served text, so the app's escaping
        // must match it character for character.
        assertEquals("javascript:setContent(" + JSONObject.quote(data["agreement"].asString) + ")", pageContent(agreement.findViewById(R.id.user_agreement)))
        about.findViewById<View>(R.id.privacy).performClick()
        val privacy = follow(about) as PrivacyActivity
        assertEquals("javascript:setContent(" + JSONObject.quote(data["privacy"].asString) + ")", pageContent(privacy.findViewById(R.id.privacy_webView)))
        about.findViewById<View>(R.id.relate_licenses).performClick()
        val licences = follow(about) as RelatedLicensesActivity
        val list = licences.findViewById<RecyclerView>(R.id.recyclerView)
        val titles = data["licenses"].asJsonArray.map { l -> l.asJsonObject["title"].asString }
        // Titles must match the data file's licences in order.
        waitUntil("licences") { list.rows().map { it.findViewById<TextView>(R.id.licenses_title).text.toString() } == titles }

        // Started offline, so the first load fails and the error view shows.
        val retried = offline {
            val screen = start(RelatedLicensesActivity::class.java)
            waitUntil("error view") { screen.findViewById<View>(R.id.loadErrorkRootView)?.isShown == true }
            screen
        }
        // Tapping the error view retries. It must load every licence and hide itself.
        retried.findViewById<View>(R.id.loadErrorkRootView).performClick()
        waitUntil("licences after retry") { retried.findViewById<RecyclerView>(R.id.recyclerView).rows().size == titles.size }
        assertFalse(retried.findViewById<View>(R.id.loadErrorkRootView).isShown)
    }

    /**
     * The login screen's two links open the same agreement and privacy pages.
     */
    @Test
    fun loginScreenOpensAgreementAndPrivacy() {
        val login = start(LoginActivity::class.java)
        login.findViewById<View>(R.id.agreement_text_btn).performClick()
        val agreement = follow(login) as UserAgreementActivity
        assertTrue(pageContent(agreement.findViewById(R.id.user_agreement)).contains(JSONObject.quote(data["agreement"].asString)))
        login.findViewById<View>(R.id.privacy_text_btn).performClick()
        val privacy = follow(login) as PrivacyActivity
        // Privacy is checked only for a heading text it must contain.
        assertTrue(pageContent(privacy.findViewById(R.id.privacy_webView)).contains("隐私政策"))
    }
}
