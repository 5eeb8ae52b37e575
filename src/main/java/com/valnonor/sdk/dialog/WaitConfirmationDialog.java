/*
 * Shows a waiting animation while a background thread polls ValnonorSDKAppService.PayResult, and
 * switches to a confirmed view once it equals 1. Each show starts a new polling thread, and each
 * dismiss stops the loop through the shared isSure flag and clears ValnonorSDKAppService.PaySure.
 * View changes from the poller reach the UI through a static Handler. The public static payment
 * fields belong to the class and are shared by every instance.
 */
package com.valnonor.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Util;

public class WaitConfirmationDialog extends AlertDialog implements View.OnClickListener{

    /**
     * Volatile, so a write from the main thread is seen at the next loop check of the polling
     * thread.
     */
    private volatile boolean isSure = true;
    private ImageView wait_rocketImage;
    private AnimationDrawable animationDrawable;
    /**
     * A Handler created with no arguments binds to the looper of the thread that initializes this
     * class. Posted work therefore runs on the main thread only if the class is first used there.
     */
    private static Handler handler = new Handler();
    private TextView wait_daozhang_text;
    private TextView wait_fanli_text;
    private TextView wait_cancle_text;
    public static String paytype;
    /**
     * Defaults to 0 until assigned; like the other static fields here, it is shared by all
     * instances.
     */
    public static double money = 0;
    public static String productdesc;
    public static String order;

    private Runnable runnable;

    public WaitConfirmationDialog(Context context) {
        super(context, MResource.getIdByName(context,"style","MyDialogPriva"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getContext(),"layout", "activity_wait_confirmation"));

        wait_rocketImage = findViewById(MResource.getIdByName(getContext(),"id","wait_rocketImage"));
        wait_rocketImage.setBackgroundResource(MResource.getIdByName(getContext(),"drawable","rocket_thrust"));
        animationDrawable = (AnimationDrawable)wait_rocketImage.getBackground();
        wait_daozhang_text = findViewById(MResource.getIdByName(getContext(),"id","wait_daozhang_text"));
        wait_fanli_text = findViewById(MResource.getIdByName(getContext(),"id","wait_fanli_text"));
        wait_cancle_text = findViewById(MResource.getIdByName(getContext(),"id","wait_cancle_text"));
        wait_daozhang_text.setOnClickListener(this);
        wait_fanli_text.setOnClickListener(this);
        wait_cancle_text.setOnClickListener(this);
        // The cancel option appears only after 2000 ms, so the user cannot close the dialog this
        // way right away.
        wait_cancle_text.postDelayed(new Runnable() {
            @Override
            public void run() {
                wait_cancle_text.setVisibility(View.VISIBLE);
            }
        },2000);


        // Waits 500 ms, then polls every 3 seconds. isSure is set false on dismiss or on success,
        // and true again on the next show.
        runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The flag is checked only after each 3000 ms sleep, so after a dismiss the thread
                // can stay alive for up to about 3 seconds.
                while (isSure) {
                    try {
                        getpayway();
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        };

        wait_rocketImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animationDrawable.start();
            }
        });
        // Stopping the loop here makes the polling thread end by itself; it is never interrupted.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                isSure = false;
                ValnonorSDKAppService.PaySure = false;
            }
        });
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                animationDrawable.start();
                isSure = true;
                // A new Thread is created on each show because a Thread object cannot be started
                // twice.
                new Thread(runnable).start();
            }
        });
    }
    public void getpayway() {
        // Every poll that sees PayResult 1 posts another update until the posted code clears
        // isSure. Repeated posts only reapply the same view states.
        if(ValnonorSDKAppService.PayResult==1){
            handler.post(new Runnable() {
                @Override
                public void run() {

                    animationDrawable.stop();
                    wait_rocketImage.setVisibility(View.INVISIBLE);
                    wait_daozhang_text.setVisibility(View.VISIBLE);
                    isSure = false;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // These are separate if statements compared by id. wait_daozhang_text has no branch, so
        // tapping it does nothing here.
        if(v.getId()==wait_cancle_text.getId()){
            dismiss();
        }
        if(v.getId()==wait_fanli_text.getId()){
            Bundle bundle = new Bundle();
            // The bundle carries only actionId 6 and does not dismiss this dialog.
            bundle.putInt("actionId", 6);
            Util.sendmessage(getContext(),bundle);
        }

    }
}
