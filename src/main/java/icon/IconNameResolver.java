package icon;

import android.content.Context;

import com.obrevex.commonlib.api.Sppt;

public class IconNameResolver {

    public static String getDialogTitleIconName(Context context) {
        if (Sppt.TEST_DEMO) {
            return "dialog_title_95.png";
        }
        String channel = Sppt.getBusinessChannel(context);
        switch (channel) {
            case "aiqu":
                return "dialog_title_aiqu.png";
            default:
                return "dialog_title_95.png";
        }
    }

    public static String getSpeedUpIconName(Context context) {
        String channel = Sppt.getBusinessChannel(context);
        switch (channel) {
            case "aiqu":
                return "speed_up_icon_aiqu.png";
            case "wyss":
                return "speed_up_icon_wyss.png";
            default:
                return "speed_up_icon.png";
        }
    }

    public static String getSpeedPauseNormalIconName(Context context) {
        String channel = Sppt.getBusinessChannel(context);
        switch (channel) {
            case "aiqu":
                return "speed_pause_normal_aiqu.png";
            default:
                return "speed_pause_normal.png";
        }
    }

    public static String getSpeedPausePressIconName(Context context) {
        String channel = Sppt.getBusinessChannel(context);
        switch (channel) {
            case "aiqu":
                return "speed_pause_press_aiqu.png";
            default:
                return "speed_pause_press.png";
        }
    }

    public static String getDeleteIconName(Context context) {
        String channel = Sppt.getBusinessChannel(context);
        switch (channel) {
            case "aiqu":
                return "script_delete_aiqu.png";
            default:
                return "script_delete.png";
        }
    }
}
