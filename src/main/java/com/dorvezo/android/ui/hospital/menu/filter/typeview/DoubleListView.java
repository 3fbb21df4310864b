/*
 * The constructor builds two single-choice columns of equal width. The builder calls must supply
 * both adapters before setLeftList, setRightList or any tap, because all of them use the adapters.
 * A left tap records leftPosition, asks the left listener for the matching right list and clears
 * the right column's check. A right tap reports the item at leftPosition together with the tapped
 * right item.
 */
package com.dorvezo.android.ui.hospital.menu.filter.typeview;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorvezo.android.ui.hospital.menu.filter.adapter.SimpleTextAdapter;

import java.util.List;

/**
 * Two-column filter panel: a tap on the left fills the right column with the list the listener
 * provides for it; a tap on the right reports both chosen items. Until a left tap, the left item
 * is the first one.
 */
public class DoubleListView<LEFT, RIGHT> extends LinearLayout {

    private final ListView leftListView;
    private final ListView rightListView;
    private SimpleTextAdapter<LEFT> leftAdapter;
    private SimpleTextAdapter<RIGHT> rightAdapter;
    private OnLeftItemClickListener<LEFT, RIGHT> onLeftItemClickListener;
    private OnRightItemClickListener<LEFT, RIGHT> onRightItemClickListener;
    /**
     * Starts at 0, so a right tap before any left choice pairs with the first left item.
     */
    private int leftPosition;

    public DoubleListView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        leftListView = newColumn(context);
        rightListView = newColumn(context);
        leftListView.setOnItemClickListener((parent, view, position, id) -> {
            // The position is recorded even when no left listener is set; only the refill of the
            // right column is skipped then.
            leftPosition = position;
            if (onLeftItemClickListener != null) {
                rightAdapter.setList(onLeftItemClickListener.provideRightList(leftAdapter.getItem(position), position));
                // Clearing the choice stops the old right check from marking a row of the new
                // list.
                rightListView.clearChoices();
            }
        });
        rightListView.setOnItemClickListener((parent, view, position, id) -> {
            if (onRightItemClickListener != null) {
                onRightItemClickListener.onRightItemClick(leftAdapter.getItem(leftPosition), rightAdapter.getItem(position));
            }
        });
    }

    private ListView newColumn(Context context) {
        ListView listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setDivider(null);
        // Width 0 with weight 1 in each column gives each one half of the width.
        addView(listView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return listView;
    }

    public DoubleListView<LEFT, RIGHT> leftAdapter(SimpleTextAdapter<LEFT> adapter) {
        leftAdapter = adapter;
        leftListView.setAdapter(adapter);
        return this;
    }

    public DoubleListView<LEFT, RIGHT> rightAdapter(SimpleTextAdapter<RIGHT> adapter) {
        rightAdapter = adapter;
        rightListView.setAdapter(adapter);
        return this;
    }

    public DoubleListView<LEFT, RIGHT> onLeftItemClickListener(OnLeftItemClickListener<LEFT, RIGHT> listener) {
        onLeftItemClickListener = listener;
        return this;
    }

    public DoubleListView<LEFT, RIGHT> onRightItemClickListener(OnRightItemClickListener<LEFT, RIGHT> listener) {
        onRightItemClickListener = listener;
        return this;
    }

    /** checkedPosition -1: nothing marked. */
    public void setLeftList(List<LEFT> list, int checkedPosition) {
        leftAdapter.setList(list);
        // -1 leaves both the check and leftPosition as they were.
        if (checkedPosition != -1) {
            leftListView.setItemChecked(checkedPosition, true);
            leftPosition = checkedPosition;
        }
    }

    public void setRightList(List<RIGHT> list, int checkedPosition) {
        rightAdapter.setList(list);
        if (checkedPosition != -1) {
            rightListView.setItemChecked(checkedPosition, true);
        }
    }

    public ListView getLeftListView() {
        return leftListView;
    }

    public interface OnLeftItemClickListener<LEFT, RIGHT> {
        /**
         * Returning null empties the right column, because setList treats null as an empty list.
         */
        List<RIGHT> provideRightList(LEFT item, int position);
    }

    public interface OnRightItemClickListener<LEFT, RIGHT> {
        void onRightItemClick(LEFT left, RIGHT right);
    }
}
