package dimen;

import android.content.Context;

import util.DimensionUtil;

public class CornerRadius {

    /** Corner radius of the speed SDK's buttons, in px. */
    public static int get(Context context) {
        return DimensionUtil.dp(context, 20);
    }
}
