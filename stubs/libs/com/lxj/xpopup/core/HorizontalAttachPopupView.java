// Stand-in for com.lxj.xpopup.core.HorizontalAttachPopupView of XPopup (not served by any registry here).
// A plain stand-in written for this project: the app gives it no anchor view, so it shows in the
// middle of the screen.
package com.lxj.xpopup.core;

import android.content.Context;

public class HorizontalAttachPopupView extends BasePopupView {

    public HorizontalAttachPopupView(Context context) {
        super(context);
    }
}
