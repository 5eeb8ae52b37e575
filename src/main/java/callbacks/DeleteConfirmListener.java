package callbacks;

/**
 * onConfirm follows 删除. onCancel follows 取消, Back, or a tap outside.
 */
public interface DeleteConfirmListener {

    void onConfirm();

    void onCancel();
}
