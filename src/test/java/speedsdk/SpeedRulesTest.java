package speedsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obrevex.speedlib.api.AiShouYou;
import com.obrevex.speedlib.bean.SpeedBean;
import com.obrevex.speedlib.style.CustomSpeedInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import app.net.UrlFetcher;
import speed.SpeedCalculator;
import speed.SpeedStateChecker;

/** The rules the speed jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SpeedRulesTest {

    @After
    public void tearDown() {
        // The custom interface and speedStep are static, so both are put back for the tests that
        // follow.
        AiShouYou.setCustomSpeedInterface(null);
        SpeedCalculator.speedStep = SpeedCalculator.DEFAULT_STEP;
    }

    private static CustomSpeedInterface custom(float stepping, int max) {
        return new CustomSpeedInterface() {
            @Override
            public String notice() {
                return "";
            }

            @Override
            public float stepping() {
                return stepping;
            }

            @Override
            public int maxSpeed() {
                return max;
            }
        };
    }

    @Test
    public void factorIsOnePlusStepsAboveLevelOne() {
        assertEquals(1f, SpeedCalculator.speedForLevel(0), 0f);
        assertEquals(1f, SpeedCalculator.speedForLevel(1), 0f);
        // With the default step of 0.5, level 3 gives 1 + (3 - 1) × 0.5 = 2; levels 0 and 1 both
        // give 1.
        assertEquals(2f, SpeedCalculator.speedForLevel(3), 0f);
        assertEquals(100, SpeedCalculator.maxSpeed());

        AiShouYou.setCustomSpeedInterface(custom(0f, 0));
        // A stepping or maximum of 0 counts as unset, not as a value.
        assertEquals("a stepping of 0 keeps the default", 2f, SpeedCalculator.speedForLevel(3), 0f);
        assertEquals("a maximum of 0 keeps the default", 100, SpeedCalculator.maxSpeed());
    }

    @Test
    public void switchesDecideWhatIsOpen() throws Exception {
        assertFalse(SpeedStateChecker.isAnySpeedOpen(null));
        assertFalse(SpeedStateChecker.isScriptSpeedOpen(null));
        SpeedBean h5Only = new SpeedBean(new JSONObject("{\"h5\":true}"));
        assertTrue(SpeedStateChecker.isAnySpeedOpen(h5Only));
        assertTrue(SpeedStateChecker.isH5SpeedOpen(h5Only));
        assertFalse(SpeedStateChecker.isScriptSpeedOpen(h5Only));
        SpeedBean scriptOnly = new SpeedBean(new JSONObject("{\"script\":true}"));
        // Script alone doesn't count toward isAnySpeedOpen; H5 alone does.
        assertFalse(SpeedStateChecker.isAnySpeedOpen(scriptOnly));
        assertTrue(SpeedStateChecker.isScriptSpeedOpen(scriptOnly));
        assertFalse("no data object: all off", SpeedStateChecker.isAnySpeedOpen(new SpeedBean((JSONObject) null)));
    }

    @Test
    public void queryJoinsPairsInOrder() {
        // LinkedHashMap keeps insertion order, which the joined query follows.
        Map<String, String> params = new LinkedHashMap<>();
        assertEquals("", UrlFetcher.buildQuery(null));
        assertEquals("", UrlFetcher.buildQuery(params));
        params.put("game", "card-hero");
        params.put("v", "2");
        assertEquals("game=card-hero&v=2", UrlFetcher.buildQuery(params));
    }
}
