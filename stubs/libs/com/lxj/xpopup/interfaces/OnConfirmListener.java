// Stand-in for com.lxj.xpopup.interfaces.OnConfirmListener of XPopup (not served by any registry here).
// A plain stand-in written for this project.
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}
