/*
 * Confirmation dialog for hiding the floating window, with a looping frame animation and a "don't
 * show again" toggle. onCreate inflates the layout, opens the "Red_Point" preferences and then
 * calls init, which starts the animation and wires the toggle and both buttons. Cancel only
 * dismisses. Hide clears ValnonorSDKAppService.isopenfloat, closes the float through
 * FloatViewImpl.CloseFloat, dismisses, and stores forevergone as true when the toggle is on.
 */
package com.valnonor.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.floatwindow.FloatViewImpl;
import com.valnonor.sdk.util.MResource;

public class FloatGoneDialog extends AlertDialog implements View.OnClickListener {
    private Context context;
    TextView float_dialog_cancel, float_dialog_hide;
    private AnimationDrawable animationDrawable;
    /**
     * Assigned in onCreate, so onClick relies on the dialog having been shown before a button can
     * reach it.
     */
    public SharedPreferences preferences;

    /**
     * Tracks the "don't show again" toggle: false shows valnonor_gone_img1, true shows
     * valnonor_gone_img2.
     */
    private boolean sure = false;
    ImageView image_gone;


    protected FloatGoneDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "dialog_float_gone"), null);
        setContentView(view);

        preferences = context.getSharedPreferences("Red_Point", Context.MODE_PRIVATE);


        init();
    }

    public void init() {
        ImageView mAnimationImageView = findViewById(MResource.getIdByName(context, "id", "image_animation"));
        mAnimationImageView.setBackgroundResource(MResource.getIdByName(context, "drawable", "rocket_float_ann"));

        // The cast holds only if rocket_float_ann is an animation-list drawable; the background is
        // read back after being set so start runs on the instance the view actually draws.
        animationDrawable = (AnimationDrawable) mAnimationImageView.getBackground();

        animationDrawable.start();

        image_gone = findViewById(MResource.getIdByName(context, "id", "image_gone"));
        image_gone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sure) {
                    image_gone.setImageResource(MResource.getIdByName(context, "drawable", "valnonor_gone_img1"));
                    sure = false;
                } else {
                    image_gone.setImageResource(MResource.getIdByName(context, "drawable", "valnonor_gone_img2"));
                    sure = true;
                }

            }
        });

        float_dialog_cancel = findViewById(MResource.getIdByName(context, "id", "float_dialog_cancel"));
        float_dialog_cancel.setOnClickListener(this);
        float_dialog_hide = findViewById(MResource.getIdByName(context, "id", "float_dialog_hide"));
        float_dialog_hide.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each button is matched by its view id, and the two checks are separate ifs, so with
        // distinct ids exactly one branch runs per click.
        if (v.getId() == float_dialog_cancel.getId()) {
            dismiss();
        }
        if (v.getId() == float_dialog_hide.getId()) {
            ValnonorSDKAppService.isopenfloat = false;
            FloatViewImpl.CloseFloat();
            dismiss();
            // Only true is ever written; with the toggle off, any value saved by an earlier hide
            // stays as it was.
            if (sure) {
                // commit writes to disk synchronously before returning.
                preferences.edit().putBoolean("forevergone", true).commit();
            }
        }
    }

}
