// Stand-in for com.lxj.xpopup.impl.CenterListPopupView of XPopup (not served by any registry here).
// A plain stand-in written for this project: a title and a single-choice list, built in code, with
// checkedPosition ticked. A tap closes the popup and hands the position and text to the listener.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class CenterListPopupView extends CenterPopupView {

    private final CharSequence title;
    private final String[] data;
    private final int checkedPosition;
    private final OnSelectListener selectListener;

    public CenterListPopupView(Context context, CharSequence title, String[] data, int checkedPosition, OnSelectListener selectListener) {
        super(context);
        this.title = title;
        this.data = data;
        this.checkedPosition = checkedPosition;
        this.selectListener = selectListener;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(0, padding, 0, padding / 2);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(getContext());
            titleView.setText(title);
            titleView.setTextSize(17);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setTextColor(Color.rgb(0x22, 0x22, 0x22));
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(padding, 0, padding, padding / 2);
            root.addView(titleView);
        }
        ListView list = new ListView(getContext());
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, data));
        if (checkedPosition >= 0 && checkedPosition < data.length) {
            list.setItemChecked(checkedPosition, true);
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The popup is dismissed before the choice is reported. XPopup's list popup does it
            // the other way: it calls onSelect first and dismisses only when autoDismiss is set.
            dismiss();
            if (selectListener != null) {
                selectListener.onSelect(position, data[position]);
            }
        });
        root.addView(list);
        addView(root);
    }
}
