/*
 * Shows one column of items in single-choice mode and passes the tapped row's item to the
 * listener. The adapter set by setSingleListAdapter is kept in a field because the click handler
 * and setList read items and data through it, so it must be set before either runs.
 */
package com.dorvezo.android.ui.hospital.menu.filter.typeview;

import android.content.Context;
import android.graphics.Color;
import android.widget.ListView;

import com.dorvezo.android.ui.hospital.menu.filter.adapter.SimpleTextAdapter;

import java.util.List;

/**
 * One-column filter panel: a tap marks the item and reports it.
 */
public class SingleListView<T> extends ListView {

    private SimpleTextAdapter<T> adapter;
    private OnSingleListClickListener<T> onSingleListClickListener;

    public SingleListView(Context context) {
        super(context);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setDivider(null);
        setBackgroundColor(Color.WHITE);
        // Without a listener a tap still marks the row, because the list's single-choice mode does
        // the marking; only the report is skipped.
        setOnItemClickListener((parent, view, position, id) -> {
            if (onSingleListClickListener != null) {
                onSingleListClickListener.onSingleListCallback(adapter.getItem(position));
            }
        });
    }

    public SingleListView<T> setSingleListAdapter(SimpleTextAdapter<T> adapter) {
        this.adapter = adapter;
        setAdapter(adapter);
        return this;
    }

    public SingleListView<T> onSingleListClick(OnSingleListClickListener<T> listener) {
        onSingleListClickListener = listener;
        return this;
    }

    /** checkedPosition -1: nothing marked. */
    public void setList(List<T> list, int checkedPosition) {
        adapter.setList(list);
        if (checkedPosition != -1) {
            setItemChecked(checkedPosition, true);
        }
    }

    public interface OnSingleListClickListener<T> {
        void onSingleListCallback(T item);
    }
}
