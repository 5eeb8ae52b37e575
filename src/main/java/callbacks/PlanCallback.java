package callbacks;

/** Implemented by the window that hosts the plan control bar. */
public interface PlanCallback {

    /**
     * FloatingWindow implements this and onPlanStarted as empty methods.
     */
    void onPointAdded();

    void onPlanStarted();

    /** Editing is over (saved or unchanged): the bar closes. */
    void onPlanSaved();
}
