/*
 * Builds a sliding panel from the window_order_detailes layout and returns its root view through
 * getInstance. The constructor inflates the layout, picks in and out animations according to
 * WindowHomePage.bottom, slides sum_lin in, and registers the instance as the close button's click
 * listener.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.util.MResource;

class WindowOrderDetailes implements View.OnClickListener{
    private Context mContext;
    private Handler handler = new Handler();
    private Animation an_in;
    private Animation an_out;
    private HamePageMessage hamePageMessage;

    private LinearLayout sum_lin;
    private LayoutInflater inflater;

    private static WindowManager mWindowManager;
    private static WindowManager.LayoutParams wmParams;

    /**
     * Shared by all instances and overwritten by each constructor. getInstance returns it.
     */
    private static LinearLayout containerView;

    private ImageView close;

    private static WindowOrderDetailes windowOrderDetailes;

    /**
     * containerView must be inflated before sumli and the close lookup search it, and
     * initanimation must run before sumli, which uses an_in.
     */
    WindowOrderDetailes(Context context, HamePageMessage hamePageMessage){
        this.hamePageMessage = hamePageMessage;
        mContext = context;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext,"layout","window_order_detailes"), null);
        initanimation();
        sumli();
        close = containerView.findViewById(MResource.getIdByName(mContext,"id","close"));
        close.setOnClickListener(this);
        init();
    }

    /**
     * Both branches construct a new instance, so each call returns a freshly inflated view.
     */
    public static LinearLayout getInstance(Context context, HamePageMessage hamePageMessage) {
        if (containerView == null) {
            windowOrderDetailes = new WindowOrderDetailes(context,hamePageMessage);
        }else{
            windowOrderDetailes = null;
            containerView = null;
            windowOrderDetailes = new WindowOrderDetailes(context,hamePageMessage);
        }
        return containerView;
    }


    /**
     * WindowHomePage.bottom picks the second pair of animations. Fill-after keeps the panel at the
     * end state of whichever animation ran last.
     */
    private void initanimation() {
        if (!WindowHomePage.bottom) {
            an_in = AnimationUtils.loadAnimation(mContext,MResource.getIdByName(mContext,"anim","homepage_in"));
            an_out = AnimationUtils.loadAnimation(mContext,MResource.getIdByName(mContext,"anim","homepage_out"));
        } else {
            an_in = AnimationUtils.loadAnimation(mContext,MResource.getIdByName(mContext,"anim","homepage_in2"));
            an_out = AnimationUtils.loadAnimation(mContext,MResource.getIdByName(mContext,"anim","homepage_out2"));
        }

        an_in.setFillEnabled(true);
        an_in.setFillAfter(true);
        an_out.setFillEnabled(true);
        an_out.setFillAfter(true);
    }

    public void init(){
    }

    public void sumli(){
        sum_lin = containerView.findViewById(MResource.getIdByName(mContext,"id","sum_lin"));
        sum_lin.setAnimation(an_in);
        sum_lin.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
    }
}
