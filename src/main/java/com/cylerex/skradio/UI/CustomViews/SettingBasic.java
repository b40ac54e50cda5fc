/*
 * A vertical row of two text views: a bold title taken from the android:text attribute in its XML,
 * and a caption filled in later through setCaption.
 */
package com.cylerex.skradio.UI.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of the radio info dialog: its title (android:text) above a caption.
 */
public class SettingBasic extends LinearLayout {
    private final TextView caption;

    public SettingBasic(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 8dp converted to pixels by screen density; e.g. density 2.0 gives 16 px of padding on
        // each side.
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        TextView title = new TextView(context);
        title.setText(a.getText(0));
        // The TypedArray is recycled once the title has been read, since it is a shared resource.
        a.recycle();
        title.setTypeface(Typeface.DEFAULT_BOLD);
        caption = new TextView(context);
        addView(title);
        addView(caption);
    }

    public void setCaption(String text) {
        caption.setText(text);
    }
}
