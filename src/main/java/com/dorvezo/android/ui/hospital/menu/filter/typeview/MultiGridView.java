/*
 * setFilterBean and setOnFilterDoneListener only store their argument and return this, so calls
 * chain into build. build also returns this without adding any view. setOnMultiGridViewClick
 * stores its listener too, yet no code here reads the stored fields or calls either listener.
 */
package com.dorvezo.android.ui.hospital.menu.filter.typeview;

import android.content.Context;
import android.widget.LinearLayout;

import com.dorvezo.android.ui.hospital.menu.demobean.FilterBean;
import com.dorvezo.android.ui.hospital.menu.filter.interfaces.OnFilterDoneListener;

/**
 * Combined-filter panel. Only the hospital DropMenuAdapter's createMutiGrid builds one, and no
 * tab uses that method, so it keeps what it is given and shows nothing.
 */
public class MultiGridView extends LinearLayout {

    private FilterBean filterBean;
    private OnFilterDoneListener onFilterDoneListener;
    private OnMultiGridViewCallbackListener onMultiGridViewCallbackListener;

    public MultiGridView(Context context) {
        super(context);
    }

    public MultiGridView setFilterBean(FilterBean filterBean) {
        this.filterBean = filterBean;
        return this;
    }

    public MultiGridView setOnFilterDoneListener(OnFilterDoneListener onFilterDoneListener) {
        this.onFilterDoneListener = onFilterDoneListener;
        return this;
    }

    /**
     * No children are added, so inside the menu's wrap-content frame the panel has no height.
     */
    public MultiGridView build() {
        return this;
    }

    public void setOnMultiGridViewClick(OnMultiGridViewCallbackListener listener) {
        onMultiGridViewCallbackListener = listener;
    }

    public interface OnMultiGridViewCallbackListener {
        void onSureClickListener(int ageMin, int ageMax, int genderType, int medicalHistoryType, String desc);
    }
}
