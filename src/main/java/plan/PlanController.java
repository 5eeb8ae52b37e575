package plan;

import android.app.Activity;

import com.obrevex.gamescript.bean.ClickPointBean;
import com.obrevex.gamescript.bean.PlantBean;

/** Shows, hides and reloads the markers of the current plan's points. */
public class PlanController {

    private static final PlanController CONTROLLER = new PlanController();

    public static final PointState pointState = new PointState();

    public static PlanController getController() {
        return CONTROLLER;
    }

    public void showPoints() {
        ClickPointViewManager.getInstance().setShown(true);
    }

    public void hidePoints() {
        ClickPointViewManager.getInstance().setShown(false);
    }

    /** The markers on screen. */
    public static class PointState {

        public void reset() {
            ClickPointViewManager.getInstance().removeAll();
        }

        /** A marker for each of the plant's points; none for no plant. */
        public void load(Activity activity, PlantBean plant) {
            if (plant == null || plant.clickPointBeans == null) {
                return;
            }
            for (ClickPointBean point : plant.clickPointBeans) {
                ClickPointViewManager.getInstance().showClickPoint(activity, point);
            }
        }
    }
}
