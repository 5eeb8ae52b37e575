package dialog;

import movable.MovableDialogManager;

/**
 * A view that moves its window through a MovableDialogManager.
 */
public interface MovableDialog {

    MovableDialogManager getMovableDialogManager();
}
