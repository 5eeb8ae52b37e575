/*
 * Builds a sliding recharge panel that offers six amount cells and then starts payment. The
 * constructor inflates the layout, slides the panel in and wires close. init shows the username,
 * wires the pay-type selector and the submit button, and then requests the preset amounts. When
 * the amounts arrive, addView fills the grid with five preset cells and one custom-amount cell,
 * and select keeps Select in step with the highlighted cell. Submit turns the chosen cell into
 * charge_money and opens PayDialog. The chosen method sets type, and sumbit posts the order and
 * opens FloatWebActivity on the URL from the reply.
 */
package com.valnonor.sdk.sideview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.dialog.PayDialog;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class WindowPtbCharge implements View.OnClickListener{
    private Context mContext;
    private Handler handler = new Handler();
    private Animation an_in;
    private Animation an_out;
    private HamePageMessage hamePageMessage;

    private RelativeLayout sum_lin;
    private LayoutInflater inflater;

    private static WindowManager mWindowManager;
    private static WindowManager.LayoutParams wmParams;

    private static LinearLayout containerView;

    private ImageView close;
    /**
     * Used both as the popup's anchor and as the source of its width.
     */
    private RelativeLayout re_pay_type;
    private TextView select_text;
    private GridLayout grid;
    private TextView user_name;

    /**
     * Created anew each time showPop opens it, and dismissed by the next showPop call while it is
     * showing.
     */
    private PopupWindow pw_select_pay;
    private View pwView;


    /**
     * The custom-amount field from cell 5. It is only assigned in addView, and pay returns early
     * until the amounts exist, so pay never reaches it before then.
     */
    private EditText editText;

    private static WindowPtbCharge windowPtbCharge;

    /**
     * Grid cells in creation order, so index i is cell i (0 to 5). select looks cells up here by
     * Select.
     */
    private List<View> viewdatas = new ArrayList<>();
    /**
     * Index of the highlighted cell. 0 matches the cell that addView pre-selects, and 5 is the
     * custom-amount cell.
     */
    private int Select = 0;

    /**
     * Preset amounts from the server. addView reads data.get(0) to data.get(4), so the reply must
     * hold at least five values.
     */
    private List<Integer> data = new ArrayList<>();

    /**
     * Set by pay just before the dialog opens and read by sumbit on its background thread.
     */
    private int charge_money = 10;
    /**
     * The initial value is overwritten by onAlipay or onWechat before each sumbit call.
     */
    private String type = "zfb"; //指微信还是支付宝


    /**
     * Order matters: containerView must exist before the lookups, initanimation must come before
     * sumli, which uses an_in, and init needs close already found because onClick compares against
     * it.
     */
    WindowPtbCharge(Context context, HamePageMessage hamePageMessage){
        this.hamePageMessage = hamePageMessage;
        mContext = context;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext,"layout","window_ptb_charge"), null);
        initanimation();
        sumli();
        close = containerView.findViewById(MResource.getIdByName(mContext,"id","close"));
        close.setOnClickListener(this);
        init();
    }

    /**
     * Both branches call the constructor, so each call returns a new panel with empty data and
     * Select back at 0.
     */
    public static LinearLayout getInstance(Context context, HamePageMessage hamePageMessage) {
        if (containerView == null) {
            windowPtbCharge = new WindowPtbCharge(context,hamePageMessage);
        }else{
            windowPtbCharge = null;
            containerView = null;
            windowPtbCharge = new WindowPtbCharge(context,hamePageMessage);
        }
        return containerView;
    }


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
        user_name = containerView.findViewById(MResource.getIdByName(mContext,"id","user_name"));
        user_name.setText(ValnonorSDKAppService.userinfo.username);
        re_pay_type = containerView.findViewById(MResource.getIdByName(mContext,"id","re_pay_type"));
        select_text = containerView.findViewById(MResource.getIdByName(mContext,"id","select_text"));
        grid = containerView.findViewById(MResource.getIdByName(mContext,"id","grid"));

        select_text.setOnClickListener(this);

        containerView.findViewById(MResource.getIdByName(mContext,"id","sumbit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pay();
            }
        });
        // Runs last because its reply leads to addView, which needs grid already looked up.
        getmoney();
    }

    /**
     * Acts as a toggle: a tap while the popup is showing only dismisses it, and the next tap
     * inflates a new one.
     */
    private void showPop(){
        if (pw_select_pay != null && pw_select_pay.isShowing()) {
            pw_select_pay.dismiss();
        }else{
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            pwView = layoutInflater.inflate(MResource.getIdByName(mContext, "layout", "ptb_charge_pay_type"), null);
            // The final true makes the popup focusable, and its width equals the selector row it
            // drops down from.
            pw_select_pay = new PopupWindow(pwView , re_pay_type.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            pw_select_pay.showAsDropDown(re_pay_type);

        }
    }

    public void sumli(){
        sum_lin = containerView.findViewById(MResource.getIdByName(mContext,"id","sum_lin"));
        sum_lin.setAnimation(an_in);
        sum_lin.setVisibility(View.VISIBLE);
    }

    /**
     * Nothing happens before the amounts have come. For the custom cell, empty text or no whole
     * number shows a toast and stops; otherwise the typed number is the amount. Any other cell
     * uses its preset, so Select 2 charges data.get(2).
     */
    private void pay(){
        if (data.isEmpty()) {
            return;
        }
        if(Select == 5){
            if(editText.getText().toString().equals("")){
                Toast.makeText(mContext,"请填写金额",Toast.LENGTH_SHORT).show();
                return;
            }else {
                try {
                    // Whole-number parsing: "12" gives 12, while "12.5" throws and shows the
                    // toast.
                    charge_money = Integer.parseInt(editText.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(mContext,"请填写金额",Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }else {
            charge_money = data.get(Select);
        }
        // The amount is passed as a string. Whichever button the user picks sets type and then
        // calls sumbit.
        PayDialog payDialog = new PayDialog(mContext, "" + charge_money, "平台币", new PayDialog.OnListener() {
            @Override
            public void onAlipay() {
                type = "alipay_bank";
                sumbit();
            }

            @Override
            public void onWechat() {
                type = "wxpay_h5_bank";
                sumbit();
            }
        });
        payDialog.show();
    }

    private void sumbit(){
        new AsyncTask<Void,Void,String>(){
            @Override
            protected String doInBackground(Void... voids) {
                // charge_money and type are read here on the background thread, using the values
                // pay and the dialog set.
                return GetDataImpl.getInstance(mContext).SumbitPTBcharge(charge_money+"","",type);
            }

            @Override
            protected void onPostExecute(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A code other than "1", no reply or a parse error leaves the panel unchanged
                    // and shows no message.
                    if(jsonObject.getString("a").equals("1")){
                        if(type.equals("alipay_bank")){
                            // FLAG_ACTIVITY_NEW_TASK is added because mContext may not be an
                            // Activity, and starting an activity from a non-Activity context
                            // requires that flag.
                            Intent intent = new Intent(mContext, FloatWebActivity.class);
                            intent.putExtra("url",jsonObject.getJSONObject("c").getString("alipaydata"));
                            intent.putExtra("title","支付宝支付");
                            intent.putExtra("isrefer",false);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }else {
                            try {
                                Intent intent = new Intent(mContext, FloatWebActivity.class);
                                // For this method the URL sits one level deeper, under "c" then
                                // "paydata" then "mweb_url".
                                intent.putExtra("url",jsonObject.getJSONObject("c").getJSONObject("paydata").getString("mweb_url"));
                                intent.putExtra("title","微信支付");
                                intent.putExtra("isrefer",true);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(intent);
                            }catch (ActivityNotFoundException e){
                                Toast.makeText(mContext,"请先下载微信.",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (JSONException | NullPointerException e) {

                }
            }
        }.execute();
    }

    private void getmoney(){
        new AsyncTask<Void,Void,String>(){
            @Override
            protected String doInBackground(Void... voids) {
                return GetDataImpl.getInstance(mContext).getPtbChargeValues();
            }

            @Override
            protected void onPostExecute(String s) {
                try {
                    // Expects {"jarray":[...]} of integers. With no reply or on a parse error data
                    // stays empty and no cells are added.
                    JSONObject jsonObject = new JSONObject(s);
                    // A missing "jarray" key throws JSONException, which is caught below.
                    JSONArray jsonArray = jsonObject.getJSONArray("jarray");
                    for (int i = 0;i < jsonArray.length();i++){
                        data.add(jsonArray.getInt(i));
                    }
                    // Called only after every value is in data, because the preset cells read from
                    // it.
                    addView();
                } catch (JSONException | NullPointerException e) {

                }
            }
        }.execute();
    }

    /**
     * Builds six cells. Cells 0 to 4 use the preset layout and show data.get(i), and cell 5 uses
     * the custom layout with the edit field. Both layouts have a ptb_zdy view, which select relies
     * on.
     */
    private void addView(){
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for(int i = 0;i<6;i++){
            View view;
            RelativeLayout r;
            // Copied into a final local so that the click listeners created in this pass keep
            // their own cell index.
            final int position = i;
            if(i == 5){
                view = inflater.inflate(MResource.getIdByName(mContext,"layout","ptb_charge_button_item2"),null);
                r = view.findViewById(MResource.getIdByName(mContext,"id","ptb_zdy"));
                editText = view.findViewById(MResource.getIdByName(mContext,"id","edit_zdy"));
                editText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        select(5);
                    }
                });
                // Gaining focus selects cell 5 as well, so moving into the field to type
                // highlights the custom cell even without a click.
                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if(b){
                            select(5);
                        }
                    }
                });
            }else {
                view = inflater.inflate(MResource.getIdByName(mContext,"layout","ptb_charge_button_item"),null);
                r = view.findViewById(MResource.getIdByName(mContext,"id","ptb_zdy"));
                TextView number = view.findViewById(MResource.getIdByName(mContext,"id","number"));
                number.setText("" + data.get(i));
                TextView ptb_number = view.findViewById(MResource.getIdByName(mContext,"id","ptb_number"));
                ptb_number.setText("充值" + data.get(i) + "平台币");
                // Highlights cell 0 to match the initial Select value of 0.
                if(i == 0){
                    r.setSelected(true);
                }
            }
            r.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     select(position);
                 }
             });
            // Inserting at index 0 reverses the child order inside grid, but the row and column
            // specs below fix each cell's place. getLayoutParams is read only after adding,
            // because inflating with a null parent leaves the view without params until grid
            // assigns default GridLayout params.
            grid.addView(view,0);
            GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) view.getLayoutParams();
            layoutParams.leftMargin = Util.dpToPx(mContext,5);
            layoutParams.rightMargin = Util.dpToPx(mContext,5);
            layoutParams.bottomMargin = Util.dpToPx(mContext,10);
            // The cell position comes from i: column i % 3, row 0 for i below 3, otherwise row 1.
            // For example, i = 4 lands in column 1 of row 1. Weight 1f shares the width evenly
            // among the three columns.
            layoutParams.columnSpec = GridLayout.spec(i % 3,1, 1f);
            if(i < 3){
                layoutParams.rowSpec = GridLayout.spec(0,1,1f);
            }else {
                layoutParams.rowSpec = GridLayout.spec(1,1,1f);
            }
            // Appended in loop order, so viewdatas indexes match i even though grid's child order
            // is reversed.
            viewdatas.add(view);
        }
    }

    /**
     * Moves the highlight by clearing ptb_zdy on the old cell and setting it on the new one. For
     * example, with Select 0, select(3) unselects cell 0, highlights cell 3 and sets Select to 3.
     */
    private void select(int i){
        View v = viewdatas.get(Select);
        RelativeLayout r = v.findViewById(MResource.getIdByName(mContext,"id","ptb_zdy"));
        r.setSelected(false);

        Select = i;

        v = viewdatas.get(Select);
        r = v.findViewById(MResource.getIdByName(mContext,"id","ptb_zdy"));
        r.setSelected(true);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == select_text.getId()){

            showPop();


        }


        if(view.getId() == close.getId()){
            // Disabled so that taps during the 500 ms delay cannot post the close callback again,
            // and the delay lets an_out play before the caller is told.
            close.setClickable(false);
            sum_lin.setAnimation(an_out);
            sum_lin.setVisibility(View.INVISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hamePageMessage.sendMessage(false);
                }
            }, 500);
        }
    }

}
