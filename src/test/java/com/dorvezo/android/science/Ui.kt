package com.dorvezo.android.science

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dorvezo.android.AppTest
import com.dorvezo.android.ui.MainActivity
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Waits like waitUntil, letting the clock run so animations (refresh header, popups) finish. */
fun AppTest.settle(what: String = "condition", done: () -> Boolean) =
    waitUntil(what) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done() }

/** MainActivity with bottom tab [tab] tapped; returns the activity and the tab's fragment. */
fun AppTest.openTab(tab: String, index: Int): Pair<MainActivity, Fragment> {
    val main = start(MainActivity::class.java)
    tap(main.window.decorView, tab)
    settle("tab $tab") { main.supportFragmentManager.findFragmentByTag("main_tab_$index")?.view != null }
    return main to main.supportFragmentManager.findFragmentByTag("main_tab_$index")!!
}

/** The item view of row [pos], after laying the list out tall enough to hold its rows. */
fun row(rv: RecyclerView, pos: Int): View {
    rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY))
    rv.layout(0, 0, 1080, 40000)
    return rv.findViewHolderForAdapterPosition(pos)!!.itemView
}

/** Requests of action [a] the stand-in received after the first [from]. */
fun AppTest.sent(a: String, from: Int = 0): List<Map<String, String>> = AppTest.server.requests().drop(from).filter { it["a"] == a }
