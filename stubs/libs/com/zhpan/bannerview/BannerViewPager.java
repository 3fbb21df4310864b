// Stand-in for com.zhpan.bannerview.BannerViewPager of BannerViewPager (not served by any registry here).
// A plain stand-in written for this project, shaped to the app's calls (one type argument): a
// ViewPager2 that pages the adapter's items, loops when asked, turns the page every 3 s while
// attached, and hands taps on a page to the click listener with the item's list position. It
// draws no indicator.
package com.zhpan.bannerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

public class BannerViewPager<T> extends RelativeLayout {

    private static final long INTERVAL = 3000;

    private final ViewPager2 viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BaseBannerAdapter<T, ?> adapter;
    private boolean canLoop = true;
    private int leftRevealWidth;
    private int rightRevealWidth;
    private int pageMargin;
    private OnPageClickListener onPageClickListener;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            if (adapter != null && adapter.list.size() > 1) {
                int next = viewPager.getCurrentItem() + 1;
                viewPager.setCurrentItem(adapter.isLooping() ? next : next % adapter.list.size());
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager2(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public BannerViewPager<T> setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        return this;
    }

    /** How much of the previous and next pages shows beside the current one. */
    public BannerViewPager<T> setRevealWidth(int leftRevealWidth, int rightRevealWidth) {
        this.leftRevealWidth = leftRevealWidth;
        this.rightRevealWidth = rightRevealWidth;
        return this;
    }

    public BannerViewPager<T> setPageMargin(int pageMargin) {
        this.pageMargin = pageMargin;
        return this;
    }

    /** This stand-in draws no indicator. */
    public BannerViewPager<T> setIndicatorVisibility(int visibility) {
        return this;
    }

    public BannerViewPager<T> setAdapter(BaseBannerAdapter<T, ?> adapter) {
        this.adapter = adapter;
        return this;
    }

    /** This stand-in has no default transformer; only the page margin is applied. */
    public BannerViewPager<T> removeDefaultPageTransformer() {
        return this;
    }

    public BannerViewPager<T> setOnPageClickListener(OnPageClickListener listener) {
        onPageClickListener = listener;
        return this;
    }

    /** Shows the list, starting at its first item. */
    public void create(List<T> data) {
        adapter.list.clear();
        adapter.list.addAll(data);
        adapter.canLoop = canLoop;
        adapter.pageClickListener = onPageClickListener;
        RecyclerView recyclerView = (RecyclerView) viewPager.getChildAt(0);
        if (leftRevealWidth > 0 || rightRevealWidth > 0) {
            recyclerView.setPadding(leftRevealWidth + pageMargin, 0, rightRevealWidth + pageMargin, 0);
            recyclerView.setClipToPadding(false);
        }
        viewPager.setPageTransformer(pageMargin > 0 ? new MarginPageTransformer(pageMargin) : null);
        viewPager.setAdapter(adapter);
        if (adapter.isLooping()) {
            int middle = BaseBannerAdapter.LOOP_PAGE_COUNT / 2;
            viewPager.setCurrentItem(middle - middle % data.size(), false);
        }
        startTurning();
    }

    private void startTurning() {
        handler.removeCallbacks(turnPage);
        if (isAttachedToWindow() && adapter != null && adapter.list.size() > 1) {
            handler.postDelayed(turnPage, INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startTurning();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turnPage);
        super.onDetachedFromWindow();
    }

    public interface OnPageClickListener {
        void onPageClick(int position);
    }
}
