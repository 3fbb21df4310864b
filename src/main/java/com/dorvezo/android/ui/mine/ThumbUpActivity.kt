/*
 * Shows the thumb-up screen: start() opens it from any context, setupViews() makes the status bar
 * transparent with content drawn underneath it, and onCreate() inflates the layout and makes the
 * back control close the screen.
 */
package com.dorvezo.android.ui.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dorvezo.android.R
import com.dorvezo.android.ui.common.ui.BaseActivity
import com.dorvezo.android.ui.common.view.TypefaceTextView
import com.gyf.immersionbar.ImmersionBar

class ThumbUpActivity : BaseActivity() {
    companion object {
        /**
         * Builds a plain intent with no extras, so the screen needs no arguments.
         */
        fun start(context: Context) {
            val intent = Intent(context, ThumbUpActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun setupViews() {
        super.setupViews()
        //设置状态栏透明
        ImmersionBar.with(this)
            .transparentStatusBar()
            .fitsSystemWindows(false)
            .init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_thumb_up)
        findViewById<TypefaceTextView>(R.id.return_back).setOnClickListener {
            finish()
        }
    }
}
