/*
 * Shows the About screen. The back control finishes the activity, three text controls open the
 * user agreement, privacy and related-licenses screens, and a text field shows the version name
 * from GlobalUtil. setupViews makes the status bar transparent through ImmersionBar.
 */
package com.dorvezo.android.ui.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.dorvezo.android.R
import com.dorvezo.android.ui.common.ui.BaseActivity
import com.dorvezo.android.ui.common.view.TypefaceTextView
import com.dorvezo.android.ui.setting.agreement.UserAgreementActivity
import com.dorvezo.android.ui.setting.licenses.RelatedLicensesActivity
import com.dorvezo.android.ui.setting.privacy.PrivacyActivity
import com.dorvezo.android.util.GlobalUtil
import com.gyf.immersionbar.ImmersionBar

class AboutActivity : BaseActivity() {

    companion object {

        /**
         * Takes any Context and starts the screen with no extras, so it needs no input.
         */
        fun start(context: Context) {
            val intent = Intent(context, AboutActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        findViewById<TypefaceTextView>(R.id.return_back).setOnClickListener {
            finish()
        }

        findViewById<TypefaceTextView>(R.id.userAgreement).setOnClickListener {
            // getActivity comes from BaseActivity; run executes only when it returns non-null, and
            // this inside run is that activity.
            getActivity()?.run { UserAgreementActivity.start(this) }
        }

        findViewById<TypefaceTextView>(R.id.privacy).setOnClickListener{
            getActivity()?.run { PrivacyActivity.start(this) }
        }

        findViewById<TypefaceTextView>(R.id.relate_licenses).setOnClickListener{
            getActivity()?.run { RelatedLicensesActivity.start(this) }
        }

        // The version text is set once here and is not updated while the screen stays open.
        findViewById<TypefaceTextView>(R.id.version).text = GlobalUtil.getDorvezoVersionName()

    }


    override fun setupViews() {
        super.setupViews()
        // fitsSystemWindows(false) lets the layout draw under the transparent status bar.
        ImmersionBar.with(this)
            .transparentStatusBar()
            .fitsSystemWindows(false)
            .init()

    }

}
