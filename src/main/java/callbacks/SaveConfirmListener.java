package callbacks;

/** Told after SaveConfirmDialog has saved the plan, under its name or under a new one. */
public interface SaveConfirmListener {

    void onSave();

    /**
     * The new plan's name comes first, then the name of the plan it was copied from.
     */
    void onSaveAs(String newName, String oldName);
}
