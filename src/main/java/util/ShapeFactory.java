package util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class ShapeFactory {

    /** A left-to-right gradient with rounded corners. */
    public static Drawable createGradient(int startColor, int endColor, int radiusPx) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{startColor, endColor});
        drawable.setCornerRadius(radiusPx);
        return drawable;
    }

    /** A left-to-right gradient with its own radius for each corner, clockwise from top left. */
    public static Drawable createGradient(int startColor, int endColor, int topLeft, int topRight, int bottomRight, int bottomLeft) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{startColor, endColor});
        drawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
        return drawable;
    }

    /** Two asset PNGs: the second shows while the view is selected, the first otherwise. */
    public static Drawable createStateDrawable(Activity activity, String normalPng, String selectedPng) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, DrawableFactory.createDrawable(activity, selectedPng));
        drawable.addState(new int[]{}, DrawableFactory.createDrawable(activity, normalPng));
        return drawable;
    }
}
