/*
 * Shows the SDK's account home panel as an overlay window and runs every page opened from it. On
 * construction it adds the inflated panel to the WindowManager, choosing size and gravity from the
 * screen orientation. It then binds the panel's views and starts two background loads: one fills
 * in account figures, the other fills up to three guide rows. Most sub-pages are LinearLayouts
 * pushed onto ViewData and added with the same layout params, and the callback handed to each page
 * removes the last entry, so pages close in stack order. Static fields hold the window manager,
 * panel, params and current instance so other classes can push or pop pages and tear the panel
 * down.
 */
package com.valnonor.sdk.sideview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.domain.GongLueResult;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.LogoutcallBack;
import com.valnonor.sdk.domain.MainfragmentResult;
import com.valnonor.sdk.domain.NoticeJumpResult;
import com.valnonor.sdk.floatwindow.FloatViewImpl;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.ui.TipsDialog;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Md5Util;
import com.valnonor.sdk.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the shared click listener for most panel rows; onClick tells them apart by view id,
 * while a few controls (back, close, side switch, float and quick-login toggles, real-name
 * entries) get their own anonymous listeners.
 */
public class WindowHomePage implements View.OnClickListener {

    /**
     * Stack of overlay pages opened on top of the panel, newest last. Every close callback and the
     * static remove() pop the last element, so pages must be closed in the reverse order they were
     * added. GoneView and GoneViewshowFloat walk the whole list to take every page off the window
     * before removing the panel itself.
     */
    private List<LinearLayout> ViewData=new ArrayList<LinearLayout>();

    private Context mContext;
    /**
     * Static so the static helpers addView, remove and GoneViewshowFloat can reach the window
     * without an instance; each new construction overwrites these fields.
     */
    private static WindowManager mWindowManager;
    private static LinearLayout containerView;
    /**
     * One params object is shared by the panel and every page it pushes, so all of them take the
     * same size and gravity. Changing gravity here, as the side switch does, also affects pages
     * added later.
     */
    private static WindowManager.LayoutParams wmParams;
    private LayoutInflater inflater;
    /**
     * Caller's callback, stored statically; GoneViewshowFloat sends false through it once the
     * panel is gone.
     */
    private static HamePageMessage hamePageMessage;
    private ImageView back,show_direction,float_open_close,quick_open_close,main_coin,main_renzheng,iv_bg,
            main_jiantou,iv_phone;
    private LinearLayout message_lin,order_lin,ptb_lin,djq_lin,main_li_1,main_li_2,main_li_3,
            trumpet_lin,change_password_lin,bind_phone_lin;
    /**
     * Entries the server's nav flags can show or hide, filled at the end of init in the order
     * getMainDatas indexes them.
     */
    private List<View> topviews=new ArrayList<>();
    private TextView main_user,copy_user,new_message,red_point_message,ptb_number,djq_number,fuli_number,id_card_text,
            main_gonglue1,main_gonglue2,main_gonglue3,main_li1_tag,main_li2_tag,main_li3_tag,main_activity,main_fanli,main_fanli_button,
            main_fanli_text1,bind_hone_text,switch_text,main_gonglue_more,main_ttb;
    private Handler handler = new Handler();
    private Animation an_in,an_out;
    private Configuration mConfiguration;
    /**
     * Orientation read once in initWindow; initview and init use it to pick animations and decide
     * whether the side-switch row is shown.
     */
    private int ori;
    /**
     * Static, so the chosen side survives into later panels; the side button flips it and moves
     * the window between top-left and top-right.
     */
    public static boolean isleft = true;
    /**
     * Set by initWindow: false in landscape, true in portrait.
     */
    public static boolean bottom = true;
    /**
     * Becomes true once identity binding is confirmed, either from server data or from a
     * successful identity page; while it is true both real-name entries ignore taps.
     */
    public static boolean isreal = false;
    private RelativeLayout sum_lin;
    private RelativeLayout valnonor_re2,valnonor_re3,valnonor_re4,valnonor_re5,mian_re_huodong,main_djq_more;
    /**
     * Most recent panel; the static helpers act on its ViewData, and the teardown methods set it
     * back to null.
     */
    public static WindowHomePage instance;
    /**
     * Last successful account summary; null until getMainDatas succeeds, which keeps the activity
     * entry from opening a page with no URL.
     */
    private MainfragmentResult datas;
    /**
     * Guide items in server order; onClick reads indexes 0 to 2 when a guide row is tapped.
     */
    private List<GongLueResult.ListBean> gongluedata;
    /**
     * fanliopen tracks whether the rebate text is expanded. bandPhone mirrors the server's mobile
     * flag: it gates password change and sets the bind-phone page title.
     */
    private boolean fanliopen=false,bandPhone=false;

    /**
     * Order matters: initWindow must run first, because initview looks up views in the
     * containerView it inflates and reads the ori it sets.
     */
    WindowHomePage(Context context, HamePageMessage message){
        hamePageMessage=message;
        mContext = context;
        initWindow();
        initview();
    }
    /**
     * Builds a new panel, with its own window, on every call and stores it as the static instance
     * that the static helpers use.
     */
    public static  WindowHomePage getInstance(Context context, HamePageMessage message){
        if(instance!=null){
            instance=null;
        }
        instance = new WindowHomePage(context,message);
        return instance;
    }

