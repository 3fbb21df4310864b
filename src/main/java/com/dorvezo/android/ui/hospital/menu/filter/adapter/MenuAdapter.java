package com.dorvezo.android.ui.hospital.menu.filter.adapter;

import android.view.View;
import android.widget.FrameLayout;

/**
 * What a DropDownMenu shows: its tabs and, for each tab, the panel that opens below the bar.
 */
public interface MenuAdapter {

    int getMenuCount();

    String getMenuTitle(int position);

    /** Room left free below the open panel, in pixels. */
    int getBottomMargin(int position);

    /** The panel of a tab; parentContainer is the frame the menu puts the panels in. */
    View getView(int position, FrameLayout parentContainer);
}
