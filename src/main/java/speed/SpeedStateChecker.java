package speed;

import com.obrevex.speedlib.bean.SpeedBean;

public class SpeedStateChecker {

    public static boolean isH5SpeedOpen(SpeedBean bean) {
        return bean != null && bean.isH5Open();
    }

    public static boolean isAnySpeedOpen(SpeedBean bean) {
        return bean != null && (
                bean.isEngineOpen() ||
                        bean.isDayTimeOpen() ||
                        bean.isClockTimeOpen() ||
                        bean.isH5Open()
        );
    }

    public static boolean isScriptSpeedOpen(SpeedBean bean) {
        return bean != null && bean.isScriptOpen();
    }
}