    /**
     * Same setup as the two-argument constructor, then jump opens the page the notice points at on
     * top of the new panel.
     */
    WindowHomePage(Context context, HamePageMessage message, NoticeJumpResult.CDTO cdto){
        hamePageMessage=message;
        mContext = context;
        initWindow();
        initview();
        jump(cdto);
    }
    /**
     * Notice-driven entry point: returns a panel that already has the notice's target page open
     * above it.
     */
    public static  WindowHomePage getInstance(Context context, HamePageMessage message, NoticeJumpResult.CDTO cdto){
        if(instance!=null){
            instance=null;
        }
        instance = new WindowHomePage(context,message,cdto);
        return instance;
    }
    /**
     * Removes every stacked page, then the panel, then clears the instance. Unlike
     * GoneViewshowFloat, it sends nothing to the caller's callback.
     */
    public void GoneView (){
        for(int i=0;i<ViewData.size();i++){
            mWindowManager.removeView(ViewData.get(i));
        }
        mWindowManager.removeView(containerView);
        instance=null;
    }
    /**
     * Static teardown used by the back button after its exit animation. It removes the current
     * instance's pages and the panel, sends false through the stored callback so the caller can
     * react, and clears instance. It needs instance to be set when called.
     */
    public static void GoneViewshowFloat (){

        for(int i=0;i<instance.ViewData.size();i++){
            mWindowManager.removeView(instance.ViewData.get(i));
        }
        mWindowManager.removeView(containerView);
        hamePageMessage.sendMessage(false);
        instance=null;
    }


    /**
     * Type 1 opens a web page with the notice's own URL and title. Any other type maps
     * activitytype 2 to 6 onto the coupon entry and valnonor_re2 to valnonor_re5, simulating a
     * click so onClick's page handling is reused. An activitytype outside 2 to 6 opens nothing.
     */
    private void jump(NoticeJumpResult.CDTO cdto) {
        if(cdto.getType()==1){
            ViewData.add(WindowWeb.getInstance(mContext, new HamePageMessage() {
                @Override
                public void sendMessage(boolean tf) {
                    // Pops the top page; this removes the web page itself only while it is still
                    // the last one pushed.
                    mWindowManager.removeView(ViewData.get(ViewData.size()-1));
                    ViewData.remove(ViewData.size()-1);
                }
            },cdto.getUrl(),cdto.getTitle()));
            // Added with the shared wmParams, so the page takes the panel's size and gravity.
            mWindowManager.addView(ViewData.get(ViewData.size()-1), wmParams);
        }else {
            // Each performClick below reaches onClick, because init registered this object as the
            // listener of these views.
            switch (cdto.getActivitytype()){
                case 2:
                    main_djq_more.performClick();
                    break;
                case 3:
                    valnonor_re2.performClick();
                    break;
                case 4:
                    valnonor_re3.performClick();
                    break;
                case 5:
                    valnonor_re4.performClick();
                    break;
                case 6:
                    valnonor_re5.performClick();
                    break;
            }
        }

    }

