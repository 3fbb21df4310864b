/*
 * Handles sign-in by account and password when loginType is 1, and by phone and verification code
 * for any other value. The login button first requires the agreement checkbox and non-empty
 * inputs, then hands the credentials to the view model. Results come back through two observers
 * registered in setupViews. A successful code request starts a countdown on the request button. A
 * successful login sets the global login flag, posts a LoginEvent carrying the launching tag, and
 * closes the screen.
 */
package com.dorvezo.android.ui.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View

import androidx.lifecycle.ViewModelProvider

import com.dorvezo.android.DorvezoApplication
import com.dorvezo.android.R
import com.dorvezo.android.event.LoginEvent
import com.dorvezo.android.extension.showToast
import com.dorvezo.android.ui.common.ui.BaseActivity
import com.dorvezo.android.ui.setting.agreement.UserAgreementActivity
import com.dorvezo.android.ui.setting.privacy.PrivacyActivity
import com.dorvezo.android.util.InjectorUtil
import com.dorvezo.android.util.ResponseHandler
import com.gyf.immersionbar.ImmersionBar

import kotlinx.android.synthetic.main.activity_login.*

import org.greenrobot.eventbus.EventBus

class LoginActivity : BaseActivity() {

    private val viewModel by lazy {
        ViewModelProvider(this, InjectorUtil.getLoginViewModelFactory())
            .get(LoginViewModel::class.java)
    }
    /**
     * 1 selects account and password login; the default 0 and every other value use phone and
     * code.
     */
    private var loginType = 0
    fun getLoginType(): Int {
        return loginType
    }
    fun setLoginType(loginType: Int){
        this.loginType = loginType
    }

    /**
     * Kept so that onDestroy can cancel it; replaced each time a code request succeeds.
     */
    private var timer: CountDownTimer? =null

    var tag: String? ="";

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Null if the caller gave no extra; it is forwarded unchanged in the LoginEvent posted on
        // success.
        tag = intent.getStringExtra("tag")
        ImmersionBar.with(this)
            .transparentStatusBar()  //透明状态栏，不写默认透明色
            .fitsSystemWindows(false)
            .statusBarView(findViewById<View>(R.id.status_bar))
            .init()
        btn_login.setOnClickListener {
            // Checked before either login mode, so no request is sent until the agreement is
            // accepted.
            if(!privacy_check.isChecked){
                "请阅读并同意用户协议".showToast();
                return@setOnClickListener
            }

            if(loginType == 1){
                //通过账号密码登录
                val account = et_account.text.toString()
                val password = et_password.text.toString()
                if(account.isNotEmpty() && password.isNotEmpty()){
                    // Both modes call onLogin with the same fixed third argument; only the two
                    // credential strings differ.
                    viewModel.onLogin(account,password,"0")
                }else{
                    "账号和密码不能为空！".showToast()
                }
            }else{
                val phone = et_phone.text.toString()
                val code = et_code.text.toString()
                if(phone.isNotEmpty() && code.isNotEmpty()){
                    viewModel.onLogin(phone,code,"0")
                }else{
                    "手机号和验证码不能为空！".showToast()
                }
            }

        }

        tv_request_code.setOnClickListener {
            getCode()
        }

        agreement_text_btn.setOnClickListener {
             UserAgreementActivity.start(this)
        }

        privacy_text_btn.setOnClickListener {
            PrivacyActivity.start(this)
        }

    }
     private fun getCode(){
         val phone = et_phone.text.toString().trim()
         // The input is trimmed before the length check, so only exactly 11 remaining characters
         // pass. With 10 or 12, a toast is shown and no request is made.
         if(TextUtils.isEmpty(phone) || phone.length != 11){
             "请输入正确手机号".showToast()
             return
         }
         viewModel.onRequireCode(phone)

     }


    override fun setupViews() {
        super.setupViews()
        observe()
    }

    private fun observe(){
        // The guards stop a repeated setupViews call from adding second observers, which would
        // start two timers or post the event twice.
        if(!viewModel.requestCodeLiveData.hasObservers()){
            viewModel.requestCodeLiveData.observe(this,{ result ->
                val response = result.getOrNull()
                if (response == null) {
                    ResponseHandler.getFailureTips(result.exceptionOrNull()).showToast()
                    return@observe
                }
                // Runs for 59 s and ticks every second. The label shows
                // millisUntilFinished/1000+1, so 58999 ms left shows 59 and 999 ms shows 1. The
                // button stays disabled until onFinish re-enables it.
                timer = object : CountDownTimer(59000, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        tv_request_code.text = "${millisUntilFinished / 1000 + 1}秒后重试"
                        tv_request_code.isEnabled = false
                    }
                    override fun onFinish() {
                        tv_request_code.text = "重新获取"
                        tv_request_code.isEnabled = true
                    }
                }.start()


            })
        }
        if(!viewModel.loginLiveData.hasObservers()){
            viewModel.loginLiveData.observe(this,{ result ->
                val response = result.getOrNull()
                if (response== null) {
                    ResponseHandler.getFailureTips(result.exceptionOrNull()).showToast()
                    return@observe
                }
                // Only err_code "0" counts as success; any other code shows the server's msg and
                // keeps the screen open.
                if(response.err_code == "0"){
                    // Set before posting, so subscribers that read isLogin while handling the
                    // event see true.
                    DorvezoApplication.isLogin = true
                    EventBus.getDefault().post(LoginEvent(tag))
                    finish()
                }else{
                    response.msg.showToast()
                }
            })
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending ticks from updating the views of a destroyed activity.
        timer?.cancel()

    }

    companion object{

        /**
         * The tag may be null; it is stored under "tag" and read back in onCreate.
         */
        fun  start(context: Context, tag :String?) {
            val intent = Intent(context, LoginActivity::class.java)
            intent.putExtra("tag",tag)
            context.startActivity(intent)
        }
    }
}
