package planevent;

import com.obrevex.gamescript.bean.PlantNameBean;

/** Told of plans added, renamed (matched by num) and removed. */
public interface PlanChangeListener {

    void onPlanRemoved(PlantNameBean planName);

    void onPlanRenamed(PlantNameBean planName);

    void onPlanAdded(PlantNameBean planName);
}
