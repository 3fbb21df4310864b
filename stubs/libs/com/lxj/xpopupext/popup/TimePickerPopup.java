// Stand-in for com.lxj.xpopupext.popup.TimePickerPopup of XPopupExt (not served by any registry here).
// A plain stand-in written for this project: a bottom popup with a platform DatePicker (spinners)
// under a cancel/confirm bar, built in code. Dates are handed back at 00:00 of the picked day;
// confirm closes the popup and then reports the date with the confirm button as the view.
package com.lxj.xpopupext.popup;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopupext.listener.TimePickerListener;

import java.util.Calendar;
import java.util.Date;

public class TimePickerPopup extends BottomPopupView {

    private Calendar defaultDate;
    private TimePickerListener timePickerListener;

    public TimePickerPopup(Context context) {
        super(context);
    }

    public TimePickerPopup setDefaultDate(Calendar date) {
        defaultDate = date;
        return this;
    }

    public TimePickerPopup setTimePickerListener(TimePickerListener listener) {
        timePickerListener = listener;
        return this;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(getContext());
        TextView cancel = new TextView(getContext());
        cancel.setText("取消");
        cancel.setTextSize(15);
        cancel.setTextColor(Color.rgb(0x99, 0x99, 0x99));
        cancel.setPadding(padding, padding / 2, padding, padding / 2);
        bar.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView confirm = new TextView(getContext());
        confirm.setText("确定");
        confirm.setTextSize(15);
        confirm.setTextColor(Color.rgb(0x2F, 0x80, 0xED));
        confirm.setGravity(Gravity.END);
        confirm.setPadding(padding, padding / 2, padding, padding / 2);
        bar.addView(confirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar);

        Calendar start = defaultDate != null ? defaultDate : Calendar.getInstance();
        DatePicker picker = new DatePicker(getContext(), null, 0, android.R.style.Widget_DatePicker);
        picker.setCalendarViewShown(false);
        picker.init(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH),
                (view, year, month, day) -> {
                    if (timePickerListener != null) {
                        timePickerListener.onTimeChanged(dateOf(year, month, day));
                    }
                });
        LinearLayout.LayoutParams pickerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        pickerParams.gravity = Gravity.CENTER_HORIZONTAL;
        root.addView(picker, pickerParams);

        cancel.setOnClickListener(v -> dismiss());
        confirm.setOnClickListener(v -> {
            // The popup is dismissed before the date is reported. XPopupExt's picker does it the
            // other way: it calls onTimeConfirm first and then dismisses.
            dismiss();
            if (timePickerListener != null) {
                timePickerListener.onTimeConfirm(dateOf(picker.getYear(), picker.getMonth(), picker.getDayOfMonth()), v);
            }
        });
        addView(root);
    }

    private static Date dateOf(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTime();
    }
}
