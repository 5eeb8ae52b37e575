/*
 * Builds the side panel for real-name identity checks and hands its root view back as a
 * LinearLayout through getInstance. The constructor inflates the layout, loads slide animations
 * chosen by WindowHomePage.bottom, and wires the back button, the submit button and two text
 * fields. Submitting checks both fields, then sends the entered name and ID number with the user's
 * name and game id on a background task. On success the panel slides out and reports true through
 * HamePageMessage; the back button slides it out and reports false, each after a 500 ms delay.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

class WindowIdentify implements View.OnClickListener {

    /**
     * Static slots hold the latest instance and its inflated root; every constructor call
     * overwrites containerView, so only the most recently built panel is reachable from here.
     */
    private static WindowIdentify windowIdentify;
    private static LinearLayout containerView;
    private LayoutInflater inflater;

    private HamePageMessage hamePageMessage;

    private Context mContext;

    private ImageView back;

    private Animation an_in;
    private Animation an_out;
    private LinearLayout sum_lin;

    private int type = 1;

    /**
     * Created on the constructing thread; it delays the HamePageMessage callback by 500 ms so the
     * out animation can play first.
     */
    private Handler handler = new Handler();


    private EditText et_name, et_identify;
    private Button btn_in;

    WindowIdentify(Context context, HamePageMessage hamePageMessage) {
        this.hamePageMessage = hamePageMessage;
        this.mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so whoever calls getInstance must attach the returned view to
        // its own container.
        containerView = (LinearLayout) inflater.inflate(
                MResource.getIdByName(mContext, "layout", "window_identify"), null);
        // Animations are loaded before any listener is set, so a click can always apply an_out;
        // sumli and init look up children and need containerView to be set already.
        initanimation();
        sumli();
        back = containerView.findViewById(MResource.getIdByName(mContext, "id", "back"));
        back.setOnClickListener(this);
        init();
    }

    /**
     * Both branches end alike: a new instance is built and the root that its constructor stored in
     * containerView is returned, so an earlier panel is dropped rather than reused.
     */
    public static LinearLayout getInstance(Context context, HamePageMessage HamePageMessage) {

        if (containerView == null) {
            windowIdentify = new WindowIdentify(context, HamePageMessage);
        } else {
            windowIdentify = null;
            containerView = null;
            windowIdentify = new WindowIdentify(context, HamePageMessage);
        }
        return containerView;
    }

    @Override
    public void onClick(View v) {
        // Clickability is switched off first so repeated taps during the 500 ms delay cannot queue
        // more than one false message.
        if (v.getId() == back.getId()) {
            back.setClickable(false);
            sum_lin.setAnimation(an_out);
            sum_lin.setVisibility(View.INVISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hamePageMessage.sendMessage(false);
                }
            }, 500);

        }

        // The submit button stays disabled while a request is running and is re-enabled after each
        // failed field check or failed server result.
        if (v.getId() == btn_in.getId()) {
            btn_in.setClickable(false);
            // Only an exactly empty string is rejected, so whitespace-only input reaches the
            // server. The name is checked first, so when both fields are empty only the name toast
            // shows.
            if (et_name.getText().toString().equals("")) {
                Toast.makeText(mContext, "请填写真实姓名", Toast.LENGTH_LONG).show();
                btn_in.setClickable(true);
                return;
            } else if (et_identify.getText().toString().equals("")) {
                Toast.makeText(mContext, "请填写身份证号", Toast.LENGTH_LONG).show();
                btn_in.setClickable(true);
                return;
            }
            AsyncTask<Void, Void, ResultCode> asyncTask = new AsyncTask<Void, Void, ResultCode>() {

                @Override
                protected ResultCode doInBackground(Void... voids) {
                    // Body keys: i is the username, r the entered name, g the game id, id the
                    // entered ID number. If a put throws, the stack trace is printed and the keys
                    // already added are still sent.
                    JSONObject data = new JSONObject();
                    try {
                        data.put("i", ValnonorSDKAppService.userinfo.username);
                        data.put("r", et_name.getText().toString());
                        data.put("g", ValnonorSDKAppService.gameid);
                        data.put("id", et_identify.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs off the main thread; the returned ResultCode reaches onPostExecute on
                    // the main thread, where the views are updated.
                    return GetDataImpl.getInstance(mContext).identify(data.toString());
                }

                @Override
                protected void onPostExecute(ResultCode resultCode) {
                    super.onPostExecute(resultCode);
                    // Code 1 counts as accepted: the button keeps its disabled state, the panel
                    // hides and true is reported. Any other code shows the server's message, marks
                    // the button as failed and lets the user retry.
                    if (resultCode.code == 1) {
                        Toast.makeText(mContext, resultCode.data, Toast.LENGTH_SHORT).show();
                        btn_in.setText("认证成功");
                        btn_in.setClickable(false);
                        sum_lin.setAnimation(an_out);
                        sum_lin.setVisibility(View.INVISIBLE);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hamePageMessage.sendMessage(true);
                            }
                        }, 500);
                    } else {
                        Toast.makeText(mContext, resultCode.data, Toast.LENGTH_SHORT).show();
                        btn_in.setText("认证失败");
                        btn_in.setClickable(true);
                    }
                }
            };
            asyncTask.execute();
        }
    }

    /**
     * Must run before any click is handled, because onClick reads btn_in's id for every view,
     * including the back button.
     */
    private void init() {
        btn_in = containerView.findViewById(MResource.getIdByName(mContext, "id", "btn_in"));
        btn_in.setOnClickListener(this);

        et_name = containerView.findViewById(MResource.getIdByName(mContext, "id", "et_username"));
        et_identify = containerView.findViewById(MResource.getIdByName(mContext, "id", "et_identify"));
    }

    public void sumli() {
        sum_lin = containerView.findViewById(MResource.getIdByName(mContext, "id", "sum_lin"));
    }

    /**
     * Picks one in/out pair by WindowHomePage.bottom: the plain resource names when it is false,
     * the names ending in 2 when it is true.
     */
    private void initanimation() {
        if (!WindowHomePage.bottom) {
            an_in = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim",
                    "homepage_in"));
            an_out = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim",
                    "homepage_out"));
        } else {
            an_in = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim",
                    "homepage_in2"));
            an_out = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim",
                    "homepage_out2"));
        }
        // Fill-after keeps each animation's final frame in place after it ends instead of snapping
        // the panel back.
        an_in.setFillEnabled(true);
        an_in.setFillAfter(true);
        an_out.setFillEnabled(true);
        an_out.setFillAfter(true);
    }
}
