// Stand-in for com.lxj.xpopup.core.CenterPopupView of XPopup (not served by any registry here).
// A plain stand-in written for this project: a popup in the middle of the screen.
package com.lxj.xpopup.core;

import android.content.Context;

public class CenterPopupView extends BasePopupView {

    public CenterPopupView(Context context) {
        super(context);
    }
}
