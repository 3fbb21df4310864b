/*
 * Shows a popup attached beside an anchor view, with a single option whose tap notifies the
 * optional listener and then closes the popup.
 */
package com.dorvezo.android.customize

import android.content.Context
import android.view.View
import com.dorvezo.android.R
import com.lxj.xpopup.core.HorizontalAttachPopupView

class CustomAttachPopup(context: Context, var listener: NoInterestSelectedListener?) :
    HorizontalAttachPopupView(context) {

    override fun getImplLayoutId(): Int {
        return R.layout.custom_attach_popup
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.tv_no_interest).setOnClickListener {
            listener?.setNoInterest()
            dismiss()
        }
    }

    interface NoInterestSelectedListener{
        fun setNoInterest()
    }
}
