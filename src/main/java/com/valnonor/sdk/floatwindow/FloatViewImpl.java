package com.valnonor.sdk.floatwindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.zalrevel.MovableDialogView;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.LogoutListener;
import com.valnonor.sdk.domain.NoticeJumpResult;
import com.valnonor.sdk.sideview.WindowHomePage;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Util;

import movable.MovableDialogManager;

/**
 * The game SDK's floating ball over the host activity. It can be dragged; a tap opens the user
 * centre (WindowHomePage) and hides the ball until the centre closes.
 */
public class FloatViewImpl {

    /** The host's logout callback. */
    public static LogoutListener logoutlistener;

    /**
     * One ball per process, bound to the activity it was built with. hidFloat clears it, so the
     * next getInstance(activity) builds a new one.
     */
    private static FloatViewImpl instance;

    private final Activity activity;
    private final Dialog ball;
    /** The user centre closed: the ball comes back. */
    private final HamePageMessage homeClosed = tf -> showFloat();

    private FloatViewImpl(Activity activity) {
        this.activity = activity;
        MovableDialogView view = new MovableDialogView(activity);
        ImageView icon = new ImageView(activity);
        icon.setImageResource(MResource.getIdByName(activity, "drawable", "valnonor_float_ball"));
        // 52dp square, rounded to pixels: 156px at density 3.0.
        int size = Util.dpToPx(activity, 52);
        view.addView(icon, new LinearLayout.LayoutParams(size, size));
        // Starts at the right edge, a quarter of the way down. On a 1080x1920 screen at density
        // 3.0 that is x 924 (1080 - 156) and y 480.
        ball = MovableDialogManager.floatingDialog(activity, view, size, size,
                activity.getResources().getDisplayMetrics().widthPixels - size,
                activity.getResources().getDisplayMetrics().heightPixels / 4);
        // A tap on the movable view runs openHome.
        view.getMovableDialogManager().attach(ball.getWindow(), this::openHome);
    }

    /** The ball of this activity, made on first use; getInstance(null) gives the running one. */
    public static FloatViewImpl getInstance(Context context) {
        // A null or non-Activity context never builds one, so this returns null until an activity
        // has called it.
        if (instance == null && context instanceof Activity) {
            instance = new FloatViewImpl((Activity) context);
        }
        return instance;
    }

    /** Shows the ball, unless the user has turned it off (FloatGoneDialog's "forevergone": for good). */
    public void showFloat() {
        // Read on every call, so turning the ball off takes effect at the next show.
        boolean foreverGone = activity.getSharedPreferences("Red_Point", Context.MODE_PRIVATE).getBoolean("forevergone", false);
        // The finishing check keeps a dialog from being shown over an activity that is going away.
        if (ValnonorSDKAppService.isopenfloat && !foreverGone && !activity.isFinishing()) {
            ball.show();
        }
    }

    private void openHome() {
        // Hidden rather than dismissed, so the same dialog comes back through homeClosed.
        ball.hide();
        WindowHomePage.getInstance(activity, homeClosed);
    }

    /** Opens the user centre at the notice's entry. */
    public void webjump(NoticeJumpResult.CDTO cdto) {
        ball.hide();
        WindowHomePage.getInstance(activity, homeClosed, cdto);
    }

    /** Hides the ball (the user turned it off). */
    public static void CloseFloat() {
        if (instance != null) {
            instance.ball.hide();
        }
    }

    /** After a logout: the user centre closes and the ball goes. */
    public static void hidFloat() {
        // The user centre closes first, then the ball's window is released.
        if (WindowHomePage.instance != null) {
            WindowHomePage.instance.GoneView();
        }
        if (instance != null) {
            instance.ball.dismiss();
            // Cleared so the next getInstance builds a fresh ball.
            instance = null;
        }
    }
}
