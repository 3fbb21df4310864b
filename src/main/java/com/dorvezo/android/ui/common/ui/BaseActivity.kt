package com.dorvezo.android.ui.common.ui

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dorvezo.android.event.MessageEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class BaseActivity : AppCompatActivity() {

    /**
     * This activity. Subclasses read it both as a property and through getActivity(); the
     * property's getter gets another JVM name so the two do not clash.
     */
    @get:JvmName("activityRef")
    val activity: Activity
        get() = this

    fun getActivity(): Activity = this

    /**
     * Registered for the whole life of the activity, so events posted while another screen is on
     * top (e.g. a LoginEvent) still arrive.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * setupViews runs as soon as the layout is set, so the views exist when it runs.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        setupViews()
    }

    open fun setupViews() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(messageEvent: MessageEvent) {
    }
}
