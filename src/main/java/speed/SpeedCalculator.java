package speed;

import com.obrevex.speedlib.api.AiShouYou;

public class SpeedCalculator {

    public static final int DEFAULT_MAX_SPEED = 100;
    public static final float DEFAULT_STEP = 0.5f;

    public static float speedStep = DEFAULT_STEP;

    public static float speedForLevel(int level) {
        if (level > 1) {
            if (AiShouYou.getCustomSpeedInterface() != null &&
                    AiShouYou.getCustomSpeedInterface().stepping() > 0) {
                speedStep = AiShouYou.getCustomSpeedInterface().stepping();
            }
            return 1.0f + (level - 1) * speedStep;
        } else {
            return 1.0f;
        }
    }

    public static int maxSpeed() {
        if (AiShouYou.getCustomSpeedInterface() != null &&
                AiShouYou.getCustomSpeedInterface().maxSpeed() > 0) {
            return AiShouYou.getCustomSpeedInterface().maxSpeed();
        }
        return DEFAULT_MAX_SPEED;
    }
}
