package plan;

import com.obrevex.gamescript.bean.PlantNameBean;

import planevent.PlanChangeListener;

import java.util.ArrayList;
import java.util.List;

/** Tells every plan list of plans added, renamed and removed. */
public class PlanNotifier {

    private static final PlanNotifier INSTANCE = new PlanNotifier();

    private final List<PlanChangeListener> listeners = new ArrayList<>();

    public static PlanNotifier get() {
        return INSTANCE;
    }

    public void addListener(PlanChangeListener listener) {
        listeners.add(listener);
    }

    public void notifyAdded(PlantNameBean planName) {
        for (PlanChangeListener listener : new ArrayList<>(listeners)) {
            listener.onPlanAdded(planName);
        }
    }

    public void notifyRemoved(PlantNameBean planName) {
        for (PlanChangeListener listener : new ArrayList<>(listeners)) {
            listener.onPlanRemoved(planName);
        }
    }

    public void notifyRenamed(PlantNameBean planName) {
        for (PlanChangeListener listener : new ArrayList<>(listeners)) {
            listener.onPlanRenamed(planName);
        }
    }
}
