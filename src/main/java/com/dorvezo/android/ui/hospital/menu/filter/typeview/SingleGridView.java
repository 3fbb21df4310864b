/*
 * The constructor fixes the layout: 3 columns, 10dp spacing and padding, and single choice.
 * adapter must be called before setList or any tap, since both use it. A tap lets the grid mark
 * the cell and passes the adapter's item to the listener. setList replaces the items and can mark
 * one of them.
 */
package com.dorvezo.android.ui.hospital.menu.filter.typeview;

import android.content.Context;
import android.graphics.Color;
import android.widget.GridView;

import com.dorvezo.android.ui.hospital.menu.filter.adapter.SimpleTextAdapter;
import com.dorvezo.android.ui.hospital.menu.filter.util.DpUtils;

import java.util.List;

/**
 * Filter panel of three-column cells: a tap marks the cell and reports its item.
 */
public class SingleGridView<T> extends GridView {

    private SimpleTextAdapter<T> adapter;
    private OnSingleGridViewClickListener<T> onSingleGridViewClickListener;

    public SingleGridView(Context context) {
        super(context);
        // The dp value is converted to pixels once and used for the spacing in both directions and
        // for the padding.
        int spacing = DpUtils.dpToPx(context, 10);
        setNumColumns(3);
        setHorizontalSpacing(spacing);
        setVerticalSpacing(spacing);
        setPadding(spacing, spacing, spacing, spacing);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setBackgroundColor(Color.WHITE);
        setOnItemClickListener((parent, view, position, id) -> {
            // Without a listener, a tap still marks the cell through the choice mode but reports
            // nothing.
            if (onSingleGridViewClickListener != null) {
                onSingleGridViewClickListener.onSingleGridViewCallback(adapter.getItem(position));
            }
        });
    }

    public SingleGridView<T> adapter(SimpleTextAdapter<T> adapter) {
        this.adapter = adapter;
        setAdapter(adapter);
        return this;
    }

    public SingleGridView<T> onSingleGridViewClick(OnSingleGridViewClickListener<T> listener) {
        onSingleGridViewClickListener = listener;
        return this;
    }

    /** checkedPosition -1: nothing marked. */
    public void setList(List<T> list, int checkedPosition) {
        adapter.setList(list);
        // -1 marks nothing new and leaves the grid's existing check state alone.
        if (checkedPosition != -1) {
            setItemChecked(checkedPosition, true);
        }
    }

    public interface OnSingleGridViewClickListener<T> {
        void onSingleGridViewCallback(T item);
    }
}
