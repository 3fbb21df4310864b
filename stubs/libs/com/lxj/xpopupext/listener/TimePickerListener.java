// Stand-in for com.lxj.xpopupext.listener.TimePickerListener of XPopupExt (not served by any registry here).
// A plain stand-in written for this project: exactly the two methods the app implements.
package com.lxj.xpopupext.listener;

import android.view.View;

import java.util.Date;

public interface TimePickerListener {

    void onTimeChanged(Date date);

    void onTimeConfirm(Date date, View view);
}
