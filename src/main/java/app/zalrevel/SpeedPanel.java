/*
 * Builds the vertical speed-control panel and wires its buttons to the speed engine through static
 * state in AiShouYou. mSpeed holds the chosen level and mIsPlaying whether speeding is on. The
 * business channel from Sppt picks the title, the notice and the start/pause widget, so "wyss" and
 * "aiqu" get different layouts and other channels get no title or notice. Each button click first
 * calls initEngine when speeding is being switched on. It then sends the level both to the native
 * speed call and to H5SpeedApi, so native and HTML5 games stay in step. The hide label forwards to
 * the SpeedListener given at construction.
 */
package app.zalrevel;

import theme.ThemeColors;

import util.DimensionUtil;

import util.DisplayUtil;

import util.DrawableFactory;

import util.ShapeFactory;

import icon.IconNameResolver;

import dialog.SpeedListener;

import speed.SpeedCalculator;

import speed.SpeedStateChecker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevex.commonlib.api.Sppt;
import com.obrevex.speedlib.api.AiShouYou;
import com.obrevex.speedlib.h5_api.H5SpeedApi;

public class SpeedPanel extends DisplayScaler {
    public static final String TAG = SpeedPanel.class.getSimpleName();
    /**
     * Shared by every panel in the process. Once true, initEngine skips the native init call; it
     * is read and written under the AiShouYou class lock.
     */
    public static boolean engineInitialized = false;

    /**
     * May be null, in which case the hide label does nothing.
     */
    public SpeedListener listener;

    public SpeedPanel(
            final Activity activity,
            SpeedListener listener
    ) {
        super(activity);

        this.listener = listener;

        // 设置基础属性
        setOrientation(LinearLayout.VERTICAL);
        setPadding(0, 0, 0, DimensionUtil.dp(activity, 12));

        // Used for the speed readout's height and for the left margin of the aiqu start/pause
        // button.
        int screenWidth = DisplayUtil.getScreenWidth(activity);
        String notice;
        // A custom speed interface can supply its own notice; a null interface or an empty notice
        // keeps the default text.
        if (AiShouYou.getCustomSpeedInterface() == null || TextUtils.isEmpty(AiShouYou.getCustomSpeedInterface().notice())) {
            notice = "提示：本加速建议卡牌游戏使用，其他游戏可能会有违反游戏规则 请玩家自行承担后果";
        } else {
            notice = AiShouYou.getCustomSpeedInterface().notice();
        }

        // Used only for the aiqu notice in the bottom row; wyss shows its notice in the theme
        // color under the title.
        final int  noticeTextColor = Color.parseColor("#F32B0C");

        Drawable titleDrawable = DrawableFactory.createDrawable(activity, IconNameResolver.getDialogTitleIconName(activity));
        // 标题部分
        if (Sppt.getBusinessChannel(activity).equals("wyss")) {
            TextView textView = new TextView(activity);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            textView.setTypeface(null, Typeface.BOLD);
            textView.setTextColor(Color.parseColor(ThemeColors.getThemeColor(activity)));
            textView.setText(Html.fromHtml("<i><b>调速器</b></i>"));
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            textParams.topMargin = scale(60);
            addView(textView, textParams);

            addNoticeText(activity, Color.parseColor(ThemeColors.getThemeColor(activity)), notice, this);
        } else if (Sppt.getBusinessChannel(activity).equals("aiqu")) {
            // aiqu stacks the title image and the hide label in one RelativeLayout so the label
            // can overlap the image row.
            RelativeLayout relativeLayout = new RelativeLayout(activity);
            addView(relativeLayout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));

            ImageView imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageDrawable(titleDrawable);
            int properWidth = scale(281);
            int properHeight = scale(87);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(properWidth, properHeight);
            params.topMargin = DimensionUtil.dp(activity, 9);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            relativeLayout.addView(imageView, params);

            TextView hideTextView = new TextView(activity);
            hideTextView.setPadding(scale(48), scale(42), scale(48), scale(42));
            hideTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            hideTextView.setTextColor(Color.parseColor(ThemeColors.getThemeColor(activity)));
            hideTextView.setText("隐藏");
            // With no layout rules the label sits at the top-left corner; the large padding widens
            // its touch area.
            RelativeLayout.LayoutParams hideParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            relativeLayout.addView(hideTextView, hideParams);
            hideTextView.setOnClickListener(v -> {
                onHideClicked(v);
            });
        }