    /**
     * Sizes the panel by orientation. For example, landscape on a 1920-pixel-wide display gives
     * width 1920/2+120 = 1080 at top-left with full height. Portrait on a 2000-pixel-tall display
     * gives height 2000*3/4 = 1500 at the bottom with full width. Any other orientation value
     * leaves gravity, width and height at their defaults.
     */
    private void initWindow() {
        mWindowManager= (WindowManager) mContext.getSystemService(mContext.WINDOW_SERVICE);//获取WindowManager
        wmParams = new WindowManager.LayoutParams();//获取WindowManager的布局参数对象
        // An attached-dialog window type, which places the panel above the window of the context
        // it was created from.
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        wmParams.format = PixelFormat.RGBA_8888;   //设置图片格式，效果为背景透明
        // FLAG_NOT_TOUCH_MODAL lets touches outside the panel's bounds pass to the windows behind
        // it instead of being swallowed.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // Raw display size in pixels, read before the orientation check so both branches can size
        // from it.
        int width = mWindowManager.getDefaultDisplay().getWidth();
        int height = mWindowManager.getDefaultDisplay().getHeight();
        mConfiguration=mContext.getResources().getConfiguration(); // 获取设置的配置信息
        ori = mConfiguration.orientation; // 获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            wmParams.gravity = Gravity.TOP | Gravity.LEFT;
            wmParams.width=width/2+120;
            wmParams.height=FrameLayout.LayoutParams.MATCH_PARENT;
            bottom=false;
        }
        else if(ori == Configuration.ORIENTATION_PORTRAIT){
            wmParams.gravity = Gravity.BOTTOM;
            wmParams.height=height*3/4;
            wmParams.width=FrameLayout.LayoutParams.MATCH_PARENT;
            bottom=true;
        }
        inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);//创建悬浮框布局
        // Inflated without a parent, so its size comes entirely from wmParams when added below.
        containerView = (LinearLayout)inflater.inflate(MResource.getIdByName(mContext,"layout","home_page"), null);
        // The panel is on screen before initview runs, so the slide-in animation set there plays
        // on an attached view.
        mWindowManager.addView(containerView, wmParams);
    }
    /**
     * Loads the slide-in and slide-out animations for the orientation, wires the header controls,
     * then calls init and the two loaders in that order.
     */
    private void initview() {
        if(ori == Configuration.ORIENTATION_LANDSCAPE){
            an_in  = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext,"anim","homepage_in"));
            an_out = AnimationUtils.loadAnimation(mContext,MResource.getIdByName(mContext,"anim","homepage_out"));
        }else if(ori == Configuration.ORIENTATION_PORTRAIT){
            an_in  = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext,"anim","homepage_in2"));
            an_out = AnimationUtils.loadAnimation(mContext,MResource.getIdByName(mContext,"anim","homepage_out2"));
        }
        // Fill-after keeps each animation's end state, so the panel stays in place after sliding
        // in and stays hidden after sliding out.
        an_in.setFillEnabled(true);
        an_in.setFillAfter(true);
        an_out.setFillEnabled(true);
        an_out.setFillAfter(true);

        sum_lin=containerView.findViewById(MResource.getIdByName(mContext,"id","sum_lin"));
        // Setting the animation before making the view visible makes the slide-in play as the
        // panel first appears.
        sum_lin.setAnimation(an_in);
        sum_lin.setVisibility(View.VISIBLE);

        back=containerView.findViewById(MResource.getIdByName(mContext,"id","back"));

        // Close reuses back's exit sequence. Once back has disabled itself, further close taps do
        // nothing, so the panel is torn down at most once from here.
        containerView.findViewById(MResource.getIdByName(mContext,"id","close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (back.isClickable()) back.performClick();
            }
        });
        containerView.findViewById(MResource.getIdByName(mContext,"id","agreement")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a context
                // that may not be an Activity.
                Intent i = new Intent(mContext, FloatWebActivity.class);
                i.putExtra("title", "用户协议");
                i.putExtra("url", "https://www.gamesite.example/help/agreement.html");
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(i);
            }
        });
        containerView.findViewById(MResource.getIdByName(mContext,"id","agreement1")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(mContext, FloatWebActivity.class);
                i.putExtra("title", "隐私协议");
                i.putExtra("url", "https://www.gamesite.example/help/privacyPolicy.html");
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(i);
            }
        });
        // Exit sequence: slide out, then tear down after a delay.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled first so repeated taps cannot schedule a second teardown. The 500 ms
                // delay gives an_out time to play before GoneViewshowFloat removes the windows.
                back.setClickable(false);
                sum_lin.setAnimation(an_out);
                sum_lin.setVisibility(View.INVISIBLE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GoneViewshowFloat();
                    }
                }, 500);
            }
        });

        main_user=containerView.findViewById(MResource.getIdByName(mContext,"id","main_user"));
        valnonor_re2=containerView.findViewById(MResource.getIdByName(mContext,"id","valnonor_re2"));
        valnonor_re3=containerView.findViewById(MResource.getIdByName(mContext,"id","valnonor_re3"));
        valnonor_re4=containerView.findViewById(MResource.getIdByName(mContext,"id","valnonor_re4"));
        valnonor_re5=containerView.findViewById(MResource.getIdByName(mContext,"id","valnonor_re5"));
        // These four entries route through onClick, which is what lets jump trigger them with
        // performClick.
        valnonor_re2.setOnClickListener(this);
        valnonor_re3.setOnClickListener(this);
        valnonor_re4.setOnClickListener(this);
        valnonor_re5.setOnClickListener(this);
        // init runs after the valnonor_re fields are found because it puts them into topviews. The
        // loaders run last because their results write into views that init binds.
        init();
        getMainDatas();
        getgonglue();
    }

    /**
     * Binds the remaining views, attaches listeners and fills topviews; it is called once from
     * initview before any data arrives.
     */
    public void init(){
        bind_phone_lin=containerView.findViewById(MResource.getIdByName(mContext,"id","bind_phone_lin"));
        iv_phone=containerView.findViewById(MResource.getIdByName(mContext,"id","iv_phone"));
        bind_hone_text=containerView.findViewById(MResource.getIdByName(mContext,"id","bind_hone_text"));
        main_gonglue1=containerView.findViewById(MResource.getIdByName(mContext,"id","main_gonglue1"));
        main_gonglue2=containerView.findViewById(MResource.getIdByName(mContext,"id","main_gonglue2"));
        main_gonglue3=containerView.findViewById(MResource.getIdByName(mContext,"id","main_gonglue3"));
        main_li1_tag=containerView.findViewById(MResource.getIdByName(mContext,"id","main_li1_tag"));
        main_li2_tag=containerView.findViewById(MResource.getIdByName(mContext,"id","main_li2_tag"));
        main_li3_tag=containerView.findViewById(MResource.getIdByName(mContext,"id","main_li3_tag"));
        main_li_1=containerView.findViewById(MResource.getIdByName(mContext,"id","main_li_1"));
        main_li_2=containerView.findViewById(MResource.getIdByName(mContext,"id","main_li_2"));
        main_li_3=containerView.findViewById(MResource.getIdByName(mContext,"id","main_li_3"));
        order_lin=containerView.findViewById(MResource.getIdByName(mContext,"id","order_lin"));
        ptb_lin=containerView.findViewById(MResource.getIdByName(mContext,"id","ptb_lin"));
        djq_lin=containerView.findViewById(MResource.getIdByName(mContext,"id","djq_lin"));
        ptb_number=containerView.findViewById(MResource.getIdByName(mContext,"id","ptb_number"));
        djq_number=containerView.findViewById(MResource.getIdByName(mContext,"id","djq_number"));
        fuli_number=containerView.findViewById(MResource.getIdByName(mContext,"id","fuli_number"));
        red_point_message=containerView.findViewById(MResource.getIdByName(mContext,"id","red_point_message"));
        new_message=containerView.findViewById(MResource.getIdByName(mContext,"id","new_message"));
        main_li_1.setOnClickListener(this);
        main_li_2.setOnClickListener(this);
        main_li_3.setOnClickListener(this);
        order_lin.setOnClickListener(this);
        ptb_lin.setOnClickListener(this);
        djq_lin.setOnClickListener(this);

        main_jiantou=containerView.findViewById(MResource.getIdByName(mContext,"id","main_jiantou"));
        main_fanli_button=containerView.findViewById(MResource.getIdByName(mContext,"id","main_fanli_button"));
        main_fanli_button.setOnClickListener(this);
        main_fanli_text1=containerView.findViewById(MResource.getIdByName(mContext,"id","main_fanli_text1"));
        main_fanli_text1.setOnClickListener(this);
        main_fanli=containerView.findViewById(MResource.getIdByName(mContext,"id","main_fanli"));
        main_activity=containerView.findViewById(MResource.getIdByName(mContext,"id","main_activity"));
        iv_bg=containerView.findViewById(MResource.getIdByName(mContext,"id","iv_bg"));
        switch_text=containerView.findViewById(MResource.getIdByName(mContext,"id","switch_text"));
        switch_text.setOnClickListener(this);

        copy_user=containerView.findViewById(MResource.getIdByName(mContext,"id","copy_user"));
        copy_user.setOnClickListener(this);
        mian_re_huodong=containerView.findViewById(MResource.getIdByName(mContext,"id","mian_re_huodong"));
        mian_re_huodong.setOnClickListener(this);
        main_gonglue_more=containerView.findViewById(MResource.getIdByName(mContext,"id","main_gonglue_more"));
        main_gonglue_more.setOnClickListener(this);
        main_djq_more=containerView.findViewById(MResource.getIdByName(mContext,"id","main_djq_more"));
        main_djq_more.setOnClickListener(this);
        message_lin=containerView.findViewById(MResource.getIdByName(mContext,"id","message_lin"));
        message_lin.setOnClickListener(this);
        trumpet_lin=containerView.findViewById(MResource.getIdByName(mContext,"id","trumpet_lin"));
        trumpet_lin.setOnClickListener(this);
        change_password_lin=containerView.findViewById(MResource.getIdByName(mContext,"id","change_password_lin"));
        change_password_lin.setOnClickListener(this);
        show_direction=containerView.findViewById(MResource.getIdByName(mContext,"id","show_direction"));
        // The side-switch row appears only in landscape, where the panel spans about half the
        // width and can sit on either side.
        if(ori == Configuration.ORIENTATION_LANDSCAPE){
            containerView.findViewById(MResource.getIdByName(mContext,"id","lin_show_direction")).setVisibility(View.VISIBLE);
        }

        show_direction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips between top-left and top-right and pushes the new gravity with
                // updateViewLayout; the icon follows the new state.
                if(isleft){
                    isleft=false;
                    wmParams.gravity= Gravity.TOP | Gravity.RIGHT;
                    mWindowManager.updateViewLayout(containerView, wmParams);
                    show_direction.setImageResource(MResource.getIdByName(mContext,"drawable","valnonor_safe_close"));
                }else{
                    isleft=true;
                    wmParams.gravity= Gravity.TOP | Gravity.LEFT;
                    mWindowManager.updateViewLayout(containerView, wmParams);
                    show_direction.setImageResource(MResource.getIdByName(mContext,"drawable","valnonor_safe_open"));
                }
            }
        });
        float_open_close=containerView.findViewById(MResource.getIdByName(mContext,"id","float_open_close"));
        float_open_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning the floating icon off asks for confirmation through TipsDialog, and only
                // the sure callback clears the flag and closes the float. Turning it on just sets
                // the flag and the icon.
                if(ValnonorSDKAppService.isopenfloat){
                    TipsDialog dialog = new TipsDialog(mContext, new TipsLinener() {
                        @Override
                        public void sure() {
                            ValnonorSDKAppService.isopenfloat=false;
                            float_open_close.setImageResource(MResource.getIdByName(mContext,"drawable","valnonor_safe_close"));
                            FloatViewImpl.CloseFloat();
                        }
                    });
                    dialog.show();
                    // Clearing FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM once the dialog's
                    // window exists lets the dialog take focus and input. The two calls below then
                    // stop back presses and outside taps from dismissing it.
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                }else {
                    ValnonorSDKAppService.isopenfloat=true;
                    float_open_close.setImageResource(MResource.getIdByName(mContext,"drawable","valnonor_safe_open"));
                }
            }
        });
        quick_open_close=containerView.findViewById(MResource.getIdByName(mContext,"id","quick_open_close"));
        // The initial icon reflects the current quick-login flag, so the switch shows the saved
        // state when the panel opens.
        if (ValnonorSDKAppService.isQuickLogin) {
            quick_open_close.setImageResource(MResource.getIdByName(mContext, "drawable", "valnonor_safe_open"));
        } else {
            quick_open_close.setImageResource(MResource.getIdByName(mContext, "drawable", "valnonor_safe_close"));
        }
        quick_open_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the quick-login flag and saves it under isquicklogin in the user_setting
                // preferences. commit writes synchronously, so the value is on disk before the
                // handler returns.
                SharedPreferences settings = mContext.getSharedPreferences("user_setting", 0);
                SharedPreferences.Editor editor = settings.edit();
                if (ValnonorSDKAppService.isQuickLogin) {
                    ValnonorSDKAppService.isQuickLogin = false;
                    quick_open_close.setImageResource(MResource.getIdByName(mContext, "drawable", "valnonor_safe_close"));
                } else {
                    ValnonorSDKAppService.isQuickLogin = true;
                    quick_open_close.setImageResource(MResource.getIdByName(mContext, "drawable", "valnonor_safe_open"));
                }
                editor.putBoolean("isquicklogin",ValnonorSDKAppService.isQuickLogin);
                editor.commit();

            }
        });

        main_user=containerView.findViewById(MResource.getIdByName(mContext,"id","main_user"));
        main_coin=containerView.findViewById(MResource.getIdByName(mContext,"id","main_coin"));
        main_ttb=containerView.findViewById(MResource.getIdByName(mContext,"id","main_ttb"));
        // main_ttb and main_coin share the onClick dispatch; main_coin opens the personal center
        // page.
        bind_phone_lin.setOnClickListener(this);
        main_ttb.setOnClickListener(this);
        main_coin.setOnClickListener(this);
        main_renzheng=containerView.findViewById(MResource.getIdByName(mContext,"id","main_renzheng"));
        main_renzheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored once the user is verified. Otherwise it pushes an identity page whose
                // callback, on true, marks the user verified and updates the badge and label; it
                // pops that page either way.
                if(isreal){
                    return;
                }
                ViewData.add(WindowIdentify.getInstance(mContext, new HamePageMessage() {
                    @Override
                    public void sendMessage(boolean tf) {
                        if(tf){
                            main_renzheng.setImageResource(MResource.getIdByName(mContext,"drawable","main_authentication_img2"));
                            id_card_text.setText("已绑定");
                            isreal=true;
                        }
                        // Pops only after the state update so the badge is already current when
                        // the panel is visible again.
                        mWindowManager.removeView(ViewData.get(ViewData.size()-1));
                        ViewData.remove(ViewData.size()-1);
                    }
                }));
                mWindowManager.addView(ViewData.get(ViewData.size()-1), wmParams);
            }
        });
        // Same flow as the badge above, but on success it updates only the badge image and isreal.
        containerView.findViewById(MResource.getIdByName(mContext,"id","real_name_lin")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isreal){
                    return;
                }
                ViewData.add(WindowIdentify.getInstance(mContext, new HamePageMessage() {
                    @Override
                    public void sendMessage(boolean tf) {
                        if(tf){
                            main_renzheng.setImageResource(MResource.getIdByName(mContext,"drawable","main_authentication_img2"));
                            isreal=true;
                        }
                        mWindowManager.removeView(ViewData.get(ViewData.size()-1));
                        ViewData.remove(ViewData.size()-1);
                    }
                }));
                mWindowManager.addView(ViewData.get(ViewData.size()-1), wmParams);
            }
        });
        // Bound after the listeners above; they read it only when a callback fires, by which time
        // it is set.
        id_card_text = containerView.findViewById(MResource.getIdByName(mContext,"id","id_card_text"));
        gongluedata=new ArrayList<>();
        topviews.add(main_djq_more);
        topviews.add(valnonor_re2);
        topviews.add(valnonor_re3);
        topviews.add(valnonor_re4);
        topviews.add(valnonor_re5);
    }
    /**
     * Lets other pages push a layout onto the stack with the panel's params. It requires an
     * existing instance, and the page must later be popped with remove or a callback of its own.
     */
    public static void addView(LinearLayout linearLayout){
        instance.ViewData.add(linearLayout);
        mWindowManager.addView(linearLayout, wmParams);
    }
    /**
     * Pops the most recently pushed page. It expects at least one page on the stack; on an empty
     * stack get(size()-1) throws IndexOutOfBoundsException.
     */
    public static void remove(){
        mWindowManager.removeView(instance.ViewData.get(instance.ViewData.size()-1));
        instance.ViewData.remove(instance.ViewData.size()-1);
    }


    /**
     * Fetches the account summary off the UI thread and applies it in onPostExecute on the UI
     * thread. Any exception becomes a null result, and a null result or a status other than "1"
     * leaves every view unchanged. It runs again after the wallet, message and bind-phone pages
     * report back, so every field is overwritten rather than appended.
     */
    public void getMainDatas() {
        new AsyncTask<Void, Void, MainfragmentResult>() {
            @Override
            protected MainfragmentResult doInBackground(Void... voids) {
                MainfragmentResult datas = null;
                try {
                    datas = GetDataImpl.getInstance(mContext).GetMainDatas();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return datas;
            }

            @Override
            protected void onPostExecute(MainfragmentResult result) {
                super.onPostExecute(result);
                if (mContext != null && result!=null && result.getA().equals("1")) {
                    datas=result;
                    main_user.setText("用户名: "+ValnonorSDKAppService.userinfo.username);
                    // The avatar is loaded only for a non-empty URL; otherwise the layout's
                    // default image stays.
                    if (!datas.getC().getUinfo().getAvatar().equals("")){
                        Util.loadImage(datas.getC().getUinfo().getAvatar(), main_coin, 1);
                    }

                    // Expects nav to have at least five flags. They map by position onto topviews
                    // in the order main_djq_more, valnonor_re2 to valnonor_re5. A value of 1 shows the
                    // entry and anything else hides it.
                    for (int i=0;i<5;i++){
                        topviews.get(i).setVisibility(result.getC().getNav().get(i)==1?View.VISIBLE:View.GONE);
                    }

                    main_ttb.setText("UID: "+ValnonorSDKAppService.userinfo.uid);
                    // Balances are shown as returned by the server, prefixed with the currency
                    // sign, with no formatting applied here.
                    ptb_number.setText("￥"+datas.getC().getUinfo().getMoney());
                    djq_number.setText("￥"+datas.getC().getUinfo().getCouponBalance());
                    fuli_number.setText("￥"+datas.getC().getUinfo().getWelfareBalance());

                    // The count becomes the badge text, and a count of 0 hides the badge, so only
                    // a positive count is visible.
                    red_point_message.setText(datas.getC().getUinfo().getSystemMsgNum()+"");
                    red_point_message.setVisibility(datas.getC().getUinfo().getSystemMsgNum()==0?View.GONE:View.VISIBLE);
                    new_message.setText(datas.getC().getUinfo().getNewMsg());

                    // Text under four lines needs no expand button, so the button is hidden;
                    // longer text keeps it for the toggle in onClick.
                    main_fanli.setText(datas.getC().getGinfo().getFanli());
                    if(main_fanli.getLineCount()<4){
                        main_fanli_button.setVisibility(View.GONE);
                    }
                    // An id_card value of "1" marks the user verified, which makes both real-name
                    // entries ignore taps. Any other value leaves the current state as it is.
                    if(datas.getC().getUinfo().getId_card().equals("1")){
                        main_renzheng.setImageResource(MResource.getIdByName(mContext,"drawable","main_authentication_img2"));
                        isreal=true;
                        id_card_text.setText("已绑定");
                    }

                    // A mobile value of "1" means a phone is bound. It drives the icon, label and
                    // colour and sets bandPhone, which the bind-phone title and password-change
                    // check read.
                    bandPhone=datas.getC().getUinfo().getMobile().equals("1");
                    iv_phone.setImageResource(MResource.getIdByName(mContext,"drawable",bandPhone?"valnonor_phone_bind2":"valnonor_phone_bind1"));
                    bind_hone_text.setText(bandPhone?"已绑定":"未绑定");
                    bind_hone_text.setTextColor(Color.parseColor(bandPhone?"#10732C":"#333333"));


                }
            }
        }.execute();

    }
    /**
     * Requests guide items with the arguments "3" and "1" and fills up to three rows. Items are
     * appended to gongluedata, which onClick reads by row index when a row is tapped.
     */
    public void getgonglue() {
        new AsyncTask<Void, Void, GongLueResult>() {
            @Override
            protected GongLueResult doInBackground(Void... voids) {
                GongLueResult datas = null;
                try {
                    datas = GetDataImpl.getInstance(mContext).GetGonglueDatas("3","1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return datas;
            }

            @Override
            protected void onPostExecute(GongLueResult result) {
                super.onPostExecute(result);
                if (mContext != null & result!=null) {
                    gongluedata.addAll(result.getList());
                    // Capped at three rows: 5 items give 3, 2 items give 2, and 0 items give 0,
                    // which matches no case and shows no row.
                    int i = gongluedata.size()>3?3:gongluedata.size();
                    // Cases fall through on purpose: 3 fills rows 3, 2 and 1, and 2 fills rows 2
                    // and 1. Tags 活动 and 新闻 get red and blue backgrounds; any other tag keeps the
                    // layout's background.
                    switch (i){
                        case 3:
                            if(result.getList().get(2).getTag().equals("活动")){
                                main_li3_tag.setBackgroundResource(MResource.getIdByName(mContext,"drawable","valnonor_red_bg"));
                            }else if(result.getList().get(2).getTag().equals("新闻")){
                                main_li3_tag.setBackgroundResource(MResource.getIdByName(mContext,"drawable","valnonor_blue"));
                            }
                            main_gonglue3.setText(result.getList().get(2).getTitle());
                            main_li3_tag.setText(result.getList().get(2).getTag());
                            main_li_3.setVisibility(View.VISIBLE);
                        case 2:
                            if(result.getList().get(1).getTag().equals("活动")){
                                main_li2_tag.setBackgroundResource(MResource.getIdByName(mContext,"drawable","valnonor_red_bg"));
                            }else if(result.getList().get(1).getTag().equals("新闻")){
                                main_li2_tag.setBackgroundResource(MResource.getIdByName(mContext,"drawable","valnonor_blue"));
                            }
                            main_li2_tag.setText(result.getList().get(1).getTag());
                            main_gonglue2.setText(result.getList().get(1).getTitle());
                            main_li_2.setVisibility(View.VISIBLE);
                        case 1:
                            if(result.getList().get(0).getTag().equals("活动")){
                                main_li1_tag.setBackgroundResource(MResource.getIdByName(mContext,"drawable","valnonor_red_bg"));
                            }else if(result.getList().get(0).getTag().equals("新闻")){
                                main_li1_tag.setBackgroundResource(MResource.getIdByName(mContext,"drawable","valnonor_blue"));
                            }
                            main_gonglue1.setText(result.getList().get(0).getTitle());
                            main_li1_tag.setText(result.getList().get(0).getTag());
                            main_li_1.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }
        }.execute();

    }

    /**
     * Dispatches by view id. Most branches push a page onto ViewData with a callback that pops the
     * last entry. The wallet and message callbacks also reload account data, and the trumpet
     * callback triggers the account switch when it reports true.
     */
    @Override
    public void onClick(View v) {
        if(v.getId()==main_li_1.getId()){
            ViewData.add(WindowWeb.getInstance(mContext, new HamePageMessage() {
                @Override
                public void sendMessage(boolean tf) {
                    mWindowManager.removeView(ViewData.get(ViewData.size()-1));
                    ViewData.remove(ViewData.size()-1);
                }
            },gongluedata.get(0).getUrl(),"资讯攻略"));
            mWindowManager.addView(ViewData.get(ViewData.size()-1), wmParams);
        }else if(v.getId()==main_li_2.getId()){
            ViewData.add(WindowWeb.getInstance(mContext, new HamePageMessage() {
                @Override
                public void sendMessage(boolean tf) {
                    mWindowManager.removeView(ViewData.get(ViewData.size()-1));
                    ViewData.remove(ViewData.size()-1);
                }
            },gongluedata.get(1).getUrl(),"资讯攻略"));
            mWindowManager.addView(ViewData.get(ViewData.size()-1), wmParams);
        }else if (v.getId() == bind_phone_lin.getId()) {
            // Opens the phone-binding web page in a separate activity instead of a stacked page.
            // Its callback reloads account data so bandPhone and the row reflect any change.
            Intent intent = new Intent(mContext, FloatWebActivity.class);
            intent.putExtra("url", "http://mobile.gamesite.example/float/v1/Home/usertel?gameid=" + ValnonorSDKAppService.gameid);
            // The title follows bandPhone, so the same page is labelled as unbinding once a phone
            // is bound.
            intent.putExtra("title", bandPhone ?"解除绑定":"绑定手机");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            FloatWebActivity.setHamePageMessage(new HamePageMessage() {
                @Override
                public void sendMessage(boolean tf) {
                    getMainDatas();
                }
            });
            mContext.startActivity(intent);
        }else if(v.getId()==main_li_3.getId()){
            ViewData.add(WindowWeb.getInstance(mContext, new HamePageMessage() {
                @Override
                public void sendMessage(boolean tf) {
                    mWindowManager.removeView(ViewData.get(ViewData.size()-1));
                    ViewData.remove(ViewData.size()-1);
                }
            },gongluedata.get(2).getUrl(),"资讯攻略"));
            mWindowManager.addView(ViewData.get(ViewData.size()-1), wmParams);
        }else if (v.getId() == order_lin.getId()) {
            ViewData.add(WindowOrder.getInstance(mContext,new HamePageMessage() {
                @Override
                public void sendMessage(boolean tf) {
                    mWindowManager.removeView(ViewData.get(ViewData.size()-1));
                    ViewData.remove(ViewData.size()-1);
                }
            }));
            mWindowManager.addView(ViewData.get(ViewData.size()-1), wmParams);
        }else if (v.getId() == ptb_lin.getId()) {
            ViewData.add(WindowPtbCharge.getInstance(mContext, new HamePageMessage() {
                @Override
                public void sendMessage(boolean tf) {
                    mWindowManager.removeView(ViewData.get(ViewData.size()-1));
                    ViewData.remove(ViewData.size()-1);
                    // Reloads balances after the charge page closes, so the figures reflect any
                    // payment made there.
                    getMainDatas();
                }
            }));
            mWindowManager.addView(ViewData.get(ViewData.size()-1), wmParams);
        }else if (v.getId() == valnonor_re2.getId()) {
            ViewData.add(WindowServer.getInstance(mContext, new HamePageMessage() {
                @Override
                public void sendMessage(boolean tf) {
                    mWindowManager.removeView(ViewData.get(ViewData.size()-1));
                    ViewData.remove(ViewData.size()-1);
                }
            }));
            mWindowManager.addView(ViewData.get(ViewData.size()-1), wmParams);
        }else if (v.getId() == main_fanli_button.getId()) {
            // Collapses to four lines when the text is expanded or shorter than four lines.
            // Otherwise it expands to at most 100 lines and shows the collapse label with the up
            // arrow.
            if(fanliopen||main_fanli.getLineCount()<4){
                main_fanli.setMaxLines(4);
                fanliopen=false;
                main_fanli_button.setText("查看所有福利");
                main_jiantou.setImageResource(MResource.getIdByName(mContext,"drawable","valnonor_jiantou_button"));
            }else {
                main_fanli.setMaxLines(100);
                fanliopen=true;
                main_fanli_button.setText("收起");
                main_jiantou.setImageResource(MResource.getIdByName(mContext,"drawable","valnonor_jiantou_top"));
            }
        }else if (v.getId() == change_password_lin.getId()) {
            // Password change requires a bound phone; without one, a toast is shown and no page
            // opens.
            if(!bandPhone){
                Toast.makeText(mContext, "请先绑定手机.", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(mContext, FloatWebActivity.class);
            intent.putExtra("url", "http://mobile.gamesite.example/float/v1/Home/userpwd?gameid=" + ValnonorSDKAppService.gameid);
            intent.putExtra("title", "修改密码");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }else if(v.getId()==copy_user.getId()){
            // Copies the username as plain text to the system clipboard and confirms with a toast.
            ClipboardManager cm = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText( "text",ValnonorSDKAppService.userinfo.username);
            cm.setPrimaryClip(mClipData);
            Toast.makeText(mContext,"已复制",Toast.LENGTH_SHORT).show();
        }else if(v.getId()==valnonor_re3.getId()){
            ViewData.add(WindowWelfare.getInstance(mContext, new HamePageMessage() {
                @Override
                public void sendMessage(boolean tf) {
                    mWindowManager.removeView(ViewData.get(ViewData.size()-1));
                    ViewData.remove(ViewData.size()-1);
                }
            }));
            mWindowManager.addView(ViewData.get(ViewData.size()-1), wmParams);
        }else if(v.getId()==valnonor_re4.getId()){
            ViewData.add(WindowDeal.getInstance(mContext, new HamePageMessage() {
                @Override
                public void sendMessage(boolean tf) {
                    mWindowManager.removeView(ViewData.get(ViewData.size()-1));
                    ViewData.remove(ViewData.size()-1);
                }
            }));
            mWindowManager.addView(ViewData.get(ViewData.size()-1), wmParams);
        }else if(v.getId()==valnonor_re5.getId()){
            ViewData.add(WindowKeFu.getInstance(mContext, new HamePageMessage() {
                @Override
                public void sendMessage(boolean tf) {
                    mWindowManager.removeView(ViewData.get(ViewData.size()-1));
                    ViewData.remove(ViewData.size()-1);
                }
            }));
            mWindowManager.addView(ViewData.get(ViewData.size()-1), wmParams);
        }else if(v.getId()==main_gonglue_more.getId()){
            ViewData.add(WindowGongLue.getInstance(mContext, new HamePageMessage() {
                @Override
                public void sendMessage(boolean tf) {
                    mWindowManager.removeView(ViewData.get(ViewData.size()-1));
                    ViewData.remove(ViewData.size()-1);
                }
            }));
            mWindowManager.addView(ViewData.get(ViewData.size()-1), wmParams);
        }else if(v.getId()==main_djq_more.getId()){
            ViewData.add(WindowCoupon.getInstance(mContext, new HamePageMessage() {
                @Override
                public void sendMessage(boolean tf) {
                    mWindowManager.removeView(ViewData.get(ViewData.size()-1));
                    ViewData.remove(ViewData.size()-1);
                }
            }));
            mWindowManager.addView(ViewData.get(ViewData.size()-1), wmParams);
        }else if(v.getId()==trumpet_lin.getId()){
            ViewData.add(WindowTrumpet.getInstance(mContext, new HamePageMessage() {
                @Override
                public void sendMessage(boolean tf) {
                    mWindowManager.removeView(ViewData.get(ViewData.size()-1));
                    ViewData.remove(ViewData.size()-1);
                    // When the trumpet page reports true, a simulated tap on switch_text runs the
                    // account-switch branch below after the page is popped.
                    if(tf)switch_text.performClick();
                }
            }));
            mWindowManager.addView(ViewData.get(ViewData.size()-1), wmParams);
        }else if(v.getId()==djq_lin.getId()){
            ViewData.add(WindowDjq.getInstance(mContext, new HamePageMessage() {
                @Override
                public void sendMessage(boolean tf) {
                    mWindowManager.removeView(ViewData.get(ViewData.size()-1));
                    ViewData.remove(ViewData.size()-1);
                }
            }));
            mWindowManager.addView(ViewData.get(ViewData.size()-1), wmParams);
        }if(v.getId()==message_lin.getId()){
            ViewData.add(WindowMessage.getInstance(mContext, new HamePageMessage() {
                @Override
                public void sendMessage(boolean tf) {
                    mWindowManager.removeView(ViewData.get(ViewData.size()-1));
                    ViewData.remove(ViewData.size()-1);
                    // Reloads account data so the unread badge reflects messages read on that
                    // page.
                    getMainDatas();
                }
            }));
            mWindowManager.addView(ViewData.get(ViewData.size()-1), wmParams);
        }else if(v.getId() == switch_text.getId()){
           // Notifies the registered logout listener once with the current username, then clears
           // it so it is not called again. The service is then marked to skip quick login, the
           // manager is recycled and the float is hidden.
           if(FloatViewImpl.logoutlistener!=null) {
                LogoutcallBack logoutcallBack = new LogoutcallBack();
                logoutcallBack.username = ValnonorSDKAppService.userinfo.username;
                FloatViewImpl.logoutlistener.logoutSuccess(logoutcallBack);
               FloatViewImpl.logoutlistener=null;
            }
           ValnonorSDKAppService.isCloseQuick=true;
           ValnonorSDKManager.getInstance(null, null).recycle();
           FloatViewImpl.hidFloat();
        }else if (v.getId()==mian_re_huodong.getId() && datas != null){
            ViewData.add(WindowWeb.getInstance(mContext, new HamePageMessage() {
                @Override
                public void sendMessage(boolean tf) {
                    mWindowManager.removeView(ViewData.get(ViewData.size()-1));
                    ViewData.remove(ViewData.size()-1);
                }
            },datas.getC().getPost().getUrl(),"活动详情"));
            mWindowManager.addView(ViewData.get(ViewData.size()-1), wmParams);
        }else if (v.getId() == main_fanli_text1.getId()){
            // Sends actionId 6 through Util.sendmessage rather than opening a page from the panel.
            Bundle b = new Bundle();
            b.putInt("actionId", 6);
            Util.sendmessage(mContext,b);
        }else if (v.getId() == main_coin.getId()){
            Intent intent = new Intent(mContext, FloatWebActivity.class);
            intent.putExtra("url", "http://mobile.gamesite.example/float/v1/Home/sdkuser?gameid=" + ValnonorSDKAppService.gameid);
            intent.putExtra("title", "个人中心");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }

    }
    /**
     * Builds a signed URL with gameid, username, logintime and sign appended. logintime drops the
     * last three digits of currentTimeMillis, turning milliseconds into seconds, so 1234567890123
     * becomes 1234567890. sign is the MD5 of "username=<name>&appkey=...&logintime=<seconds>", so
     * the same name and seconds always give the same sign.
     */
    public String url(String url){
        String timeTemp = String.valueOf(System.currentTimeMillis());
        timeTemp = timeTemp.substring(0,timeTemp.length() - 3);
        String loginSign = "&appkey=APP_KEY_PLACEHOLDER&logintime=" + timeTemp;
        String sign;
        StringBuilder urlSbu = new StringBuilder();
        StringBuilder postDataSbu = new StringBuilder();
        postDataSbu.append("username=");
        postDataSbu.append(ValnonorSDKAppService.userinfo.username);
        postDataSbu.append(loginSign);
        sign = Md5Util.md5(postDataSbu.toString());
        urlSbu.append(url);
        urlSbu.append("?gameid=");
        urlSbu.append(ValnonorSDKAppService.gameid);
        urlSbu.append("&username=");
        urlSbu.append(ValnonorSDKAppService.userinfo.username);
        urlSbu.append("&logintime=");
        urlSbu.append(timeTemp);
        urlSbu.append("&sign=");
        urlSbu.append(sign);
        String Data = urlSbu.toString();
        return Data;
    }

    /**
     * Callback handed to TipsDialog; sure runs only when the user confirms, which is where the
     * float toggle does its work.
     */
    public interface TipsLinener {
        public void sure();
    }
}
