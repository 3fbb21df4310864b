package com.dorvezo.android.ui.hospital.menu.filter.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.CheckedTextView;

/**
 * Item of the filter lists and grids: its text turns to the highlight colour while its list
 * marks it as chosen.
 */
public class FilterCheckedTextView extends CheckedTextView {

    public FilterCheckedTextView(Context context) {
        super(context);
        setTextSize(14);
        setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{Color.rgb(0x2F, 0x80, 0xED), Color.rgb(0x33, 0x33, 0x33)}));
    }
}
