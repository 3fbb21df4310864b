package com.dorvezo.android.ui.common.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.dorvezo.android.DorvezoApplication;

/**
 * A TextView in the app's own font: the medium face for bold text, the regular face otherwise.
 * Java, so that Kotlin callers may pass a nullable fragment activity as the context.
 */
public class TypefaceTextView extends AppCompatTextView {

    public TypefaceTextView(Context context) {
        super(context);
        applyTypeface();
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface();
    }

    private void applyTypeface() {
        setTypeface(appTypeface(getTypeface()));
    }

    /** The app's face for a view whose face is {@code current}: medium for bold, regular otherwise. */
    static Typeface appTypeface(Typeface current) {
        return current != null && current.isBold()
                ? DorvezoApplication.Companion.getMediumTypeface()
                : DorvezoApplication.Companion.getRegularTypeface();
    }
}
