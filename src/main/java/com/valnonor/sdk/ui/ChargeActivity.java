/*
 * Runs the in-game checkout screen. It loads an order's pay options from the server, lets the
 * player pick a pay channel, a month or save card and a coupon, then submits the order and reports
 * the outcome to the static paymentListener. Loading starts in onCreate through init and ReferPay.
 * Each server reply arrives in an AsyncTask onPostExecute on the main thread, refreshes orderid,
 * the three balances and cou_money, and redraws the amounts through setPayMoney. The list click
 * handler sets the choice state (selectedId, paymentChannel, paytype and welfareUsed), and
 * ChannelAdapter reads it to mark rows. sumbitOrder sends that state and, by the paytype the
 * server returns, reports success at once or hands off to a pay activity or, in a cloud runtime, a
 * WebDialog.
 */
package com.valnonor.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bytedance.applog.game.GameReportHelper;
import com.bytedance.vemsgchannel.api.VeMessageChannelClient;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.dialog.PhoneBindDialog;
import com.valnonor.sdk.dialog.WaitConfirmationDialog;
import com.valnonor.sdk.dialog.WebDialog;
import com.valnonor.sdk.domain.ChargeCouponListResult;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.OnChargerListener;
import com.valnonor.sdk.domain.OnPaymentListener;
import com.valnonor.sdk.domain.PayDataResult;
import com.valnonor.sdk.domain.PayResult;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.PaymentErrorMsg;
import com.valnonor.sdk.domain.SetOnSelectDeduction;
import com.valnonor.sdk.domain.SumbitPayResult;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.ThreadPoolManager;
import com.valnonor.sdk.util.Util;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeActivity extends BaseActivity implements SetOnSelectDeduction {

    /**
     * These static listeners are assigned from outside this class. paymentListener must be set
     * before the screen opens, because every success, error and cancel here is reported to it.
     */
    public static OnChargerListener Chargerlistener;
    public static OnPaymentListener paymentListener;
    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private ChannelAdapter adapter;
    /**
     * Points at the most recently created screen and is set in onCreate.
     */
    public static ChargeActivity instance;
    /**
     * Holds the two highlighted rows of the pay list. Slot 0 holds the platform or coupon row, and
     * slot 1 holds the ali, other third-party or welfare row; -1 means no row. getView marks a row
     * as chosen when its position matches either slot.
     */
    private int[] selectedId = new int[]{-1, -1};
    private TextView price;
    private TextView discount_text;
    private TextView values_test;
    private TextView tv_deduction;
    private TextView trumpet_name;
    private ImageView icon;
    private TextView xiaohao_id;

    private RelativeLayout sq_re;
    private TextView sq_content;
    private TextView sq_price;
    private TextView sq_title;
    private ImageView sq_check;
    private RelativeLayout yk_re;
    private TextView yk_content;
    private TextView yk_price;
    private TextView yk_title;
    private ImageView yk_check;

    private Button btn_pay;
    private ListView paylist;
    private List<PayDataResult.DataBean.PaymentBean> payListData;
    private double charge_money;
    private String roleid;
    private String serverid;
    private String rolename;
    private String servername;
    private String cporderid;
    private String attach;
    private String productname;
    private String productdesc;
    private String fcallbackurl;
    private TextView textView;
    private double discount = 1.00;
    /**
     * Real money from the last successful reply. It is shown on the platform path and handed to
     * WaitConfirmationDialog on submit.
     */
    private double payMoney = 0.00;
    private String cid = "0";
    private double deductionmoney = 0.00;
    /**
     * The three balances stay at -1 until a successful reply replaces them. The coupon and welfare
     * balances are narrowed to float when stored.
     */
    private double platformBalance = -1;//平台币余额
    private float couponBalance = -1;//代金券余额
    private float welfareBalance = -1;//福利金余额
    /**
     * The code here assigns only "platform" or "coupon". Together with welfareUsed it decides the
     * z and dt values that sumbitOrder sends.
     */
    private String paymentChannel = "platform";//支付渠道
    private int coupon_id = 0;//优惠券ID
    /**
     * Amount owed on the coupon path. It is set from getOrderRealMoney on load and from the coupon
     * type's real money after a coupon or card requote. The pay-button checks compare the balances
     * with it.
     */
    private double cou_money = 0.0;//优惠券支付金额
    /**
     * Set to "1" when the coupon path is chosen and a welfare row exists, otherwise "0". It is
     * sent as gw on submit.
     */
    private String welfareUsed = "0";//是否使用福利金
    private boolean monthCardSelected = false;//月卡是否选中
    private boolean sqbool = false;//是否选中
    /**
     * Id of the confirmed card, or 0 for none. It changes only when a ReferCouponCard reply
     * arrives, and is then sent as c with coupon requotes and as ext on submit.
     */
    private int exid = 0; //月卡、赏金卡
    private ChargeCouponListResult.DataBean.CantUseListBean coudata;
    /**
     * Last ReferPay reply, stored even when it is null or failed. The card and deduction handlers
     * and ChannelAdapter read it.
     */
    private PayDataResult payDataResult;
    private String orderid;
    /**
     * Pay type sent as z on the platform path. It is empty on the coupon path.
     */
    private String paytype;
    private boolean enflb = false;
    private Context ctx;
    private Toast toast;
    private TextView rlDeduction;
    private TextView PropName;

    /**
     * Handles message 1000 posted by payTask on the thread that built the activity. Result status
     * "9000" is reported as success and any other status as an error; the screen finishes in both
     * cases.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    if (payResult.getResultStatus().equals("9000")) {
                        PaymentCallbackInfo callbackInfo = new PaymentCallbackInfo();
                        callbackInfo.msg = "支付成功";
                        paymentListener.paymentSuccess(callbackInfo);
                    } else {
                        PaymentErrorMsg errorMsg = new PaymentErrorMsg();
                        errorMsg.msg = "支付失败";
                        paymentListener.paymentError(errorMsg);
                    }
                    finish();
                    break;
                default:
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        ctx = this;
        setContentView(MResource.getIdByName(ChargeActivity.this, "layout", "ttw_charge"));
        // init starts ReferPay, but its onPostExecute is posted to the main thread, which is still
        // running onCreate. So initView has bound every view before the first reply is applied.
        init();
        initView();
        // Prepares the landscape toast view that showToast reuses, so it must run before any
        // showToast call.
        CreateToast();
    }

    /**
     * In landscape, builds one TextView with a rounded, translucent background that showToast
     * later fills; in portrait the toast made here is a plain one. The x offset is dpToPx(200)
     * minus 300 px, for example 400 − 300 = 100 px on a density-2 screen.
     */
    private void CreateToast() {
        if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            toast = Toast.makeText(this, "测试", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.RIGHT | Gravity.BOTTOM, Util.dpToPx(ctx, 200) - 300, 100);
            textView = new TextView(ctx);
            textView.setBackgroundResource(MResource.getIdByName(ctx, "drawable", "round_rad5_bg"));
            textView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#55000000")));
            textView.setWidth(600);
            textView.setPadding(Util.dpToPx(ctx, 20), Util.dpToPx(ctx, 3), Util.dpToPx(ctx, 20), Util.dpToPx(ctx, 3));
            textView.setTextColor(Color.parseColor("#ffffff"));
            textView.setGravity(Gravity.CENTER);
            textView.setHeight(200);
            toast.setView(textView);
        }else {
            toast = Toast.makeText(this, "123", Toast.LENGTH_LONG);
        }
    }

    /**
     * Landscape makes a fresh toast but reuses the textView from CreateToast for its content.
     * Portrait shows a default toast with the text.
     */
    private void showToast(String str) {
        if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            toast = Toast.makeText(this, str, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.RIGHT | Gravity.BOTTOM, Util.dpToPx(ctx, 200) - 300, 100);
            textView.setText(str);
            textView.setTextSize(12);
            toast.setView(textView);
            toast.show();
        }else{
            Toast.makeText(this, str, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Binds views by resource name through MResource and wires the card, close, pay and deduction
     * click handlers. rlDeduction is looked up with the same tv_deduction id, so the coupon label
     * is also the coupon button.
     */
    private void initView() {
        yk_re = findViewById(MResource.getIdByName(ChargeActivity.this, "id", "yk_re"));
        sq_re = findViewById(MResource.getIdByName(ChargeActivity.this, "id", "sq_re"));
        yk_title = findViewById(MResource.getIdByName(ChargeActivity.this, "id", "yk_title"));
        yk_content = findViewById(MResource.getIdByName(ChargeActivity.this, "id", "yk_content"));
        yk_price = findViewById(MResource.getIdByName(ChargeActivity.this, "id", "yk_price"));
        sq_content = findViewById(MResource.getIdByName(ChargeActivity.this, "id", "sq_content"));
        sq_price = findViewById(MResource.getIdByName(ChargeActivity.this, "id", "sq_price"));
        sq_title = findViewById(MResource.getIdByName(ChargeActivity.this, "id", "sq_title"));
        sq_check = findViewById(MResource.getIdByName(ChargeActivity.this, "id", "sq_check"));
        yk_check = findViewById(MResource.getIdByName(ChargeActivity.this, "id", "yk_check"));
        xiaohao_id = findViewById(MResource.getIdByName(ChargeActivity.this, "id", "xiaohao_id"));
        // ValnonorSDKAppService.userinfo must be set before this screen opens, since both names
        // are read from it here.
        xiaohao_id.setText("小号ID" + ValnonorSDKAppService.userinfo.trumpetusername);
        trumpet_name = findViewById(MResource.getIdByName(ChargeActivity.this, "id", "trumpet_name"));
        trumpet_name.setText(ValnonorSDKAppService.userinfo.username);
        icon = findViewById(MResource.getIdByName(ChargeActivity.this, "id", "icon"));
        Util.loadImage("https://oss.gamebox.example/images/collect.png", icon, 0);
        btn_pay = findViewById(MResource.getIdByName(ChargeActivity.this, "id", "btn_pay"));
        discount_text = findViewById(MResource.getIdByName(this, "id", "discount"));
        values_test = findViewById(MResource.getIdByName(this, "id", "values"));
        tv_deduction = findViewById(MResource.getIdByName(this, "id", "tv_deduction"));
        price = findViewById(MResource.getIdByName(this, "id", "price"));
        PropName = findViewById(MResource.getIdByName(this, "id", "PropName"));
        paylist = findViewById(MResource.getIdByName(this, "id", "lv_pay"));
        rlDeduction = findViewById(MResource.getIdByName(this, "id", "tv_deduction"));
        // Ignored until ReferPay has stored a reply. Toggles the month card and, if the save card
        // was on, turns it off, so at most one card is selected. Each drawable is chosen from the
        // flag's old value, so it shows the state being switched to. The pay button and both card
        // rows stay unclickable until ReferCouponCard's reply re-enables them.
        yk_re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payDataResult == null)
                    return;
                yk_check.setImageResource(MResource.getIdByName(ctx, "drawable", monthCardSelected ? "sdk_but_wxz" : "sdk_zf_xz"));
                monthCardSelected = !monthCardSelected;
                if (sqbool) {
                    sq_check.setImageResource(MResource.getIdByName(ctx, "drawable", sqbool ? "sdk_but_wxz" : "sdk_zf_xz"));
                    sqbool = !sqbool;
                }
                btn_pay.setClickable(false);
                sq_re.setClickable(false);
                yk_re.setClickable(false);
                // Selecting sends the id of extend entry 0, and deselecting sends 0. exid takes
                // this id only when the reply arrives.
                ReferCouponCard(monthCardSelected ? payDataResult.getData().getExtend().get(0).getId() : 0);
            }
        });
        // Works like the month-card handler but for the save card, using extend entry 1, and
        // clears the month card when it was on.
        sq_re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payDataResult == null)
                    return;
                sq_check.setImageResource(MResource.getIdByName(ctx, "drawable", sqbool ? "sdk_but_wxz" : "sdk_zf_xz"));
                sqbool = !sqbool;
                if (monthCardSelected) {
                    yk_check.setImageResource(MResource.getIdByName(ctx, "drawable", monthCardSelected ? "sdk_but_wxz" : "sdk_zf_xz"));
                    monthCardSelected = !monthCardSelected;
                }
                btn_pay.setClickable(false);
                sq_re.setClickable(false);
                yk_re.setClickable(false);
                ReferCouponCard(sqbool ? payDataResult.getData().getExtend().get(1).getId() : 0);
            }
        });
        findViewById(MResource.getIdByName(ChargeActivity.this, "id", "clear")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish only schedules the close, so the cancel report below still runs. It
                // carries code -1 and the requested amount.
                finish();
                PaymentErrorMsg errorMsg = new PaymentErrorMsg();
                errorMsg.code = -1;
                errorMsg.msg = "用户取消支付";
                errorMsg.money = charge_money;
                paymentListener.paymentError(errorMsg);
            }
        });

        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Balance checks run before any request is sent. For coupon only, the coupon
                // balance is compared with cou_money. For coupon plus welfare, the two balances
                // together are compared with cou_money. For welfare with an empty channel, the
                // welfare balance is compared with cou_money.
                if (paymentChannel.equals("coupon") && couponBalance < cou_money && welfareUsed.equals("0")) {
                    showToast("当前余额不足,请选择其他支付方式.");
                    return;
                }
                // Example: coupon balance 30, welfare balance 10 and cou_money 35. With
                // welfareUsed "0" the check above stops the submit (30 < 35); with "1" this check
                // passes (40 ≥ 35).
                if (paymentChannel.equals("coupon") && (couponBalance + welfareBalance) < cou_money && welfareUsed.equals("1")) {
                    showToast("当前余额不足,请选择其他支付方式.");
                    return;
                }
                if (paymentChannel.equals("") && (welfareBalance) < cou_money && welfareUsed.equals("1")) {
                    showToast("当前余额不足,请选择其他支付方式.");
                    return;
                }
                sumbitOrder();
                // sumbitOrder only starts the request, so the button is disabled right after. Its
                // onPostExecute turns the button back on on every outcome.
                btn_pay.setClickable(false);
            }
        });
        rlDeduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment gets the save card's id when that card is selected, else the month
                // card's id, else 0. This activity is passed as the SetOnSelectDeduction target,
                // whose getDeduction starts the coupon requote.
                int month = monthCardSelected ? payDataResult.getData().getExtend().get(0).getId() : 0;
                int sq = sqbool ? payDataResult.getData().getExtend().get(1).getId() : month;
                DeductionFragment deductionFragment = new DeductionFragment();
                deductionFragment.setDeduction(ChargeActivity.this, charge_money, sq);
                deductionFragment.show(getSupportFragmentManager(), DeductionFragment.class.getName());
            }
        });
    }

    /**
     * Reads the order fields from the launching intent, with 1.00 as the default for money and
     * discount, then starts the first server query.
     */
    public void init() {
        Intent intent = getIntent();
        roleid = intent.getStringExtra("roleid");
        serverid = intent.getStringExtra("serverid");
        rolename = intent.getStringExtra("rolename");
        servername = intent.getStringExtra("servername");
        charge_money = intent.getDoubleExtra("money", 1.00);
        productname = intent.getStringExtra("productname");
        productdesc = intent.getStringExtra("productdesc");
        fcallbackurl = intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");
        discount = intent.getDoubleExtra("discount", 1.00);
        serverid = intent.getStringExtra("serverid");
        attach = intent.getStringExtra("attach");
        cporderid = intent.getStringExtra("cporderid");
        productdesc = intent.getStringExtra("productdesc");
        ReferPay();
    }

    /**
     * Fills the discount label, the list click handler and both card rows from the load reply. It
     * needs at least two extend entries, since entries 0 and 1 are read without checks. The label
     * divides the server discount by 10: 100 shows nothing, and 85 shows (8.5折).
     */
    private void setView(PayDataResult payDataResult) {
        if (payDataResult.getData().getDiscount() == 100)
            discount_text.setText("");
        else
            discount_text.setText("(" + (payDataResult.getData().getDiscount() / 10.0) + "折)");
        // A tap first resets the icons of both current slots directly on the child views, then
        // sets the new slots and redraws every row through notifyDataSetChanged.
        paylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (selectedId[0] != -1) {
                    ImageView selectIV = parent.getChildAt(selectedId[0]).findViewById(MResource.getIdByName(parent.getContext(), "id", "select"));
                    selectIV.setImageResource(MResource.getIdByName(parent.getContext(), "drawable", "valnonor_crossout1"));
                }
                if (selectedId[1] != -1) {
                    ImageView selectIV = parent.getChildAt(selectedId[1]).findViewById(MResource.getIdByName(parent.getContext(), "id", "select"));
                    selectIV.setImageResource(MResource.getIdByName(parent.getContext(), "drawable", "valnonor_crossout1"));
                }
                // Tapping either coupon or welfare selects every one of those two rows that
                // exists, with coupon in slot 0 and welfare in slot 1. It then switches to the
                // coupon path with an empty paytype. welfareUsed follows whether a welfare row
                // exists, and the label shows cou_money and the order discount.
                if (payListData.get(position).getChannel().equals("coupon") || payListData.get(position).getChannel().equals("welfare")) {
                    selectedId[0] = lookup("coupon");
                    selectedId[1] = lookup("welfare");
                    paytype = "";
                    paymentChannel = "coupon";
                    welfareUsed = selectedId[1] != -1 ? "1" : "0";
                    values_test.setText(cou_money + "元");
                    if (payDataResult.getData().getOrderDiscount() == 100)
                        discount_text.setText("");
                    else
                        discount_text.setText("(" + (payDataResult.getData().getOrderDiscount() / 10.0) + "折)");
                } else {
                    // Any other row keeps the platform row in slot 0. Tapping the platform row
                    // pairs it with the first ali row, and tapping a third-party row pairs it with
                    // that row, whose pay type becomes paytype. Example for the rows [platform,
                    // alipay, wx, coupon]: tapping wx gives {0, 2}, and tapping platform gives {0,
                    // 1}.
                    selectedId[0] = lookup("platform");
                    paymentChannel = "platform";
                    welfareUsed = "0";
                    if (position == selectedId[0])
                        selectedId[1] = lookupPrefix("ali");
                    else
                        selectedId[1] = position;
                    // This path shows payMoney and the general discount instead of the coupon
                    // amount and the order discount.
                    values_test.setText(payMoney + "元");
                    if (selectedId[1] != -1)
                        paytype = payListData.get(selectedId[1]).getPayType();
                    if (payDataResult.getData().getDiscount() == 100)
                        discount_text.setText("");
                    else
                        discount_text.setText("(" + (payDataResult.getData().getDiscount() / 10.0) + "折)");
                }
                adapter.notifyDataSetChanged();
            }
        });
        // Fills both card rows from extend entries 0 and 1. Each row is shown only when its server
        // flag is non-zero.
        yk_price.setText(payDataResult.getData().getExtend().get(0).getPrice() + "");
        yk_content.setText(payDataResult.getData().getExtend().get(0).getDesc());
        yk_title.setText(payDataResult.getData().getExtend().get(0).getSubTitle());
        sq_title.setText(payDataResult.getData().getExtend().get(1).getSubTitle());
        sq_content.setText(payDataResult.getData().getExtend().get(1).getDesc());
        sq_price.setText(payDataResult.getData().getExtend().get(1).getPrice() + "");
        yk_re.setVisibility(payDataResult.getData().getIsShowMonthCard() == 0 ? View.GONE : View.VISIBLE);
        sq_re.setVisibility(payDataResult.getData().getIsShowSaveCard() == 0 ? View.GONE : View.VISIBLE);
    }


    /**
     * Returns the index of the first row whose channel equals the argument, or -1 when none does,
     * which includes an empty list.
     */
    private int lookup(String paytype) {
        int n = 0;
        for (n = 0; n < payListData.size(); n++)
            if (payListData.get(n).getChannel().equals(paytype))
                return n;
        if (n == payListData.size()) {
            return -1;
        }
        return -1;
    }

    /**
     * Same as lookup, but it matches channels that start with the argument, so "ali" finds the
     * first ali-prefixed channel.
     */
    private int lookupPrefix(String paytype) {
        int n = 0;
        for (n = 0; n < payListData.size(); n++)
            if (payListData.get(n).getChannel().startsWith(paytype))
                return n;
        if (n == payListData.size()) {
            return -1;
        }
        return -1;
    }

    /**
     * Refreshes the amount labels after any successful reply. The shown amount is the real money,
     * unless the coupon path or welfare is on, when it is cou_money; payMoney always takes the
     * real money. enflb becomes true only when the welfare balance is strictly above cou_money, so
     * equal amounts leave it false.
     */
    private void setPayMoney(PayDataResult data) {
        // A coupon amount of 0 shows the choose-coupon prompt; otherwise the label shows the
        // coupon's name.
        tv_deduction.setText(data.getData().getYhqMoney() == 0 ? "请选择优惠券" : data.getData().getYhqName());
        PropName.setText(productname);
        price.setText(charge_money + "元");
        values_test.setText(data.getData().getRealMoney() + "元");
        if (paymentChannel.equals("coupon") || welfareUsed.equals("1")) {
            values_test.setText(cou_money + "元");
        }
        payMoney = data.getData().getRealMoney();
        if (welfareBalance > cou_money) {
            enflb = true;
        } else {
            enflb = false;
        }
    }


    /**
     * Loads the order and its pay options. The JSON body is built on the worker thread. A
     * JSONException is swallowed, which leaves only the fields added before it.
     */
    private void ReferPay() {
        new AsyncTask<Void, Void, PayDataResult>() {
            @Override
            protected PayDataResult doInBackground(Void... voids) {
                JSONObject param = new JSONObject();
                try {
                    param.put("z", ValnonorSDKAppService.appid);
                    param.put("zz", ValnonorSDKAppService.userinfo.username);
                    param.put("f", ValnonorSDKAppService.gameid);
                    param.put("bb", ValnonorSDKAppService.agentid);
                    param.put("aa", ValnonorSDKAppService.userinfo.trumpetusername);
                    param.put("l", productname);
                    param.put("y", productdesc);
                    param.put("n", attach);
                    param.put("d", rolename);
                    param.put("e", servername);
                    param.put("b", charge_money);
                    param.put("x", cporderid);
                    param.put("os", "android");
                    param.put("driver", ValnonorSDKAppService.dm.devicename);
                } catch (JSONException e) {
                }
                // GetDataImpl makes the request on this worker thread. A null result is treated
                // below as a server error.
                return GetDataImpl.getInstance(ChargeActivity.this).ReferCharge(param);
            }

            @Override
            protected void onPostExecute(PayDataResult data) {
                // Stored first, even on failure, because getView reads it for the platform row and
                // the card handlers test it for null.
                payDataResult = data;
                if (data != null) {
                    // Code -5 shows a non-cancelable PhoneBindDialog and stops here. A positive
                    // answer reruns the whole load; a negative one closes the screen with the same
                    // cancel report as the close button.
                    if (data.getCode() == -5) {
                        PhoneBindDialog phoneBindDialog = new PhoneBindDialog(ctx, 1);
                        phoneBindDialog.show();
                        phoneBindDialog.setCancelable(false);
                        phoneBindDialog.setCanceledOnTouchOutside(false);
                        // Clearing both flags lets the dialog window take focus and use the soft
                        // keyboard.
                        phoneBindDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        phoneBindDialog.SetMessage(new HamePageMessage() {
                            @Override
                            public void sendMessage(boolean message) {
                                if (message) {
                                    ReferPay();
                                } else {
                                    finish();
                                    PaymentErrorMsg errorMsg = new PaymentErrorMsg();
                                    errorMsg.code = -1;
                                    errorMsg.msg = "用户取消支付";
                                    errorMsg.money = charge_money;
                                    paymentListener.paymentError(errorMsg);
                                }
                            }
                        });
                        return;
                    }
                    // On code 1 this binds the list, the balances and the coupon amount, then
                    // defaults the choice to the platform row plus the first ali row.
                    if (data.getCode() == 1) {
                        orderid = data.getData().getOrderId();
                        // paytype first takes the first option's type; the ali lookup below may
                        // replace it.
                        paytype = data.getData().getPayment().get(0).getPayType();
                        payListData = data.getData().getPayment();
                        adapter = new ChannelAdapter();
                        paylist.setAdapter(adapter);
                        // Sizes the list to the total height of all its rows.
                        setListViewHeightBasedOnChildren(paylist);
                        platformBalance = data.getData().getBalance();
                        couponBalance = (float) data.getData().getCouponBalance();
                        welfareBalance = (float) data.getData().getWelfareBalance();
                        cou_money = data.getData().getOrderRealMoney();
                        selectedId[0] = lookup("platform");
                        paymentChannel = "platform";
                        welfareUsed = "0";
                        selectedId[1] = lookupPrefix("ali");
                        // Without an ali channel the first channel's pay type stays.
                        if (selectedId[1] != -1)
                            paytype = payListData.get(selectedId[1]).getPayType();
                        setPayMoney(data);
                        setView(data);
                    } else {
                        // Any other code shows the server message and leaves the screen without
                        // pay options.
                        showToast(data.getMsg());
                    }
                } else {
                    showToast("服务器内部错误!");
                }
            }
        }.execute();

    }

    /**
     * Requotes the order with a coupon id and the current card id. On code 1 it refreshes the
     * order id, the balances and cou_money, but it does not change the pay list or the selected
     * rows.
     */
    private void ReferCouponPay(String couponid) {
        new AsyncTask<Void, Void, PayDataResult>() {
            @Override
            protected PayDataResult doInBackground(Void... voids) {
                JSONObject param = new JSONObject();
                try {
                    param.put("z", ValnonorSDKAppService.appid);
                    param.put("zz", ValnonorSDKAppService.userinfo.username);
                    param.put("aa", ValnonorSDKAppService.userinfo.trumpetusername);
                    param.put("x", cporderid);
                    param.put("f", ValnonorSDKAppService.gameid);
                    param.put("l", couponid);
                    param.put("c", exid);
                } catch (JSONException e) {

                }
                return GetDataImpl.getInstance(ChargeActivity.this).ReferChargeCoupon(param);
            }

            @Override
            protected void onPostExecute(PayDataResult data) {
                if (data != null) {
                    if (data.getCode() == 1) {
                        orderid = data.getData().getOrderId();
                        platformBalance = data.getData().getBalance();
                        couponBalance = (float) data.getData().getCouponBalance();
                        welfareBalance = (float) data.getData().getWelfareBalance();
                        cou_money = data.getData().getCouponType().getRealMoney();
                        setPayMoney(data);
                    } else {
                        showToast(data.getMsg());
                    }
                } else {
                    showToast("服务器内部错误!");
                }
            }
        }.execute();
    }

    /**
     * Submits the order with the current choice state. WaitConfirmationDialog's static fields and
     * the service's PayResult are set first, so they describe this order before any pay screen
     * opens.
     */
    private void sumbitOrder() {
        ValnonorSDKAppService.PayResult = 0;
        WaitConfirmationDialog.money = payMoney;
        WaitConfirmationDialog.productdesc = productname;
        WaitConfirmationDialog.order = orderid;
        new AsyncTask<Void, Void, SumbitPayResult>() {
            @Override
            protected SumbitPayResult doInBackground(Void... voids) {
                JSONObject param = new JSONObject();
                try {
                    // There are three cases for z and dt. Welfare alone with an empty channel
                    // sends both empty. The coupon path sends "coupon" for both. Otherwise z is
                    // the chosen pay type and dt is "platform".
                    if (welfareUsed.equals("1") && paymentChannel.equals(""))//只用福利
                    {
                        param.put("z", "");
                        param.put("dt", "");
                    } else {
                        if (paymentChannel.equals("coupon")) {
                            param.put("z", paymentChannel);
                            param.put("dt", paymentChannel);
                        } else {
                            param.put("z", paytype);
                            param.put("dt", paymentChannel);
                        }

                    }
                    // x is the order id from the latest reply, so a coupon or card requote made
                    // before submit is the one charged.
                    param.put("x", orderid);
                    param.put("gw", welfareUsed);
                    param.put("j", ValnonorSDKAppService.appid);
                    param.put("c", ValnonorSDKAppService.userinfo.username);
                    param.put("ext",exid);
                } catch (JSONException e) {
                }
                return GetDataImpl.getInstance(ChargeActivity.this).SumbieCharge(param);
            }

            @Override
            protected void onPostExecute(SumbitPayResult sumbitPayResult) {
                // Re-enabled before any branch, so every outcome lets the player press pay again.
                btn_pay.setClickable(true);
                if (sumbitPayResult == null) {
                    showToast("服务器内部错误!");
                    return;
                } else {
                    // When getA() is 1, the code dispatches on the paytype returned in getC(); any
                    // other value shows getB() in a toast.
                    if (sumbitPayResult.getA() == 1) {
                        // In a cloud runtime, ali and wx payments open in a WebDialog instead of a
                        // pay activity. Both are detected from the server's paytype. The pay data
                        // is forwarded to the client over the message channel with a 6000 ms
                        // timeout. Success is reported once the dialog hands the data back.
                        if (VeMessageChannelClient.getInstance().isCloudRuntime() && (sumbitPayResult.getC().getPaytype().startsWith("ali") || sumbitPayResult.getC().getPaytype().startsWith("wx"))) {
                            new WebDialog(ChargeActivity.this, sumbitPayResult.getC().getPaytype().startsWith("ali") ? sumbitPayResult.getC().getAlipaydata() : sumbitPayResult.getC().getWxpaydata().getMweb_url(), sumbitPayResult.getC().getPaytype().startsWith("ali") ? "" : "http://mobile.gamebox.example/float/v1", new WebDialog.WebDialogMessage() {
                                @Override
                                public void sendmessage(String paydata) {
                                    try {
                                        JSONObject messageObj = new JSONObject();
                                        messageObj.put("messageID", "charge");
                                        messageObj.put("paydata", paydata);
                                        VeMessageChannelClient.getInstance().sendMessageToClient(messageObj.toString(), true, 6000L);
                                    } catch (JSONException e) {

                                    }
                                    // Success is reported right after the message is sent, whether
                                    // or not the JSON build succeeded. The screen then closes, the
                                    // SDK pay dialog is shown and PaySure is cleared.
                                    PaymentCallbackInfo callbackInfo = new PaymentCallbackInfo();
                                    callbackInfo.money = charge_money;
                                    callbackInfo.msg = "支付成功";
                                    paymentListener.paymentSuccess(callbackInfo);
                                    finish();
                                    ValnonorSDKManager.getInstance(null, null).showPayDialog();
                                    ValnonorSDKAppService.PaySure = false;
                                }
                            }).show();
                            return;
                        } else {
                            // Welfare and welfare-coupon results report success and log a welfare
                            // purchase event. The event amount is charge_money cast to int, so 6.5
                            // is reported as 6.
                            if(sumbitPayResult.getC().getPaytype().equals("welfare") || sumbitPayResult.getC().getPaytype().equals("welfare_coupon")){//福利金支付回调
                                PaymentCallbackInfo callbackInfo = new PaymentCallbackInfo();
                                callbackInfo.money = charge_money;
                                callbackInfo.msg = "支付成功";
                                paymentListener.paymentSuccess(callbackInfo);
                                GameReportHelper.onEventPurchase("类型", productname, "ID", 1, "welfare", "welfare", true, (int) charge_money);
                                finish();
                            }
                            // Coupon results report success, log their own purchase event and
                            // return at once.
                            if (sumbitPayResult.getC().getPaytype().equals("coupon")) {//代金券回调
                                PaymentCallbackInfo callbackInfo = new PaymentCallbackInfo();
                                callbackInfo.money = charge_money;
                                callbackInfo.msg = "支付成功";
                                paymentListener.paymentSuccess(callbackInfo);
                                GameReportHelper.onEventPurchase("类型", productname, "ID", 1, "djq", "djq", true, (int) charge_money);
                                finish();
                                return;
                            }

                            // Platform results follow the same steps as coupon results, with their
                            // own event label.
                            if (sumbitPayResult.getC().getPaytype().equals("platform")) {//平台币
                                PaymentCallbackInfo callbackInfo = new PaymentCallbackInfo();
                                callbackInfo.money = charge_money;
                                callbackInfo.msg = "支付成功";
                                paymentListener.paymentSuccess(callbackInfo);
                                GameReportHelper.onEventPurchase("类型", productname, "ID", 1, "ptb", "ptb", true, (int) charge_money);
                                finish();
                                return;
                            }

                            // Ali results open JZWebPayActivity with the server's Alipay data
                            // under request code 100. They also start ValnonorSDKAppService with a
                            // payResult extra, and onActivityResult ends the screen later.
                            if (sumbitPayResult.getC().getPaytype().startsWith("ali")) {
                                Intent intent = new Intent(ChargeActivity.this, JZWebPayActivity.class);
                                intent.putExtra("url", sumbitPayResult.getC().getAlipaydata());
                                startActivityForResult(intent, 100);
                                WaitConfirmationDialog.paytype = "alipay";
                                Intent intent1 = new Intent(ChargeActivity.this, ValnonorSDKAppService.class);
                                intent1.putExtra("login_success", "payResult");
                                startService(intent1);
                                return;
                            } else {
                                // This test reads the activity's own paytype field, set by the row
                                // choice. A wx match opens WXH5PayActivity with the mweb URL, in
                                // the same way as the ali branch.
                                if (paytype.startsWith("wx")) {
                                    Intent intent = new Intent(ChargeActivity.this, WXH5PayActivity.class);
                                    intent.putExtra("url", sumbitPayResult.getC().getWxpaydata().getMweb_url());
                                    startActivityForResult(intent, 100);
                                    WaitConfirmationDialog.paytype = "wxpay_h5_bank";
                                    Intent intent1 = new Intent(ChargeActivity.this, ValnonorSDKAppService.class);
                                    intent1.putExtra("login_success", "payResult");
                                    startService(intent1);
                                    return;
                                }
                            }
                        }
                    } else {
                        showToast(sumbitPayResult.getB());
                        return;
                    }
                }
            }
        }.execute();
    }



    /**
     * Requotes the order for a month or save card, with 0 meaning none. Only the reply releases
     * the three locked controls, and it records cardid as exid whatever the outcome.
     */
    private void ReferCouponCard(int cardid) {
        new AsyncTask<Void, Void, PayDataResult>() {
            @Override
            protected PayDataResult doInBackground(Void... voids) {
                JSONObject param = new JSONObject();
                try {
                    param.put("z", ValnonorSDKAppService.appid);
                    param.put("zz", ValnonorSDKAppService.userinfo.username);
                    param.put("aa", ValnonorSDKAppService.userinfo.trumpetusername);
                    param.put("x", cporderid);
                    param.put("f", ValnonorSDKAppService.gameid);
                    param.put("c", cardid + "");
                } catch (JSONException e) {

                }
                return GetDataImpl.getInstance(ChargeActivity.this).ReferChargeCard(param);
            }

            @Override
            protected void onPostExecute(PayDataResult data) {
                exid = cardid;
                btn_pay.setClickable(true);
                sq_re.setClickable(true);
                yk_re.setClickable(true);
                if (data != null) {
                    if (data.getCode() == 1) {
                        orderid = data.getData().getOrderId();
                        platformBalance = data.getData().getBalance();
                        couponBalance = (float) data.getData().getCouponBalance();
                        welfareBalance = (float) data.getData().getWelfareBalance();
                        // cou_money takes the card-adjusted amount from the coupon type, which the
                        // pay-button checks then use.
                        cou_money = data.getData().getCouponType().getRealMoney();
                        setPayMoney(data);
                    } else {
                        showToast(data.getMsg());
                    }
                } else {
                    showToast("服务器内部错误");
                }
            }
        }.execute();
    }

    /**
     * Receives the chosen coupon. A null choice means none and sends coupon id "0" to the requote.
     */
    @Override
    public void getDeduction(ChargeCouponListResult.DataBean.CantUseListBean coudata) {
        this.coudata = coudata;
        coupon_id = coudata == null ? 0 : coudata.getCoupon_log_id();
        ReferCouponPay(coupon_id + "");
    }

    /**
     * Handles every request code. RESULT_HANDED_TO_PAY shows the SDK pay dialog, and any other
     * result clears PaySure. The screen closes in both cases, and paymentListener is not called
     * here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == JZWebPayActivity.RESULT_HANDED_TO_PAY) {
            ValnonorSDKManager.getInstance(null, null).showPayDialog();
        } else {
            ValnonorSDKAppService.PaySure = false;
        }
        finish();
    }


    //按所有子项重新计算ListView的高度，使其完整显示
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        try {
            // The cast throws for any adapter that is not a ChannelAdapter, and the catch below
            // then leaves the height unchanged.
            ChannelAdapter listAdapter = (ChannelAdapter) listView.getAdapter();
            if (listAdapter == null) {
                return;
            }
            // Each row is measured with unspecified specs, and one divider is added per gap. For
            // example, three 50 px rows with 2 px dividers give 150 + 2 × 2 = 154 px.
            int totalHeight = 0;
            int count = listAdapter.getCount();
            for (int i = 0; i < count; i++) {
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0);
                // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight();
                // 统计所有子项的总高度
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            // listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度
            listView.setLayoutParams(params);

        } catch (Exception err) {
        }
    }

    /**
     * Rounds to two decimals with halves rounded away from zero. new BigDecimal(double) takes the
     * exact binary value, so 2.125 becomes 2.13, while 1.005, stored slightly below, becomes 1.0.
     */
    public static Double format1(double f) {
        BigDecimal b = new BigDecimal(f);
        return b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Runs Alipay's blocking payV2 on a ThreadPoolManager worker with its loading view on, then
     * posts the result map to handler as message 1000. Only failures while queueing the task reach
     * this catch.
     */
    private void payTask(final String payInfo) {
        try {
            ThreadPoolManager.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(ChargeActivity.this);
                    Map<String, String> result = alipay.payV2(payInfo, true);
                    result.toString();
                    Message msg = new Message();
                    msg.what = 1000;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            showToast("支付失败" + e);
        }
    }

    /**
     * Draws one row per payment option in payListData. The count is 0 until the load reply sets
     * the list.
     */
    private class ChannelAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return payListData != null ? payListData.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return payListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A row layout is inflated only when no recycled view is given, and its child views
            // are cached in a ViewHolder tag.
            if (convertView == null) {
                convertView = View.inflate(ctx, MResource.getIdByName(ctx, "layout", "ttw_charge_list"), null);
                viewHolder = new ViewHolder();
                viewHolder.tv_paymethod = convertView.findViewById(MResource.getIdByName(ctx, "id", "tv_paymethod"));
                viewHolder.iv_payicon = convertView.findViewById(MResource.getIdByName(ctx, "id", "iv_payicon"));
                viewHolder.tv_balance = convertView.findViewById(MResource.getIdByName(ctx, "id", "tv_balance"));
                viewHolder.iv_select = convertView.findViewById(MResource.getIdByName(ctx, "id", "select"));
                viewHolder.ptb_con = convertView.findViewById(MResource.getIdByName(ctx, "id", "ptb_con"));
                convertView.setTag(viewHolder);
            }
            viewHolder = (ViewHolder) convertView.getTag();
            // Every bind sets the check icon and hides ptb_con first, since a recycled view may
            // still carry the previous row's state.
            if (position == selectedId[0] || position == selectedId[1])
                viewHolder.iv_select.setImageResource(MResource.getIdByName(ctx, "drawable", "valnonor_crossout2"));
            else
                viewHolder.iv_select.setImageResource(MResource.getIdByName(ctx, "drawable", "valnonor_crossout1"));
            viewHolder.ptb_con.setVisibility(View.GONE);
            // Balances are read from the fields at bind time. Only the platform row can show the
            // server's balance description, and only when it is non-empty.
            switch (payListData.get(position).getChannel()) {
                case "coupon":
                    viewHolder.tv_balance.setText("(余额:" + couponBalance + ")");
                    break;
                case "welfare":
                    viewHolder.tv_balance.setText("(余额:" + welfareBalance + ")");
                    break;
                case "platform":
                    viewHolder.tv_balance.setText("(余额:" + platformBalance + ")");
                    if (payDataResult.getData().getBalanceDesc() != null && !payDataResult.getData().getBalanceDesc().equals("")) {
                        viewHolder.ptb_con.setText(payDataResult.getData().getBalanceDesc());
                        viewHolder.ptb_con.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    viewHolder.tv_balance.setText("");
                    break;
            }
            viewHolder.tv_paymethod.setText(payListData.get(position).getName());
            // The icon is loaded only when the server supplies one.
            if (payListData.get(position).getIcon() != null) {
                Util.loadImage(payListData.get(position).getIcon(), viewHolder.iv_payicon, 1);
            }
            return convertView;
        }
    }

    /**
     * Caches the five child views of a row so that rebinding a recycled view skips the id lookups.
     */
    static class ViewHolder {
        TextView tv_paymethod;
        ImageView iv_payicon;
        TextView tv_balance;
        ImageView iv_select;
        TextView ptb_con;
    }
}
