/*
 * setList replaces the adapter's own item list and tells attached views to redraw. getView reuses
 * convertView when one is given. Only newly created views get list layout params, 12dp padding and
 * the subclass hook. Every call sets the text from provideText, and item ids are simply positions.
 */
package com.dorvezo.android.ui.hospital.menu.filter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.dorvezo.android.ui.hospital.menu.filter.util.DpUtils;
import com.dorvezo.android.ui.hospital.menu.filter.view.FilterCheckedTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the filter lists and grids: one FilterCheckedTextView per item showing
 * provideText(item). Subclasses style each new item view in initCheckedTextView.
 */
public abstract class SimpleTextAdapter<T> extends BaseAdapter {

    protected Context context;
    /**
     * Items are copied in, so changes to the caller's list show only after another setList.
     */
    private final List<T> list = new ArrayList<>();

    public SimpleTextAdapter(List<T> list, Context context) {
        this.context = context;
        setList(list);
    }

    public abstract String provideText(T t);

    protected void initCheckedTextView(FilterCheckedTextView checkedTextView) {
    }

    /** Null empties the adapter. */
    public void setList(List<T> list) {
        this.list.clear();
        if (list != null) {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on recycled views coming from this adapter, which only creates
        // FilterCheckedTextView.
        FilterCheckedTextView textView = (FilterCheckedTextView) convertView;
        if (textView == null) {
            textView = new FilterCheckedTextView(context);
            textView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            int padding = DpUtils.dpToPx(context, 12);
            textView.setPadding(padding, padding, padding, padding);
            // The hook runs once per created view, not on reuse, so it suits fixed styling but not
            // per-item state.
            initCheckedTextView(textView);
        }
        textView.setText(provideText(list.get(position)));
        return textView;
    }
}
