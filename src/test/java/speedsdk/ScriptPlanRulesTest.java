package speedsdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.obrevex.gamescript.bean.PlantBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import plan.PlantManager;

/** The rules the plan jobs rest on: a new plan's number. */
@RunWith(RobolectricTestRunner.class)
public class ScriptPlanRulesTest {

    private Application app;
    private final PlantManager manager = PlantManager.getInstance();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The manager comes from getInstance, so a current plan left by another test is cleared
        // first.
        manager.setCurrentPlant(null);
    }

    private void save(PlantBean plant) {
        manager.setCurrentPlant(plant);
        manager.saveCurrentPlant(app);
    }

    @Test
    public void newPlansTakeAFreeNumberAfterADeletion() {
        for (int i = 0; i < 3; i++) {
            save(manager.createPlant(app));
        }
        manager.deletePlant(app, "默认方案1");
        PlantBean next = manager.createPlant(app);
        // From plans 1 to 3 with 1 deleted, the next number is 4, not the freed 1.
        assertEquals("默认方案4", next.plantName);
        assertEquals(4, next.num);
        save(next);
        assertEquals(3, manager.getPlantNames(app).size());
        assertEquals(3, manager.loadPlant(app, "默认方案3").num);
    }
}