        // 速度调节控制栏
        LinearLayout speedControlLayout = new LinearLayout(activity);
        speedControlLayout.setOrientation(LinearLayout.HORIZONTAL);
        speedControlLayout.setGravity(Gravity.CENTER);
        int speedControlLayoutHeight;

        // With a screen height of 1080 and dp(activity, 3) returning 9: 1080 * 0.96 * 267 / 645 =
        // 429.19, minus 9 is 420.19, times 0.4045 is 169.96. Minus 4 plus 40 gives 205.96, which
        // the cast truncates to 205 pixels.
        speedControlLayoutHeight = (int) ((DisplayUtil.getScreenHeight(activity) * 0.96f * 267.0f / 645.0f - DimensionUtil.dp(activity, 3)) * 0.40449435f - 4f + 40f);

        // -1 is MATCH_PARENT, so the control row spans the panel's width.
        addView(speedControlLayout, new LayoutParams(-1, speedControlLayoutHeight));


        // 当前速度显示
        TextView tv_speed = new TextView(activity);
        // Same base as the row height but scaled by 53/267. For a width of 1080 and dp 9, 420.19 /
        // 267 * 53 = 83.4, so 83 pixels.
        int height = (int) ((screenWidth * 0.96 * 267.0 / 645.0 - DimensionUtil.dp(activity, 3)) / 267.0 * 53.0);
        int width = scale(360);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        tv_speed.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tv_speed.getPaint().setFakeBoldText(true);
        tv_speed.setTextColor(Color.parseColor(ThemeColors.getThemeColor(activity)));
        // A level of 0 is treated as unset and becomes 1, so the display and the bounds in the
        // click handlers start from level 1.
        if (AiShouYou.mSpeed == 0) {
            AiShouYou.mSpeed = 1;
        }
        tv_speed.setText("X" + AiShouYou.mSpeed);
        tv_speed.setGravity(Gravity.CENTER);
        tv_speed.setBackgroundColor(Color.parseColor("#E4E4E4"));

