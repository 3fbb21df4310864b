// Stand-in for com.zhpan.bannerview.BaseViewHolder of BannerViewPager (not served by any registry here).
// A plain stand-in written for this project, shaped to the app's calls.
package com.zhpan.bannerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindData(T data, int position, int pageSize);

    protected <V extends View> V findView(int id) {
        return itemView.findViewById(id);
    }
}
