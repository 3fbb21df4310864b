/*
 * Screen for entering a new password twice, with eye buttons that switch each field between masked
 * and plain text. The confirm button checks that both entries are filled and match, and shows a
 * toast when they are not. Separately, it observes the logout result from UserInfoViewModel: a
 * success clears the login flag, broadcasts LogoutEvent over EventBus and closes the screen, while
 * a missing result shows a request-failed toast.
 */
package com.dorvezo.android.ui.setting.security

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import com.dorvezo.android.DorvezoApplication
import com.dorvezo.android.R
import com.dorvezo.android.event.LogoutEvent
import com.dorvezo.android.extension.showToast
import com.dorvezo.android.logic.network.ServiceCreator
import com.dorvezo.android.logic.network.api.MainPageService
import com.dorvezo.android.ui.common.ui.BaseActivity
import com.dorvezo.android.ui.common.view.TypefaceEditText
import com.dorvezo.android.ui.common.view.TypefaceTextView
import com.dorvezo.android.ui.setting.userinfo.UserInfoViewModel
import com.dorvezo.android.util.InjectorUtil
import com.gyf.immersionbar.ImmersionBar
import org.greenrobot.eventbus.EventBus

class ChangePasswordActivity : BaseActivity() {
    private val mainPageService = ServiceCreator.create<MainPageService>()
    /**
     * Obtained through InjectorUtil's user info factory; only its logoutLiveData is read here.
     */
    private val viewModel by lazy {
        ViewModelProvider(
            this,
            InjectorUtil.getUserInfoViewModelFactory()
        ).get(UserInfoViewModel::class.java)
    }

    companion object {
        fun start(context: Context) {
            Intent(context, ChangePasswordActivity::class.java).also {
                context.startActivity(it)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        // Both fields start masked: the text class plus the password variation is the masked state
        // that the toggles test against.
        findViewById<TypefaceEditText>(R.id.new_password).inputType =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        findViewById<TypefaceEditText>(R.id.confirm_password).inputType =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD


        // Observed once per onCreate; LiveData removes the observer when the activity is
        // destroyed.
        observe()
        findViewById<TypefaceTextView>(R.id.return_back).setOnClickListener {
            finish()
        }

        // Without the text class the variation alone is not treated as a password, so the text shows
        findViewById<ImageView>(R.id.new_password_button).setOnClickListener {
            // A bare variation value marks the plain-text state, so a tap masks the field again
            // and shows the no_eye icon. Any other value, including the initial masked one,
            // switches to plain text with the eye icon, so the first tap reveals the text.
            if (findViewById<TypefaceEditText>(R.id.new_password).inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                findViewById<TypefaceEditText>(R.id.new_password).inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                findViewById<ImageView>(R.id.new_password_button).setImageResource(R.drawable.no_eye)
            } else {
                findViewById<TypefaceEditText>(R.id.new_password).inputType =
                    InputType.TYPE_TEXT_VARIATION_PASSWORD
                findViewById<ImageView>(R.id.new_password_button).setImageResource(R.drawable.eye)
            }
        }

        findViewById<ImageView>(R.id.confirm_password_button).setOnClickListener {
            // Same toggle as the new password field, kept separate so each field has its own
            // state.
            if (findViewById<TypefaceEditText>(R.id.confirm_password).inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                findViewById<TypefaceEditText>(R.id.confirm_password).inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                findViewById<ImageView>(R.id.confirm_password_button).setImageResource(R.drawable.no_eye)
            } else {
                findViewById<TypefaceEditText>(R.id.confirm_password).inputType =
                    InputType.TYPE_TEXT_VARIATION_PASSWORD
                findViewById<ImageView>(R.id.confirm_password_button).setImageResource(R.drawable.eye)
            }
        }


        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            val newPassword = findViewById<TypefaceEditText>(R.id.new_password).text.toString()
            val confirmPassword =
                findViewById<TypefaceEditText>(R.id.confirm_password).text.toString()

            // isNotBlank rejects empty and whitespace-only input; the equality test is exact, so
            // "abc " and "abc" count as different.
            if (newPassword.isNotBlank() && confirmPassword.isNotBlank()) {
                if (newPassword != confirmPassword) {
                    "两次输入密码不一致！".showToast()
                }
            } else {
                "请填写完整！".showToast()
            }


        }
    }


    override fun setupViews() {
        super.setupViews()
        ImmersionBar
            .with(this)
            .transparentStatusBar()
            .fitsSystemWindows(false)
            .init()
    }

    private fun observe() {
        viewModel.logoutLiveData.observe(this) {
            val result = it.getOrNull()
            if (result != null) {
                // Success needs both err_code "0" and a blank msg; any other response is ignored
                // without a toast.
                if (result.err_code == "0" && result.msg.isBlank()) {
                    // The event is posted and the login flag cleared before finish closes this
                    // screen.
                    EventBus.getDefault().post(LogoutEvent())
                    DorvezoApplication.isLogin = false
                    finish()
                }

            } else {
                "请求失败".showToast()
            }
        }


    }

}
