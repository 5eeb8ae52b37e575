package app.zalrevel;

import android.app.Activity;
import android.widget.LinearLayout;

import util.DisplayUtil;

/**
 * LinearLayout for panels drawn on a 1080 px wide design: sizes are scaled by the screen's short
 * side over 1080.
 */
public class DisplayScaler extends LinearLayout {

    private final float factor;

    public DisplayScaler(Activity activity) {
        super(activity);
        factor = Math.min(DisplayUtil.getScreenWidth(activity), DisplayUtil.getScreenHeight(activity)) / 1080f;
    }

    public int scale(int designPx) {
        // For example, on a 720 x 1280 screen the factor is 720/1080 ≈ 0.667, so 300 design px
        // become 200.
        return Math.round(designPx * factor);
    }
}
