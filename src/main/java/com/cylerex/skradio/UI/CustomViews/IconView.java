package com.cylerex.skradio.UI.CustomViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The alarm and timer icons: dimmed while their time is not set, yet still clickable.
 */
public class IconView extends AppCompatTextView {

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconEnabled(boolean enabled) {
        setAlpha(enabled ? 1f : 0.4f);
    }
}
