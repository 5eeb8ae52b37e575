package util;

import android.content.Context;

public class DimensionUtil {

    /** dp to whole pixels, rounded. */
    public static int dp(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