        int buttonPressColor = Color.parseColor(ThemeColors.getPressedColor(activity));
        int buttonNormalColor = Color.parseColor(ThemeColors.getNormalColor(activity));
        int buttonStrokeColor = Color.parseColor(ThemeColors.getThemeColor(activity));
        // Created before the buttons because their click handlers reset its selected state when
        // they switch speeding on.
        View startPauseView = createStartPauseView(activity, screenWidth);
        // 减速按钮
        TextView tv_speed_slow = new TextView(activity);
        tv_speed_slow.setText("减速");
        tv_speed_slow.setLineSpacing(1f, 0.8f);
        tv_speed_slow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv_speed_slow.setGravity(Gravity.CENTER);
        tv_speed_slow.getPaint().setFakeBoldText(true);
        tv_speed_slow.setTextColor(Color.parseColor(ThemeColors.getThemeColor(activity)));
        StateListDrawable slowBg = new StateListDrawable();
        // An empty state set matches every state, so this entry is the fallback background.
        int[] stateNormal = new int[]{};
        int[] statePressed = new int[]{android.R.attr.state_pressed};
        GradientDrawable slowButtonNormalBg = new GradientDrawable();
        Log.e(TAG, "buttonNormalColor = " + buttonNormalColor);
        slowButtonNormalBg.setColor(buttonNormalColor);
        slowButtonNormalBg.setStroke(DimensionUtil.dp(getContext(), 1.5f), buttonStrokeColor);
        slowButtonNormalBg.setCornerRadius(DimensionUtil.dp(getContext(), 5f));
        GradientDrawable slowButtonPressedBg = new GradientDrawable();
        slowButtonPressedBg.setColor(buttonPressColor);
        slowButtonPressedBg.setCornerRadius(DimensionUtil.dp(getContext(), 5f));
        // StateListDrawable uses the first matching entry, so the pressed entry must be added
        // before the catch-all, or the pressed look would never show.
        slowBg.addState(statePressed, slowButtonPressedBg);
        slowBg.addState(stateNormal, slowButtonNormalBg);
        tv_speed_slow.setBackgroundDrawable(slowBg);
        speedControlLayout.addView(tv_speed_slow, new LinearLayout.LayoutParams(DimensionUtil.dp(getContext(), 56), DimensionUtil.dp(getContext(), 45)));
        // Lowers the level but never below 1. If speeding was off, the click also turns it on and
        // deselects the start/pause view. Then it applies the new level.
        tv_speed_slow.setOnClickListener(v -> {
            try {
                if (AiShouYou.mSpeed > 1) {
                    AiShouYou.mSpeed--;
                }
                if (!AiShouYou.mIsPlaying) {
                    AiShouYou.mIsPlaying = true;
                    startPauseView.setSelected(false);
                    initEngine(activity);
                }
                // The native engine receives the speed mapped from the level, while the HTML5 side
                // receives the level itself.
                AiShouYou.aiShouYouSpeed(SpeedCalculator.speedForLevel(AiShouYou.mSpeed));
                H5SpeedApi.h5Speed(AiShouYou.mSpeed);
                tv_speed.setText("X" + AiShouYou.mSpeed);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Added here so the row reads: slow button, speed readout, fast button.
        speedControlLayout.addView(tv_speed, params);

        // 加速按钮
        TextView tv_speed_fast = new TextView(getContext());
        tv_speed_fast.setText("加速");
        tv_speed_fast.setLineSpacing(1f, 0.8f);
        tv_speed_fast.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv_speed_fast.setGravity(Gravity.CENTER);
        tv_speed_fast.getPaint().setFakeBoldText(true);
        tv_speed_fast.setTextColor(Color.parseColor(ThemeColors.getThemeColor(activity)));
        StateListDrawable fastBg = new StateListDrawable();
        // Reuses the slow button's two GradientDrawable objects, so any later change to them
        // affects both buttons.
        fastBg.addState(statePressed, slowButtonPressedBg);
        fastBg.addState(stateNormal, slowButtonNormalBg);
        tv_speed_fast.setBackgroundDrawable(fastBg);
        speedControlLayout.addView(tv_speed_fast, new LinearLayout.LayoutParams(DimensionUtil.dp(getContext(), 56), DimensionUtil.dp(getContext(), 45)));
        // Mirrors the slow button: raises the level up to the maximum, switches speeding on if it
        // was off, then applies the level.
        tv_speed_fast.setOnClickListener(v -> {
            try {
                // The highest level is SpeedCalculator.maxSpeed().
                if (AiShouYou.mSpeed < SpeedCalculator.maxSpeed()) {
                    AiShouYou.mSpeed++;
                }
                if (!AiShouYou.mIsPlaying) {
                    AiShouYou.mIsPlaying = true;
                    startPauseView.setSelected(false);
                    initEngine(activity);
                }
                AiShouYou.aiShouYouSpeed(SpeedCalculator.speedForLevel(AiShouYou.mSpeed));
                H5SpeedApi.h5Speed(AiShouYou.mSpeed);
                tv_speed.setText("X" + AiShouYou.mSpeed);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // 底部提示和按钮
        if (Sppt.getBusinessChannel(activity).equals("aiqu")) {
            LinearLayout lnLayout = new LinearLayout(getContext());
            lnLayout.setOrientation(LinearLayout.HORIZONTAL);
            lnLayout.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams lnParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            lnParams.topMargin = DimensionUtil.dp(getContext(), 2);

            // 开始/暂停按钮
            lnLayout.addView(startPauseView);

            addNoticeText(activity, noticeTextColor, notice, lnLayout);

            addView(lnLayout, lnParams);
        } else if (Sppt.getBusinessChannel(activity).equals("wyss") || Sppt.getBusinessChannel(activity).equals("aiqu")) {
            addView(startPauseView);
        }

        // 设置点击事件
        startPauseView.setOnClickListener(v -> {
            try {
                float speed = AiShouYou.mIsPlaying ? 1f : SpeedCalculator.speedForLevel(AiShouYou.mSpeed);
                initEngine(activity);
                AiShouYou.aiShouYouSpeed(speed);
                H5SpeedApi.h5Speed(AiShouYou.mIsPlaying ? 1 : AiShouYou.mSpeed);
                AiShouYou.mIsPlaying = !AiShouYou.mIsPlaying;
                // Selected means paused, matching the initial state set in createStartPauseView.
                startPauseView.setSelected(!AiShouYou.mIsPlaying);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Hides nothing itself; the listener decides what hiding means.
     */
    private void onHideClicked(View view) {
        if (listener != null) {
            listener.onHide();
        }
    }

    /**
     * Initializes the native speed engine at most once while engineInitialized stays true. The
     * lock makes concurrent callers wait, so only the first one calls aiShouYouInit.
     */
    public static void initEngine(Context context) {
        synchronized (AiShouYou.class) {
            // 判断是否需要初始化引擎
            if (!SpeedStateChecker.isAnySpeedOpen(AiShouYou.getSpeedBean())) {
                return;
            }

            if (!engineInitialized) {
                try {
                    Log.e("GGTAG", "开始初始化");
                    // The native library directory and the three option flags from the speed bean
                    // are passed to the engine.
                    AiShouYou.aiShouYouInit(
                            context,
                            context.getApplicationInfo().nativeLibraryDir,
                            AiShouYou.getSpeedBean().isEngineOpen(),
                            AiShouYou.getSpeedBean().isDayTimeOpen(),
                            AiShouYou.getSpeedBean().isClockTimeOpen()
                    );
                    Log.e("GGTAG", "准备就绪 3");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Set even when the init call throws, so a failed init is not retried.
                engineInitialized = true;
            }
        }
    }

    /**
     * Adds the notice to the given layout, styled per channel: 12sp with wide side margins for
     * wyss, 8sp with 20dp margins for aiqu. Other channels add nothing.
     */
    public final void addNoticeText(Context context, int noticeTextColor, String notice, ViewGroup layout) {
        switch (Sppt.getBusinessChannel(context)) {
            case "wyss":
                TextView textView = new TextView(context);
                textView.setText(notice);
                textView.setGravity(Gravity.START);
                textView.setTextColor(noticeTextColor);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                textParams.topMargin = DimensionUtil.dp(context, 5);
                textParams.leftMargin = DimensionUtil.dp(context, 55);
                textParams.rightMargin = DimensionUtil.dp(context, 55);
                layout.addView(textView, textParams);
                break;
            case "aiqu":
                TextView textView2 = new TextView(context);
                textView2.setText(notice);
                textView2.setGravity(Gravity.START);
                textView2.setTextColor(noticeTextColor);
                textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                LinearLayout.LayoutParams textParams2 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                textParams2.leftMargin = DimensionUtil.dp(context, 20);
                textParams2.rightMargin = DimensionUtil.dp(context, 20);
                layout.addView(textView2, textParams2);
                break;
        }
    }

    /**
     * Returns a channel-specific view with its layout params already set: a gradient ToggleView
     * for wyss, or a state-drawable ImageView for aiqu. Any other channel gets null.
     */
    public final View createStartPauseView(Activity activity, int screenWidth) {
        switch (Sppt.getBusinessChannel(activity)) {
            case "wyss":
                ToggleView toggleView = new ToggleView(activity);
                toggleView.setBackgroundDrawable(ShapeFactory.createGradient(Color.parseColor(ThemeColors.getThemeColor(activity)), Color.parseColor("#F28140"), scale(120)));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        -1, scale(120));
                params.leftMargin = scale(150);
                params.rightMargin = scale(150);
                // Starts selected when speeding is off, so the widget shows the paused state.
                toggleView.setSelected(!AiShouYou.mIsPlaying);
                toggleView.setLayoutParams(params);
                return toggleView;
            case "aiqu":
                ImageView imageView = new ImageView(activity);
                Drawable drawable = ShapeFactory.createStateDrawable(activity, IconNameResolver.getSpeedPauseNormalIconName(activity), IconNameResolver.getSpeedPausePressIconName(activity));
                imageView.setBackgroundDrawable(drawable);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setSelected(!AiShouYou.mIsPlaying);
                // The cast applies before the integer arithmetic. For a height of 1080 and dp 9:
                // (int) 420.19 = 420, times 106 is 44520, divided by 267 is 166, and halved is 83.
                // Adding dp(activity, 2) gives a square side of about 89.
                int height = (int) (DisplayUtil.getScreenHeight((Activity) getContext()) * 0.96f * 267.0f / 645.0f - DimensionUtil.dp(getContext(), 3)) * 106 / 267 / 2;
                height = DimensionUtil.dp(activity, 2) + height;
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                        height, height);
                // Indents the button by about a twelfth of the screen width, for example 93 pixels
                // on a 1080-wide screen.
                params2.leftMargin = (int) (screenWidth / 11.5f);
                imageView.setLayoutParams(params2);
                return imageView;
            default:
                return null;
        }
    }

    /**
     * Full width with wrap-content height, for adding the panel to a FrameLayout.
     */
    public FrameLayout.LayoutParams createLayoutParams(Activity activity) {
        return new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
    }
}
