/*
 * setContext must run first: it keeps the activity and reads the order from its launch intent. pay
 * then compares paymoney with the balance and either closes the activity with a toast or shows a
 * progress dialog and runs chargefuli on a background AsyncTask. onPostExecute dismisses the
 * dialog, sets ChargeView.ischarge, calls the listener and finishes the activity whatever the
 * outcome. setdata can replace cid and paymoney after setContext.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.PaymentErrorMsg;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.util.DialogUtil;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.SaveUserInfoManager;
import com.valnonor.sdk.view.ChargeView;

/**
 * Pays an order from the ValnonorSDKAppService.flb balance and reports the outcome to
 * ChargeActivity.paymentListener.
 */
public class FuliPay {
    private String roleid, serverid;
    private double discount = 1;
    private long lasttime;
    protected double cost_price, paymoney;
    protected String cid = "0";
    private Activity context;
    private Dialog dialog;
    private String productname, productdesc, attach, fcallbackurl;
    private int count = 1;

    public void setContext(Activity context) {
        this.context = context;
        Intent data = context.getIntent();
        this.roleid = data.getStringExtra("roleid");
        this.serverid = data.getStringExtra("serverid");
        // Missing extras give discount 1, cost_price 0 and paymoney 1; missing string extras come
        // back null, so cid can change from "0" to null here.
        this.discount = data.getDoubleExtra("discount", 1);
        this.cost_price = data.getDoubleExtra("money", 0);
        this.paymoney = data.getDoubleExtra("paymoney", 1);
        this.cid = data.getStringExtra("cid");
        this.productname = data.getStringExtra("productname");
        this.productdesc = data.getStringExtra("productdesc");
        this.fcallbackurl = data.getStringExtra("fcallbackurl");
        this.attach = data.getStringExtra("attach");
    }

    public void pay() {
        // Equal amounts pass: paymoney 10 with a balance of 10 goes on to the charge.
        if (paymoney > ValnonorSDKAppService.flb) {
            Toast.makeText(context, "福利币不足.", Toast.LENGTH_SHORT).show();
            context.finish();
        } else {


            DialogUtil.showDialog(context, "正在充值中...");
            new AsyncTask<Void, Void, ResultCode>() {

                @Override
                protected ResultCode doInBackground(Void... params) {
                    // The saved "imei" is used unless it is empty, in which case dm.imeil is sent;
                    // calling equals on it requires get to return a non-null value.
                    return GetDataImpl.getInstance(context).chargefuli("flb", paymoney,
                            discount, cost_price, SaveUserInfoManager.getInstance(context)
                                    .get("imei").equals("") ? ValnonorSDKAppService.dm.imeil : SaveUserInfoManager.getInstance(context)
                                    .get("imei"), ValnonorSDKAppService.appid, ValnonorSDKAppService.agentid,
                            ValnonorSDKAppService.userinfo.username, ValnonorSDKAppService.userinfo.trumpetusername, roleid, serverid, ValnonorSDKAppService.gameid, productname, productdesc, attach, fcallbackurl, cid);
                }

                @Override
                protected void onPostExecute(ResultCode result) {
                    // No reply is reported as a failed charge.
                    if (result == null) {
                        result = new ResultCode();
                        result.msg = "服务器内部错误!";
                    }

                    // Kept in its own try so a failure while dismissing still lets the listener
                    // run and the activity finish.
                    try {
                        DialogUtil.dismissDialog();
                    } catch (java.lang.Exception ex) {
                        ex.printStackTrace();
                    }


                    // Only code 1 counts as success and reports paymoney as money; every other
                    // code forwards the server's code and msg with paymoney to paymentError.
                    if (result.code == 1) {
                        ChargeView.ischarge = true;
                        PaymentCallbackInfo paymentCallbackInfo = new PaymentCallbackInfo();
                        paymentCallbackInfo.money = paymoney;
                        paymentCallbackInfo.msg = "充值成功";
                        // ChargeActivity.paymentListener is static and must be set before pay is
                        // called.
                        ChargeActivity.paymentListener.paymentSuccess(paymentCallbackInfo);
                    } else {
                        ChargeView.ischarge = false;
                        PaymentErrorMsg paymentErrorMsg = new PaymentErrorMsg();
                        paymentErrorMsg.code = result.code;
                        paymentErrorMsg.msg = result.msg;
                        paymentErrorMsg.money = paymoney;
                        ChargeActivity.paymentListener.paymentError(paymentErrorMsg);
                    }

                    super.onPostExecute(result);
                    Intent service = new Intent(context, ValnonorSDKAppService.class);
                    service.putExtra("login_success", "login_success");
                    // Reached in both branches, so the payment screen closes after every reply,
                    // including the null one.
                    context.finish();
                }

            }.execute();
        }

    }

    /**
     * m is multiplied by 10: m = 6 gives paymoney 60, which pay then checks against the balance
     * and charges.
     */
    public void setdata(String cid, double m) {
        this.cid = cid;
        this.paymoney = m * 10;
    }

    /**
     * Returns 0 for exactly "0.00", otherwise truncates toward zero: "12.9" gives 12 and "-3.7"
     * gives -3; text that is not a number throws NumberFormatException.
     */
    private int parseInt(String string) {
        if (string.equals("0.00")) {
            return 0;
        }
        double d = Double.parseDouble(string);
        int i = (int) d;
        return i;
    }

}
