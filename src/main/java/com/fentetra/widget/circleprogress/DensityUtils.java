/*
 * Converts density-independent pixels to pixels using the given resources' display metrics; 10 dp
 * at density 2 gives 20 px.
 */
package com.fentetra.widget.circleprogress;

import android.content.res.Resources;
import android.util.TypedValue;

public class DensityUtils {

    public static float dpToPx(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}
