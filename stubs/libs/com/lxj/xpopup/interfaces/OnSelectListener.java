// Stand-in for com.lxj.xpopup.interfaces.OnSelectListener of XPopup (not served by any registry here).
// A plain stand-in written for this project.
package com.lxj.xpopup.interfaces;

public interface OnSelectListener {
    void onSelect(int position, String text);
}
