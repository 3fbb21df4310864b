package com.dorvezo.android

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.dorvezo.android.ui.login.LoginActivity
import dorvezo.server.StandInServer
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Base of the app's tests: the backend stand-in on loopback, the app pointed at it, and waiting helpers. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        private val phones = java.util.concurrent.atomic.AtomicInteger((System.nanoTime() % 1000000).toInt())

        val server: StandInServer by lazy {
            StandInServer.start(0).also { System.setProperty("dorvezo.server", it.baseUrl()) }
        }
    }

    @Before
    fun pointAtServer() {
        server
    }

    /** Runs the main looper while the app's requests come back, until [done] holds. */
    fun waitUntil(what: String = "condition", seconds: Int = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /** Runs [act] with the app's requests sent to a closed loopback port, as on a device with no network. */
    fun <T> offline(act: () -> T): T {
        System.setProperty("dorvezo.server", "http://127.0.0.1:1/")
        try {
            return act()
        } finally {
            System.setProperty("dorvezo.server", server.baseUrl())
        }
    }

    /** Logs in through the app's own login screen with the code the stand-in issued for [phone]. */
    fun login(phone: String = newPhone(), tag: String? = ""): LoginActivity {
        val activity = start(LoginActivity::class.java, Intent(ApplicationProvider.getApplicationContext(), LoginActivity::class.java).putExtra("tag", tag))
        activity.findViewById<EditText>(R.id.et_phone).setText(phone)
        activity.findViewById<View>(R.id.tv_request_code).performClick()
        waitUntil("SMS code") { activity.findViewById<TextView>(R.id.tv_request_code).text.endsWith("秒后重试") }
        activity.findViewById<EditText>(R.id.et_code).setText(server.lastSmsCode(phone))
        activity.findViewById<CheckBox>(R.id.privacy_check).isChecked = true
        activity.findViewById<View>(R.id.btn_login).performClick()
        waitUntil("login") { DorvezoApplication.isLogin }
        return activity
    }

    /** A phone number no other test has used, so each test starts as a new user. */
    fun newPhone(): String = "139" + (10000000 + phones.incrementAndGet()).toString()

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /** The launcher activity, started as Android starts it from the manifest. */
    fun launch(): Activity {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent(ApplicationProvider.getApplicationContext(), cls)).setup().get()

    /** Starts the activity that [from] asked for. */
    fun follow(from: Activity): Activity {
        val intent = nextStarted(from) ?: error("nothing started from ${from.javaClass.simpleName}")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Clicks the visible view showing [text] under [root] (or its nearest clickable parent), then runs the looper. */
    fun tap(root: View, text: String) {
        fun find(v: View): View? {
            if (v.visibility != View.VISIBLE) return null
            if (v is TextView && v.text.toString() == text) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        var v: View? = find(root) ?: error("no \"$text\" in ${texts(root)}")
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps [v] as a finger does: a touch at its centre goes to its window, so whatever covers [v] takes it first. */
    fun touch(v: View) {
        val root = v.rootView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            root.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + v.width / 2f, at[1] + v.height / 2f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Every text shown in [root], in order. */
    fun texts(root: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }
}
