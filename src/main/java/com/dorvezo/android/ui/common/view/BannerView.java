/*
 * Stacks a ViewPager and a caption TextView in a RelativeLayout. setViewFactory and setDataList
 * must come before start(), which installs a new adapter over the copied list; the adapter asks
 * the factory for each page's view and uses that view as the page's key. Page turning runs on a
 * main-thread Handler: the single turnPage callback reposts itself, startTurning clears any
 * pending post before posting, and attaching and detaching start and stop it.
 */
package com.dorvezo.android.ui.common.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Image banner of the detail screens: pages through the items, each page made by the view
 * factory, and turns to the next page every 5 s after start(), back to the first after the last.
 * An item whose class has its own toString() (the hospital detail's "1/3") shows that text as a
 * caption in the bottom-right corner. Not generic, so layouts and findViewById can name it;
 * the factory is.
 */
public class BannerView extends RelativeLayout {

    private static final long INTERVAL = 5000;

    private final ViewPager viewPager;
    private final TextView caption;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ViewFactory viewFactory;
    /**
     * Holds copies of the caller's elements, so later changes to the caller's list are not seen
     * here.
     */
    private final List<Object> dataList = new ArrayList<>();
    private boolean started;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            if (dataList.size() > 1) {
                // Wraps to the first page after the last: with 3 items, page 2 moves to (2+1)%3 =
                // 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % dataList.size());
            }
            // Reposts whatever the item count, so turning continues until startTurning or
            // onDetachedFromWindow removes it.
            handler.postDelayed(this, INTERVAL);
        }
    };

    public interface ViewFactory<T> {
        View create(T item, int position, ViewGroup container);
    }

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        caption = new TextView(context);
        // 8dp in pixels, for example 16 px at density 2; the caption's top and bottom padding is a
        // quarter of that.
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        caption.setPadding(padding, padding / 4, padding, padding / 4);
        caption.setTextColor(Color.WHITE);
        caption.setTextSize(12);
        caption.setBackgroundColor(0x66000000);
        caption.setVisibility(GONE);
        LayoutParams captionParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        captionParams.addRule(ALIGN_PARENT_BOTTOM);
        captionParams.addRule(ALIGN_PARENT_END);
        captionParams.setMargins(padding, padding, padding, padding);
        addView(caption, captionParams);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the caption in step with manual swipes and automatic turns alike.
                showCaption(position);
            }
        });
    }

    /**
     * Raw type, so items reach the factory unchecked; the factory must accept whatever was passed
     * to setDataList.
     */
    public void setViewFactory(ViewFactory factory) {
        viewFactory = factory;
    }

    public void setDataList(List list) {
        dataList.clear();
        dataList.addAll(list);
    }

    /** Shows the items from the first and starts turning the pages. */
    public void start() {
        // A fresh adapter on each call, so start() shows the list as it was last set.
        viewPager.setAdapter(new BannerAdapter());
        // Sets the first page's caption directly rather than waiting for a page change.
        showCaption(0);
        started = true;
        startTurning();
    }

    private void startTurning() {
        handler.removeCallbacks(turnPage);
        // Posts only after start(), while attached, and with more than one item. A start() before
        // attachment posts nothing until onAttachedToWindow.
        if (started && isAttachedToWindow() && dataList.size() > 1) {
            handler.postDelayed(turnPage, INTERVAL);
        }
    }

    private void showCaption(int position) {
        // The bounds check covers a position past the list, for example an empty list at start().
        if (position < dataList.size() && hasOwnText(dataList.get(position))) {
            caption.setText(dataList.get(position).toString());
            caption.setVisibility(VISIBLE);
        } else {
            caption.setVisibility(GONE);
        }
    }

    private static boolean hasOwnText(Object item) {
        try {
            // getMethod finds the public toString through the class hierarchy. Items that do not
            // override it report Object and get no caption, while a String or data class item
            // shows its text.
            return item != null && item.getClass().getMethod("toString").getDeclaringClass() != Object.class;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startTurning();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending turn so nothing fires while detached; onAttachedToWindow posts it
        // again.
        handler.removeCallbacks(turnPage);
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return view == object;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, int position) {
            View page = viewFactory.create(dataList.get(position), position, container);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key is the page view, so it is removed from the pager directly.
            container.removeView((View) object);
        }
    }
}
