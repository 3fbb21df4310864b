package com.dorvezo.android.ui.common.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.dorvezo.android.DorvezoApplication;

/**
 * An EditText in the app's own font: the medium face for bold text, the regular face otherwise.
 */
public class TypefaceEditText extends AppCompatEditText {

    public TypefaceEditText(Context context) {
        super(context);
        applyTypeface();
    }

    public TypefaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public TypefaceEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface();
    }

    private void applyTypeface() {
        Typeface current = getTypeface();
        if (current != null && current.isBold()) {
            setTypeface(DorvezoApplication.Companion.getMediumTypeface());
        } else {
            setTypeface(DorvezoApplication.Companion.getRegularTypeface());
        }
    }
}
