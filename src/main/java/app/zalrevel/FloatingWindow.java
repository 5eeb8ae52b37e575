package app.zalrevel;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.script.view.ScriptControlBar;
import app.script.view.ScriptListView;

import callbacks.PlanCallback;

import com.obrevex.speedlib.api.AiShouYou;

import dialog.SpeedListener;
import icon.IconNameResolver;
import plan.PlantManager;
import speed.SpeedStateChecker;
import util.DimensionUtil;
import util.DisplayUtil;
import util.DrawableFactory;

/**
 * The speed SDK's floating window over the host activity: a draggable ball that a tap turns into
 * the panel (the speed panel and the plan list, as the switches allow), which hides back into the
 * ball, or into the plan control bar while a plan is being edited or played. It replaces the one
 * before it (AiShouYou.mCacheDialog).
 */
public class FloatingWindow implements SpeedListener, PlanCallback {

    private final Activity activity;
    private final Dialog dialog;
    private final MovableDialogView ball;
    private final FrameLayout panel;
    private ScriptListView scriptListView;
    private final int ballSize;
    private int ballX;
    private int ballY;

    public FloatingWindow(Activity activity) {
        this.activity = activity;
        // Only one floating window exists at a time: the previous one is dismissed before this one
        // registers itself in mCacheDialog below.
        if (AiShouYou.mCacheDialog != null) {
            AiShouYou.mCacheDialog.dismiss();
        }
        ball = new MovableDialogView(activity);
        ImageView icon = new ImageView(activity);
        icon.setImageDrawable(DrawableFactory.createDrawable(activity, IconNameResolver.getSpeedUpIconName(activity)));
        ballSize = DimensionUtil.dp(activity, 48);
        ball.addView(icon, new LinearLayout.LayoutParams(ballSize, ballSize));

        panel = new FrameLayout(activity);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(DimensionUtil.dp(activity, 12));
        panel.setBackground(background);
        LinearLayout panels = new LinearLayout(activity);
        panels.setOrientation(LinearLayout.VERTICAL);
        panel.addView(panels);
        // The switches are read once, here, so later config changes do not alter the panel. With
        // both switches off the panel is empty.
        if (SpeedStateChecker.isAnySpeedOpen(AiShouYou.getSpeedBean())) {
            panels.addView(new SpeedPanel(activity, this));
        }
        if (SpeedStateChecker.isScriptSpeedOpen(AiShouYou.getSpeedBean())) {
            scriptListView = new ScriptListView(activity, this);
            panels.addView(scriptListView);
        }

        // Because cancel() is overridden, Back or an outside tap never dismisses this window; it
        // lives until dismiss() is called directly.
        dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar) {
            @Override
            public void cancel() {
                // Back, or a tap outside the panel, folds the panel into the ball.
                onHide();
            }
        };
        // The window background is transparent so that only the ball, bar or panel draws anything.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The ball starts at the left edge, a third of the way down. ballX stays 0 until the panel
        // is first opened.
        ballY = DisplayUtil.getScreenHeight(activity) / 3;
        ball.getMovableDialogManager().attach(dialog.getWindow(), this::showPanel);
        showBall();
        dialog.show();
        AiShouYou.mCacheDialog = dialog;
    }

    /** The control bar for the current plan, where the ball was; it is dragged like the ball. */
    private void showBar() {
        ScriptControlBar bar = new ScriptControlBar(activity, this);
        bar.getMovableDialogManager().attach(dialog.getWindow(), null);
        setContent(bar, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START, ballX, ballY);
        // NOT_TOUCH_MODAL and NOT_FOCUSABLE let touches and keys outside the bar reach the game,
        // and no dimming is applied.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private void showBall() {
        // The ball returns to the position saved when the panel opened, with the same pass-through
        // flags as the bar.
        setContent(ball, ballSize, ballSize, Gravity.TOP | Gravity.START, ballX, ballY);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private void showPanel() {
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Saves where the ball was dragged to, so that showBall and showBar put it back there.
        ballX = params.x;
        ballY = params.y;
        // The panel is 96% of the screen width and centred; for example, a 1080 px wide screen
        // gives 1036 px.
        setContent(panel, (int) (DisplayUtil.getScreenWidth(activity) * 0.96f), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER, 0, 0);
        // The panel takes touches and focus and dims the game at 0.4. An outside tap cancels,
        // which folds it back through cancel().
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setDimAmount(0.4f);
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Swaps the window's content and applies its size and position together in a single
     * setAttributes call.
     */
    private void setContent(View content, int width, int height, int gravity, int x, int y) {
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        params.height = height;
        params.gravity = gravity;
        params.x = x;
        params.y = y;
        window.setAttributes(params);
    }

    @Override
    public void onHide() {
        showBall();
    }

    /**
     * The plan list folds the panel away, also as a plan is created or picked for editing: once
     * that has run, a current plan gets the control bar, else the ball comes back.
     */
    @Override
    public void onChanged() {
        // Posted so the switch happens only after the plan list has finished its own handling of
        // the change.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (PlantManager.getInstance().getCurrentPlant() != null) {
                showBar();
            } else {
                showBall();
            }
        });
    }

    @Override
    public void onPointAdded() {
    }

    @Override
    public void onPlanStarted() {
    }

    /** Editing is over: the markers go, no plan is current, and the ball comes back. */
    @Override
    public void onPlanSaved() {
        // Only present when the script switch is on: it clears the list selection and the markers.
        if (scriptListView != null) {
            scriptListView.adapter.setSelectedIndex(-1);
            scriptListView.adapter.notifyDataSetChanged();
            scriptListView.stopAndClearPlant();
        }
        showBall();
    }
}
