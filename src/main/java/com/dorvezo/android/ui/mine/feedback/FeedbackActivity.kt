/*
 * A screen for submitting feedback text together with contact details. onCreate wires the back
 * button, registers the result observer and then sets the submit handler. The handler requires
 * both fields to be non-blank, trims them and hands a SubmitFeedback to the ViewModel. The
 * observer unwraps the Result: a success with err_code "0" and a blank msg thanks the user and
 * clears the form, and any other success shows the server msg. A failure gets a tip from
 * ResponseHandler and shows either a network-error toast or that tip, depending on
 * viewModel.dataList.
 */
package com.dorvezo.android.ui.mine.feedback

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider

import com.dorvezo.android.R
import com.dorvezo.android.extension.showToast
import com.dorvezo.android.logic.model.SubmitFeedback
import com.dorvezo.android.ui.common.ui.BaseActivity
import com.dorvezo.android.ui.common.view.TypefaceTextView
import com.dorvezo.android.util.InjectorUtil
import com.dorvezo.android.util.ResponseHandler
import com.gyf.immersionbar.ImmersionBar

class FeedbackActivity : BaseActivity() {

    /**
     * Lazy, so the ViewModel is built on first use, which is after the activity exists; the
     * InjectorUtil factory supplies its constructor dependencies.
     */
    private val viewModel by lazy { ViewModelProvider(this,InjectorUtil.getFeedbackViewModelFactory()).get(FeedbackViewModel::class.java)  }

    companion object {
        /**
         * Launches the screen from any Context, with no extras.
         */
        fun start(context: Context) {
            val intent = Intent(context, FeedbackActivity::class.java)
            context.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        findViewById<TypefaceTextView>(R.id.return_back).setOnClickListener {
            finish()
        }

        // The observer is registered once with this activity as owner, so it stops receiving
        // results when the activity is destroyed.
        observe()

        // 提交反馈
        val submit = findViewById<Button>(R.id.submit_feed_back)
        submit.setOnClickListener {
            // The fields are read inside the click handler so each submit uses the current text.
            val etDescription = findViewById<EditText>(R.id.feedback_description)
            val feedBack = etDescription.text.toString()
            val contactMethod = findViewById<EditText>(R.id.contact_method).text.toString()
            // Input of only spaces counts as empty.
            if (feedBack.isNotBlank() && contactMethod.isNotBlank()) {
                // Trimming comes after the blank check, so "  ok " is sent as "ok".
                val submitParam = SubmitFeedback(feedBack.trim(), contactMethod.trim())
                viewModel.onSubmitFeedback(submitParam)
            }else {
                Toast.makeText(this,"请输入意见反馈描述",Toast.LENGTH_SHORT).show()
            }

        }


    }

    private fun observe() {
        viewModel.submitResultLiveData.observe(this) { result ->
            val resultInfo = result.getOrNull()
            if (resultInfo != null) {
                // Both conditions must hold; err_code "0" with a non-blank msg falls to the else
                // branch and shows that msg.
                if (resultInfo.err_code == "0" && resultInfo.msg.isBlank()) {
                    "感谢您的反馈，我们会重视您的意见的！".showToast()
                    resetFeedBack()
                } else {
                    resultInfo.msg.showToast()
                }
            } else {
                val tips = ResponseHandler.getFailureTips(result.exceptionOrNull())
                // A null or empty dataList gets the network-error toast; otherwise the failure tip
                // is shown.
                if (viewModel.dataList.isNullOrEmpty()) {
                    loadFailed(tips)
                } else {
                    tips.showToast()
                }

            }
        }

    }

    private fun resetFeedBack() {
        findViewById<EditText>(R.id.feedback_description).setText("")
        findViewById<EditText>(R.id.contact_method).setText("")
    }

    private fun loadFailed(tips: String?) {
        Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show()
    }

    /**
     * Makes the status bar transparent, and fitsSystemWindows(false) lets the layout draw
     * underneath it.
     */
    override fun setupViews() {
        super.setupViews()
        ImmersionBar.with(this) // 状态栏透明
            .transparentStatusBar()
            .fitsSystemWindows(false)
            .init()
    }
}
