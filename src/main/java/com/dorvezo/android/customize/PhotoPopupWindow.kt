package com.dorvezo.android.customize

import android.content.Context
import android.widget.PopupWindow

/**
 * Popup for choosing where a new avatar comes from. UserInfoActivity only declares it and
 * dismisses it; nothing builds one yet, so it is a plain PopupWindow.
 */
class PhotoPopupWindow(context: Context) : PopupWindow(context)
