/*
 * Runs the account security settings screen: a back button, a feedback link, a cache row that only
 * shows a toast, a personalized-recommendation switch and, for logged-in users only, an account
 * deletion row. Confirming deletion makes SecurityViewModel set a request, and observe() handles
 * the Result it emits. On success it posts a LogoutEvent, clears DorvezoApplication.isLogin and
 * closes the screen. The switch reads and writes the shared DorvezoApplication.personalized_toggle
 * flag, so other code reading that flag sees the change.
 */
package com.dorvezo.android.ui.setting.security

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Switch
import androidx.lifecycle.ViewModelProvider
import com.dorvezo.android.DorvezoApplication
import com.dorvezo.android.R
import com.dorvezo.android.event.LogoutEvent
import com.dorvezo.android.extension.showToast
import com.dorvezo.android.ui.common.ui.BaseActivity
import com.dorvezo.android.ui.common.view.TypefaceTextView
import com.dorvezo.android.ui.mine.feedback.FeedbackActivity
import com.dorvezo.android.util.InjectorUtil
import com.dorvezo.android.util.ResponseHandler
import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.XPopup
import org.greenrobot.eventbus.EventBus

class SecurityActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SecurityActivity::class.java))
        }
    }

    /**
     * Built on first access, which happens in observe() during onCreate. The factory from
     * InjectorUtil supplies the view model's repository.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, InjectorUtil.getSecurityViewModelFactory())
            .get(SecurityViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_security)
        // The observer is attached before any click listener exists, so no delete result can be
        // set before something is watching for it.
        observe()

        // The row and its divider are hidden together so that a logged-out user sees no stray
        // divider.
        if (!DorvezoApplication.isLogin) {
            findViewById<TypefaceTextView>(R.id.delete_account).visibility = View.GONE
            findViewById<View>(R.id.delete_account_divide).visibility = View.GONE
        }

        // The saved state is applied before the listener below is attached, so restoring it shows
        // no toast and does not rewrite the flag.
        if (DorvezoApplication.personalized_toggle) {
            findViewById<Switch>(R.id.s_v).isChecked = true
        }

        findViewById<TypefaceTextView>(R.id.return_back).setOnClickListener {
            finish()
        }
        findViewById<TypefaceTextView>(R.id.feedback).setOnClickListener {
            FeedbackActivity.start(this)
        }
        findViewById<TypefaceTextView>(R.id.clean_cache).setOnClickListener {
            "清理成功！".showToast()
        }

        // The lambda passed to asConfirm runs only when the user confirms the dialog, so
        // cancelling sends no request.
        findViewById<TypefaceTextView>(R.id.delete_account).setOnClickListener {
            XPopup.Builder(this)
                .asConfirm(
                    "确认注销吗？", "注销后会丢失当前账号的所有资料，并且无法找回"
                ) {
                    viewModel.onDeleteAccount()
                }.show()
        }

        // Each toggle overwrites the shared flag at once; nothing here sends it to a server.
        findViewById<Switch>(R.id.s_v).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                DorvezoApplication.personalized_toggle = true
                "开启个性化推荐".showToast()
            } else {
                DorvezoApplication.personalized_toggle = false
                "个性化推荐已关闭".showToast()
            }
        }
    }

    override fun setupViews() {
        super.setupViews()
        // The status bar becomes transparent, and because fitsSystemWindows is false the layout
        // draws underneath it.
        ImmersionBar.with(this)
            .transparentStatusBar()
            .fitsSystemWindows(false)
            .init()
    }

    private fun observe() {
        viewModel.deleteAccountLiveData.observe(this) { result ->
            val response = result.getOrNull()
            // A request that threw arrives as a failure with a null value and shows its reason.
            if (response != null) {
                // err_code is compared as a string, so any other value, including a missing or
                // non-numeric code, is treated as a failure.
                if (response.err_code == "0") {
                    "注销账号成功！".showToast()
                    // The event is posted before isLogin is cleared, so subscribers run while the
                    // flag still reads true.
                    EventBus.getDefault().post(LogoutEvent())
                    DorvezoApplication.isLogin = false
                    finish()
                } else "注销账号失败！".showToast()
            } else ResponseHandler.getFailureTips(result.exceptionOrNull()).showToast()
        }
    }
}
