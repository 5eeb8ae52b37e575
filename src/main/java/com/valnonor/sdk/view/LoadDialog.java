/*
 * Shows a loading dialog in a named custom style whose image plays a frame animation, started when
 * the dialog is shown and stopped when it is dismissed.
 */
package com.valnonor.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.valnonor.sdk.util.MResource;

public class LoadDialog extends AlertDialog {
    private ImageView imageView;
    private ImageView image_close;
    private Context context;
    private ImageView image;
    private AnimationDrawable animationDrawable;

    public LoadDialog(Context context) {
        super(context, MResource.getIdByName(context, "style", "customDialog"));
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is added, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getContext(), "layout", "load_dialog"));

        image = findViewById(MResource.getIdByName(getContext(), "id", "image"));

        image.setBackgroundResource(MResource.getIdByName(getContext(), "drawable", "anim_loading"));
        // The cast requires the anim_loading drawable to be an animation list; any other drawable
        // type throws ClassCastException here.
        animationDrawable = (AnimationDrawable) image.getBackground();

        // Stopping on dismiss keeps the animation from running while the dialog is hidden; showing
        // it again restarts it through the show listener.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                animationDrawable.stop();
            }
        });
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                animationDrawable.start();
            }
        });
    }
}
