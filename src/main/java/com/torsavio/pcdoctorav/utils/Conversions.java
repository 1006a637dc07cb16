/*
 * Converts dp to pixels by screen density, rounded; 10 dp at density 1.5 gives 15.
 */
package com.torsavio.pcdoctorav.utils;

import android.content.Context;

public class Conversions {

    public static int dpiToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
