package app.zalrevel;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrevex.speedlib.api.AiShouYou;

import dialog.SpeedListener;
import icon.IconNameResolver;
import speed.SpeedStateChecker;
import util.DimensionUtil;
import util.DisplayUtil;
import util.DrawableFactory;

/**
 * The speed SDK's floating window over the host activity: a draggable ball that a tap turns into
 * the panel, which hides back into the ball. It replaces the one before it (AiShouYou.mCacheDialog).
 */
public class FloatingWindow implements SpeedListener {

    private final Activity activity;
    private final Dialog dialog;
    private final MovableDialogView ball;
    private final FrameLayout panel;
    private final int ballSize;
    private int ballX;
    private int ballY;

    public FloatingWindow(Activity activity) {
        this.activity = activity;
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
        if (SpeedStateChecker.isAnySpeedOpen(AiShouYou.getSpeedBean())) {
            SpeedPanel speedPanel = new SpeedPanel(activity, this);
            panel.addView(speedPanel, speedPanel.createLayoutParams(activity));
        }

        dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar) {
            @Override
            public void cancel() {
                // Back, or a tap outside the panel, folds the panel into the ball.
                onHide();
            }
        };
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ballY = DisplayUtil.getScreenHeight(activity) / 3;
        ball.getMovableDialogManager().attach(dialog.getWindow(), this::showPanel);
        showBall();
        dialog.show();
        AiShouYou.mCacheDialog = dialog;
    }

    private void showBall() {
        setContent(ball, ballSize, ballSize, Gravity.TOP | Gravity.START, ballX, ballY);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private void showPanel() {
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        ballX = params.x;
        ballY = params.y;
        setContent(panel, (int) (DisplayUtil.getScreenWidth(activity) * 0.96f), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER, 0, 0);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setDimAmount(0.4f);
        dialog.setCanceledOnTouchOutside(true);
    }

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
}
