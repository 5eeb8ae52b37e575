/*
 * Binds a phone number through a dialog with a phone field, a code field, a get-code button, and
 * submit and cancel actions. Get-code sends the number to GetDataImpl.getIdentifyCode on an
 * AsyncTask and, on result code 1, starts a countdown on that button. Submit sends the phone and
 * code to BindPhone the same way. Outcomes go to the optional HamePageMessage: true after a
 * successful bind and false on cancel. SetMessage therefore has to be called before the user acts
 * for the caller to be told.
 */
package com.valnonor.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.util.CountDownTimerUtils;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBindDialog extends AlertDialog {
    private TextView cancle;
    private TextView sumbit;
    private HamePageMessage hamePageMessage;
    private EditText ed_phone, ed_yzm;
    private Button btn_get_identifycode;
    private TextView tv_1;
    private boolean type;

    /**
     * Only mode 1 sets type, which makes tv_1 visible. Any other value hides it.
     */
    public PhoneBindDialog(Context context, int mode) {
        // The theme is resolved by the style name "customDialog", so that style must exist in the
        // host resources.
        super(context, MResource.getIdByName(context, "style",
                "customDialog"));
        this.type = mode == 1 ? true : false;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getContext(),
                "layout", "dialog_bind_phone"));
        // The decor view padding is set to zero so the layout can reach the window edges. The
        // layout params are read and written back unchanged.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(lp);
        initview();
    }


    public void SetMessage(HamePageMessage hamePageMessage) {
        this.hamePageMessage = hamePageMessage;
    }

    private void initview() {
        tv_1 = findViewById(MResource.getIdByName(getContext(), "id", "tv_1"));
        cancle = findViewById(MResource.getIdByName(getContext(),
                "id", "cancle"));
        sumbit = findViewById(MResource.getIdByName(getContext(),
                "id", "sumbit"));
        ed_phone = findViewById(MResource.getIdByName(getContext(), "id", "ed_phone"));
        ed_yzm = findViewById(MResource.getIdByName(getContext(), "id", "ed_yzm"));
        btn_get_identifycode = findViewById(MResource.getIdByName(getContext(), "id", "btn_get_identifycode"));

        btn_get_identifycode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty string is rejected; the number is sent as typed, with no format or
                // length check.
                if (ed_phone.getText().toString().equals("")) {
                    Toast.makeText(getContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
                } else {
                    getyzm(ed_phone.getText().toString());
                }
            }
        });

        // INVISIBLE rather than GONE keeps the space of tv_1, so the dialog layout is the same in
        // both modes.
        tv_1.setVisibility(type ? View.VISIBLE : View.INVISIBLE);
        sumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone is checked before the code, so when both are empty only the phone
                // prompt appears.
                if (ed_phone.getText().toString().equals("")) {
                    Toast.makeText(getContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (ed_yzm.getText().toString().equals("")) {
                    Toast.makeText(getContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    Sumbit(ed_phone.getText().toString(), ed_yzm.getText().toString());
                }
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel still closes the dialog when SetMessage was never called; the caller is
                // simply not told.
                if (hamePageMessage != null) {
                    hamePageMessage.sendMessage(false);
                }
                dismiss();
            }
        });
    }

    /**
     * Runs the network call off the main thread and handles the result in onPostExecute on the
     * main thread. The request carries the phone under "b", the app id under "z" and the fixed
     * string "5" under "c".
     */
    private void getyzm(final String phone) {
        new AsyncTask<Void, Void, ResultCode>() {
            protected ResultCode doInBackground(Void... params) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject = new JSONObject();
                    jsonObject.put("b", phone);
                    jsonObject.put("z", ValnonorSDKAppService.appid);
                    jsonObject.put("c", "5");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // getIdentifyCode receives the JSON as a serialized string, while BindPhone below
                // receives the JSONObject itself.
                return GetDataImpl.getInstance(getContext()).getIdentifyCode(jsonObject.toString());
            }

            protected void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                // Code 1 counts as success. The countdown runs 60000 ms in 1000 ms ticks, so the
                // button is driven for 60 ticks.
                if (result.code == 1) {
                    CountDownTimerUtils countDownTimerUtils = new CountDownTimerUtils(getContext(), btn_get_identifycode,
                            60000, 1000);
                    countDownTimerUtils.start();
                    Toast.makeText(getContext(), "获取验证码成功,请查看手机!", Toast.LENGTH_SHORT).show();
                } else {
                    // When the server gives no message, the toast falls back to "参数错误".
                    Toast.makeText(getContext(), result.msg != null ? result.msg : "参数错误", Toast.LENGTH_SHORT).show();
                }
            }


        }.execute();
    }


    /**
     * This method does no empty-field check of its own; the submit button's handler does it before
     * calling here.
     */
    public void Sumbit(final String mobile, final String yzm) {
        new AsyncTask<Void, Void, ABCResult>() {
            protected ABCResult doInBackground(Void... params) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("mobile", mobile);
                    jsonObject.put("yzm", yzm);
                } catch (JSONException e) {

                }
                return GetDataImpl.getInstance(getContext()).BindPhone(
                        jsonObject);
            }

            protected void onPostExecute(ABCResult result) {
                // A null result is reported as a network error and the dialog stays open.
                if (result == null) {
                    Toast.makeText(getContext(), "网络错误.", Toast.LENGTH_SHORT).show();
                } else {
                    // Success is the string "1" from getA(). Any other value shows getB() as the
                    // message and leaves the dialog open so the user can retry.
                    if (result.getA().equals("1")) {
                        if (hamePageMessage != null) {
                            hamePageMessage.sendMessage(true);
                        }
                        Toast.makeText(getContext(), "绑定成功!", Toast.LENGTH_SHORT).show();
                        dismiss();
                    } else {
                        Toast.makeText(getContext(), result.getB(), Toast.LENGTH_SHORT).show();
                    }
                }

            }


        }.execute();
    }

}
