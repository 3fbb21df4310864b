/*
 * The constructor adds a 44dp tab row and, below it, a hidden frame that holds the panels.
 * onFinishInflate places the inflated children under the row and brings the frame in front of
 * them. setMenuAdapter rebuilds the tabs and panels so that tab i and panel i share the same index
 * in their parents. openPosition records which pair is showing. open and close keep that field,
 * the tab colour, the panel's visibility and the frame's visibility in step.
 */
package com.dorvezo.android.ui.hospital.menu.filter;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvezo.android.event.DropDownClickEvent;
import com.dorvezo.android.ui.hospital.menu.filter.adapter.MenuAdapter;
import com.dorvezo.android.ui.hospital.menu.filter.util.DpUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Filter bar: a row of tabs, one per menu entry, and below it the panel of the open tab over a
 * dimmed area. Children given in the layout are placed below the tab row, so the open panel
 * covers them. A tap on a tab opens its panel (and posts DropDownClickEvent) or, when it is the
 * open one, closes it; a tap on the dimmed area closes it.
 */
public class DropDownMenu extends RelativeLayout {

    private final LinearLayout tabBar;
    private final FrameLayout container;
    /**
     * -1 means no panel is open; any other value is an index into both tabBar and container.
     */
    private int openPosition = -1;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabBar = new LinearLayout(context);
        // The generated id gives the BELOW rules something to point at, since these views are
        // created in code.
        tabBar.setId(View.generateViewId());
        tabBar.setBackgroundColor(Color.WHITE);
        addView(tabBar, new LayoutParams(LayoutParams.MATCH_PARENT, DpUtils.dpToPx(context, 44)));
        container = new FrameLayout(context);
        // ARGB with alpha 0x80 over black: the half-transparent dim shown around the open panel.
        container.setBackgroundColor(0x80000000);
        container.setVisibility(GONE);
        // Taps on the dim close the menu; panels are set clickable below so that taps inside a
        // panel stop there.
        container.setOnClickListener(v -> close());
        LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        containerParams.addRule(BELOW, tabBar.getId());
        addView(container, containerParams);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflated children come after the two views added in the constructor, and each of them
        // gets a BELOW rule under the tab row.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != tabBar && child != container) {
                ((LayoutParams) child.getLayoutParams()).addRule(BELOW, tabBar.getId());
            }
        }
        // Moving the frame to the end of the child list makes it draw over the content it covers.
        container.bringToFront();
    }

    /** Builds a tab and its (hidden) panel for every entry of the adapter. */
    public void setMenuAdapter(MenuAdapter adapter) {
        // Closing first keeps openPosition from pointing at views that are about to be removed.
        close();
        tabBar.removeAllViews();
        container.removeAllViews();
        for (int i = 0; i < adapter.getMenuCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getMenuTitle(i));
            tab.setTextSize(14);
            tab.setTextColor(Color.rgb(0x33, 0x33, 0x33));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setOnClickListener(v -> {
                if (openPosition == position) {
                    close();
                } else {
                    open(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the row; with 4 tabs, each
            // gets a quarter.
            tabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

            View panel = adapter.getView(i, container);
            if (panel == null) {
                panel = new View(getContext());
            }
            panel.setClickable(true);
            panel.setVisibility(GONE);
            FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // The margin leaves a strip of dim visible below the panel, and a tap there closes the
            // menu.
            panelParams.bottomMargin = adapter.getBottomMargin(i);
            container.addView(panel, i, panelParams);
        }
    }

    public void setPositionIndicatorText(int position, String text) {
        // Positions outside the tab row are ignored.
        if (position >= 0 && position < tabBar.getChildCount()) {
            ((TextView) tabBar.getChildAt(position)).setText(text);
        }
    }

    public void close() {
        if (openPosition == -1) {
            return;
        }
        // The panel and the tab are reset before openPosition is cleared, because both are found
        // through it.
        container.getChildAt(openPosition).setVisibility(GONE);
        ((TextView) tabBar.getChildAt(openPosition)).setTextColor(Color.rgb(0x33, 0x33, 0x33));
        container.setVisibility(GONE);
        openPosition = -1;
    }

    private void open(int position) {
        // Closing first resets the previous tab's colour and hides its panel before the new one is
        // shown.
        close();
        openPosition = position;
        ((TextView) tabBar.getChildAt(position)).setTextColor(Color.rgb(0x2F, 0x80, 0xED));
        container.getChildAt(position).setVisibility(VISIBLE);
        container.setVisibility(VISIBLE);
        // The event is posted only when a panel opens, not when one closes.
        EventBus.getDefault().post(new DropDownClickEvent());
    }
}
