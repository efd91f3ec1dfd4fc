/*
 * A TextView that sets its typeface to the bold condensed sans-serif family when inflated from
 * layout XML.
 */
package com.fentetra.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewAppName extends TextView {

    public TextViewAppName(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
    }
}
