/*
 * Converts dp to pixels with rounding: 3dp at density 1.5 gives 4.5 + 0.5, which the cast turns
 * into 5.
 */
package com.example.hunanwounicom.utils;

import android.content.Context;

public class DensityUtils {

    /**
     * dp转px
     */
    public static int dip2px(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
