// Stand-in for com.ethanhua.skeleton.ViewSkeletonScreen of the Skeleton library (not served by any registry here).
// A plain stand-in written for this project: show() puts a frame in the bound view's place (same
// parent, index and layout params) holding the view, made invisible, under the inflated skeleton
// layout; hide() puts the view back, visible. The view stays in the hierarchy meanwhile, so its
// children can still be found and filled. No shimmer.
package com.ethanhua.skeleton;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ViewSkeletonScreen {

    private final View view;
    private final int layoutId;
    private FrameLayout frame;
    private int viewVisibility;

    private ViewSkeletonScreen(Builder builder) {
        view = builder.view;
        layoutId = builder.layoutId;
    }

    public void show() {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (frame != null || parent == null) {
            return;
        }
        int index = parent.indexOfChild(view);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        parent.removeViewAt(index);
        frame = new FrameLayout(view.getContext());
        viewVisibility = view.getVisibility();
        view.setVisibility(View.INVISIBLE);
        frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View skeleton = LayoutInflater.from(view.getContext()).inflate(layoutId, frame, false);
        frame.addView(skeleton);
        parent.addView(frame, index, params);
    }

    public void hide() {
        if (frame == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) frame.getParent();
        ViewGroup.LayoutParams params = frame.getLayoutParams();
        frame.removeView(view);
        if (parent != null) {
            int index = parent.indexOfChild(frame);
            parent.removeViewAt(index);
            parent.addView(view, index, params);
        }
        view.setVisibility(viewVisibility);
        frame = null;
    }

    public static class Builder {

        private final View view;
        private int layoutId;

        public Builder(View view) {
            this.view = view;
        }

        public Builder load(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        /** No shimmer in this stand-in; the app always passes false. */
        public Builder shimmer(boolean shimmer) {
            return this;
        }

        public ViewSkeletonScreen show() {
            ViewSkeletonScreen screen = new ViewSkeletonScreen(this);
            screen.show();
            return screen;
        }
    }
}
