package speedsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obrevex.gamescript.bean.ClickPointBean;
import com.obrevex.gamescript.bean.PlantBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import plan.PlantManager;
import util.DataCache;

/** The rules the plan jobs rest on: storage, comparison, names and numbers. */
@RunWith(RobolectricTestRunner.class)
public class ScriptPlanRulesTest {

    private Application app;
    private final PlantManager manager = PlantManager.getInstance();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager.setCurrentPlant(null);
    }

    private static PlantBean plan(String name, float x) {
        PlantBean plant = new PlantBean();
        plant.plantName = name;
        plant.clickPointBeans = new ArrayList<>();
        ClickPointBean point = new ClickPointBean();
        point.pointX = x;
        plant.clickPointBeans.add(point);
        return plant;
    }

    private void save(PlantBean plant) {
        manager.setCurrentPlant(plant);
        manager.saveCurrentPlant(app);
    }

    @Test
    public void storedPlansComeBackAsFreshEqualCopies() {
        DataCache cache = DataCache.getInstance(app);
        cache.put("刷图/方案 1", plan("刷图/方案 1", 10));
        PlantBean first = (PlantBean) cache.get("刷图/方案 1");
        PlantBean second = (PlantBean) DataCache.getInstance(app).get("刷图/方案 1");
        assertNotSame(first, second);
        assertTrue(first.beEquals(second));
        first.clickPointBeans.get(0).pointX = 11;
        assertFalse("an edited copy differs from the stored one", first.beEquals(second));
        assertFalse(first.beEquals(null));
        cache.remove("刷图/方案 1");
        assertNull(cache.get("刷图/方案 1"));
    }

    @Test
    public void newPlansTakeAFreeNumberAfterADeletion() {
        for (int i = 0; i < 3; i++) {
            save(manager.createPlant(app));
        }
        manager.deletePlant(app, "默认方案1");
        PlantBean next = manager.createPlant(app);
        assertEquals("默认方案4", next.plantName);
        assertEquals(4, next.num);
        save(next);
        assertEquals(3, manager.getPlantNames(app).size());
        assertEquals(3, manager.loadPlant(app, "默认方案3").num);
    }

    @Test
    public void aNameIsADuplicateOnlyForAnotherPlan() {
        PlantBean plant = manager.createPlant(app);
        save(plant);
        assertFalse(manager.hasDuplicateName(app, plant.num, plant.plantName));
        assertTrue(manager.hasDuplicateName(app, plant.num + 1, plant.plantName));
        assertTrue(manager.hasDuplicateName(app, -1, plant.plantName));

        manager.renamePlant(app, "刷图", plant.plantName, plant.num);
        assertEquals("刷图", manager.loadPlant(app, "刷图").plantName);
        assertNull(manager.loadPlant(app, "默认方案1"));
        assertEquals("刷图", manager.getPlantNames(app).get(0).plantName);
    }
}
