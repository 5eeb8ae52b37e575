package theme;

import android.content.Context;

import com.obrevex.commonlib.api.Sppt;

/**
 * Colours of the speed SDK's look, per business channel, as strings for Color.parseColor.
 */
public class ThemeColors {

    public static String getThemeColor(Context context) {
        return "wyss".equals(Sppt.getBusinessChannel(context)) ? "#F86938" : "#1E9E64";
    }

    public static String getPressedColor(Context context) {
        return "wyss".equals(Sppt.getBusinessChannel(context)) ? "#FFD9C7" : "#C9EBDA";
    }

    public static String getNormalColor(Context context) {
        return "#FFFFFF";
    }
}
