package dialog;

/**
 * Implemented by the window that hosts the panels: the speed panel asks it to hide, the plan list
 * to fold the panel away (into the control bar when a plan is being edited).
 */
public interface SpeedListener {

    void onHide();

    void onChanged();
}
