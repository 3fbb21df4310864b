/*
 * Lays out three equal-width single-choice lists side by side and links them as a drill-down: a
 * tap in one column asks its listener for the next column's data. The panel keeps the rows chosen
 * in the first two columns in firstPosition and secondPosition, and later taps use them to fetch
 * the items they report. All three adapters must be set through the builder-style setters before
 * any list is filled or tapped, since every handler and list setter reads through them.
 */
package com.dorvezo.android.ui.hospital.menu.filter.typeview;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorvezo.android.ui.hospital.menu.filter.adapter.SimpleTextAdapter;

import java.util.List;

/**
 * Three-column filter panel: a tap in the first column fills the second with the list the
 * listener returns (and empties the third); a tap in the second fills the third likewise; a tap in
 * the third reports all three chosen items. A null list leaves a column empty. Until a tap, the
 * first and second items are the first ones. Column visibility is left to the caller.
 */
public class ThreeListView<FIRST, SECOND, THIRD> extends LinearLayout {

    private final ListView firstListView;
    private final ListView secondListView;
    private final ListView thirdListView;
    private SimpleTextAdapter<FIRST> firstAdapter;
    private SimpleTextAdapter<SECOND> secondAdapter;
    private SimpleTextAdapter<THIRD> thirdAdapter;
    private OnFirstListItemClickListener<FIRST, SECOND, THIRD> onFirstListItemClickListener;
    private OnSecondListItemClickListener<FIRST, SECOND, THIRD> onSecondListItemClickListener;
    private OnThirdListItemClickListener<FIRST, SECOND, THIRD> onThirdListItemClickListener;
    /**
     * Row of the current first-column choice, set by a tap there or by setFirstList and read by
     * taps in the later columns.
     */
    private int firstPosition;
    private int secondPosition;

    public ThreeListView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        firstListView = newColumn(context);
        secondListView = newColumn(context);
        thirdListView = newColumn(context);
        firstListView.setOnItemClickListener((parent, view, position, id) -> {
            // Both indices change even when no listener is set, so a later third-column tap
            // reports the second column's first item until that column is tapped.
            firstPosition = position;
            secondPosition = 0;
            if (onFirstListItemClickListener != null) {
                List<SECOND> seconds = onFirstListItemClickListener.onFistListItemClick(firstAdapter.getItem(position), position);
                secondAdapter.setList(seconds);
                // The new list reuses row indices, so the old check mark is cleared; otherwise a
                // row of the new list would look chosen.
                secondListView.clearChoices();
                thirdAdapter.setList(null);
                thirdListView.clearChoices();
            }
        });
        secondListView.setOnItemClickListener((parent, view, position, id) -> {
            secondPosition = position;
            if (onSecondListItemClickListener != null) {
                // The first item comes from the stored firstPosition, not from the first list's
                // check state.
                List<THIRD> thirds = onSecondListItemClickListener.onSecondListItemClick(
                        firstAdapter.getItem(firstPosition), secondAdapter.getItem(position), position);
                thirdAdapter.setList(thirds);
                thirdListView.clearChoices();
            }
        });
        thirdListView.setOnItemClickListener((parent, view, position, id) -> {
            if (onThirdListItemClickListener != null) {
                // Example: after a tap on row 2 of the first column and row 1 of the second, a tap
                // on row 0 here reports items 2, 1 and 0 of the three adapters.
                onThirdListItemClickListener.onThreelistItemClick(firstAdapter.getItem(firstPosition),
                        secondAdapter.getItem(secondPosition), thirdAdapter.getItem(position));
            }
        });
    }

    private ListView newColumn(Context context) {
        ListView listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setDivider(null);
        // Zero width with weight 1 in a horizontal LinearLayout splits the width evenly, so each
        // column takes a third; the columns appear left to right in creation order.
        addView(listView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return listView;
    }

    public ThreeListView<FIRST, SECOND, THIRD> firstAdapter(SimpleTextAdapter<FIRST> adapter) {
        firstAdapter = adapter;
        firstListView.setAdapter(adapter);
        return this;
    }

    public ThreeListView<FIRST, SECOND, THIRD> secondAdapter(SimpleTextAdapter<SECOND> adapter) {
        secondAdapter = adapter;
        secondListView.setAdapter(adapter);
        return this;
    }

    public ThreeListView<FIRST, SECOND, THIRD> thirdAdapter(SimpleTextAdapter<THIRD> adapter) {
        thirdAdapter = adapter;
        thirdListView.setAdapter(adapter);
        return this;
    }

    public ThreeListView<FIRST, SECOND, THIRD> onFirstListItemClickListener(OnFirstListItemClickListener<FIRST, SECOND, THIRD> listener) {
        onFirstListItemClickListener = listener;
        return this;
    }

    public ThreeListView<FIRST, SECOND, THIRD> onSecondListItemClickListener(OnSecondListItemClickListener<FIRST, SECOND, THIRD> listener) {
        onSecondListItemClickListener = listener;
        return this;
    }

    public ThreeListView<FIRST, SECOND, THIRD> onThirdListItemClickListener(OnThirdListItemClickListener<FIRST, SECOND, THIRD> listener) {
        onThirdListItemClickListener = listener;
        return this;
    }

    /** checkedPosition -1: nothing marked. */
    public void setFirstList(List<FIRST> list, int checkedPosition) {
        // Filling the list here calls no listener, so the second column is not refilled; the
        // caller fills it through setSecondList.
        firstAdapter.setList(list);
        if (checkedPosition != -1) {
            firstListView.setItemChecked(checkedPosition, true);
            // Keeping firstPosition in step with the mark lets a later second-column tap pass the
            // marked item; with -1 the previous index stays. For example, setFirstList(list, 2)
            // makes a second-column tap pass firstAdapter.getItem(2).
            firstPosition = checkedPosition;
        }
    }

    public void setSecondList(List<SECOND> list, int checkedPosition) {
        secondAdapter.setList(list);
        if (checkedPosition != -1) {
            secondListView.setItemChecked(checkedPosition, true);
            secondPosition = checkedPosition;
        }
    }

    public ListView getFirstListView() {
        return firstListView;
    }

    public ListView getSecondListView() {
        return secondListView;
    }

    public ListView getThirdListView() {
        return thirdListView;
    }

    public interface OnFirstListItemClickListener<FIRST, SECOND, THIRD> {
        List<SECOND> onFistListItemClick(FIRST item, int position);
    }

    public interface OnSecondListItemClickListener<FIRST, SECOND, THIRD> {
        List<THIRD> onSecondListItemClick(FIRST first, SECOND second, int position);
    }

    public interface OnThirdListItemClickListener<FIRST, SECOND, THIRD> {
        void onThreelistItemClick(FIRST first, SECOND second, THIRD third);
    }
}
