// Stand-in for com.lxj.xpopup.core.BasePopupView of XPopup (not served by any registry here).
// A plain stand-in written for this project: the popup is this FrameLayout shown in a Dialog.
// The first show() inflates getImplLayoutId() into it and, once shown, calls onCreate();
// dismiss() closes the Dialog, and onDismiss() follows however it was closed (also by back or
// a touch outside). No animations.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public abstract class BasePopupView extends FrameLayout {

    private boolean created;
    private Dialog dialog;

    public BasePopupView(Context context) {
        super(context);
    }

    /** 0: no layout to inflate (the content is built in onCreate). */
    protected int getImplLayoutId() {
        return 0;
    }

    /** 0: as tall as the content. */
    protected int getPopupHeight() {
        return 0;
    }

    /** Called once, after the first show(). */
    protected void onCreate() {
    }

    protected void onDismiss() {
    }

    int getPopupGravity() {
        return Gravity.CENTER;
    }

    int getPopupWidth() {
        return Math.round(getResources().getDisplayMetrics().widthPixels * 0.8f);
    }

    public BasePopupView show() {
        if (dialog != null) {
            return this;
        }
        if (!created && getImplLayoutId() != 0) {
            LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
        }
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        final Dialog shown = new Dialog(getContext());
        shown.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shown.setContentView(this);
        Window window = shown.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(getPopupGravity());
        window.setLayout(getPopupWidth(), getPopupHeight() > 0 ? getPopupHeight() : ViewGroup.LayoutParams.WRAP_CONTENT);
        shown.setOnDismissListener(d -> {
            if (dialog == shown) {
                dialog = null;
            }
            onDismiss();
        });
        dialog = shown;
        shown.show();
        if (!created) {
            created = true;
            onCreate();
        }
        return this;
    }

    public void dismiss() {
        if (dialog != null) {
            Dialog shown = dialog;
            dialog = null;
            shown.dismiss();
        }
    }

    public void smartDismiss() {
        dismiss();
    }
}
