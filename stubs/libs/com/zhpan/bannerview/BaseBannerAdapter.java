// Stand-in for com.zhpan.bannerview.BaseBannerAdapter of BannerViewPager (not served by any registry here).
// A plain stand-in written for this project, shaped to the app's calls: pages inflate
// getLayoutId(viewType) (stretched to fill the pager), bind through onBind with the real list
// position, and report taps to the pager's click listener. When looping, the page count is
// virtual and wraps around the list.
package com.zhpan.bannerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBannerAdapter<T, VH extends BaseViewHolder<T>> extends RecyclerView.Adapter<VH> {

    static final int LOOP_PAGE_COUNT = Integer.MAX_VALUE;

    final List<T> list = new ArrayList<>();
    boolean canLoop;
    BannerViewPager.OnPageClickListener pageClickListener;

    public abstract VH createViewHolder(View itemView, int viewType);

    protected abstract void onBind(VH holder, T data, int position, int pageSize);

    public abstract int getLayoutId(int viewType);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return createViewHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        int realPosition = realPosition(position);
        onBind(holder, list.get(realPosition), realPosition, list.size());
        holder.itemView.setOnClickListener(v -> {
            if (pageClickListener != null) {
                pageClickListener.onPageClick(realPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return isLooping() ? LOOP_PAGE_COUNT : list.size();
    }

    boolean isLooping() {
        return canLoop && list.size() > 1;
    }

    int realPosition(int position) {
        return position % list.size();
    }
}
