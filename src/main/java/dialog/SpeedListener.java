package dialog;

/**
 * Implemented by the window that hosts the speed panel: the panel asks it to hide.
 */
public interface SpeedListener {

    void onHide();
}
