package uikit;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class CornerDrawables {

    /** A solid colour with rounded corners. */
    public static Drawable create(int color, int radiusPx) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radiusPx);
        return drawable;
    }
}
