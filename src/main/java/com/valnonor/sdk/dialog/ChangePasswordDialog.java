/*
 * Implements a phone-based password change: the user enters a phone number, requests a code for
 * it, then submits that code with a new password. Both requests run in AsyncTasks through
 * GetDataImpl, and their results come back on the main thread, where toasts report the outcome. An
 * eye icon switches the password field between masked and visible text, with is_pwdshow recording
 * the current state. initview looks up every view and wires the handlers, and each handler reads
 * the fields only when its request is made.
 */
package com.valnonor.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.util.CountDownTimerUtils;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

public class ChangePasswordDialog extends AlertDialog {
    private ImageView iv_pwdishow;
    /**
     * false means the password is masked; each eye tap flips it together with the icon and the
     * input type.
     */
    private boolean is_pwdshow = false;
    private EditText et_password;
    private ImageView btn_cancel;
    private EditText et_phone;
    private EditText et_yzm;
    private Button btn_get_identifycode;
    private TextView btn_in;

    public ChangePasswordDialog(Context context) {
        // The dialog theme is looked up by name through MResource when the dialog is constructed,
        // before any view exists.
        super(context, MResource.getIdByName(context,"style","customDialog"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getContext(),"layout","change_password_dialog"));

        WindowManager.LayoutParams layoutParams=getWindow().getAttributes();
        // The 30 is in raw pixels, not dp, so the side gap gets narrower on denser screens; the
        // window attributes are read and written back unchanged.
        getWindow().getDecorView().setPadding(30, 0, 30, 0);
        getWindow().setAttributes(layoutParams);
        // Must follow setContentView, since initview finds every view by id in that layout.
        initview();
    }

    private void initview() {
        findViewById(MResource.getIdByName(getContext(),"id","btn_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        et_password = findViewById(MResource.getIdByName(getContext(),"id","et_password"));
        iv_pwdishow = findViewById(MResource.getIdByName(getContext(),"id","iv_pwdishow"));

        iv_pwdishow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(is_pwdshow){
                    is_pwdshow=false;
                    iv_pwdishow.setImageResource(MResource.getIdByName(getContext(),"drawable","valnonor_eye_close"));
                    // Changing the input type moves the cursor back to the start, so the next two
                    // lines put it at the end of the text; the else branch does the same.
                    et_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
                    Editable etable = et_password.getText();
                    Selection.setSelection(etable, etable.length());
                }else {
                    iv_pwdishow.setImageResource(MResource.getIdByName(getContext(),"drawable","valnonor_eye_open"));
                    is_pwdshow=true;
                    et_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |InputType.TYPE_CLASS_TEXT);
                    Editable etable = et_password.getText();
                    Selection.setSelection(etable, etable.length());
                }
            }
        });
        et_phone = findViewById(MResource.getIdByName(getContext(),"id","et_phone"));
        et_yzm = findViewById(MResource.getIdByName(getContext(),"id","et_yzm"));
        btn_get_identifycode = findViewById(MResource.getIdByName(getContext(),"id","btn_get_identifycode"));
        btn_in = findViewById(MResource.getIdByName(getContext(),"id","btn_in"));
        btn_get_identifycode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected; any non-empty text, including spaces only, is
                // sent as the phone number.
                if (et_phone.getText().toString().equals("")) {
                    Toast.makeText(getContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                getyzm();
            }
        });
        btn_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run code, password, then phone, and the first empty field shows its
                // toast and stops, so one tap gives at most one message.
                if (et_yzm.getText().toString().equals("")) {
                    Toast.makeText(getContext(), "请输入手机的验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (et_password.getText().toString().equals("")) {
                    Toast.makeText(getContext(), "请输入新的手机密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (et_phone.getText().toString().equals("")) {
                    Toast.makeText(getContext(), "请填写手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                sumbit();
            }
        });
    }

    private void sumbit() {
        new AsyncTask<Void, Void, ABCResult>() {

            @Override
            protected ABCResult doInBackground(Void... voids) {
                // The arguments go in the order code, phone, password; the fields are read when
                // the background task runs, not when the button was tapped.
                return GetDataImpl.getInstance(getContext()).ChangePassword(et_yzm.getText().toString(), et_phone.getText().toString(), et_password.getText().toString());
            }

            @Override
            protected void onPostExecute(ABCResult abcResult) {
                // A null result shows nothing; any other result shows its getB text, and only getA
                // equal to "1" adds the success toast and closes, so the user can retry otherwise.
                if (abcResult != null) {
                    Toast.makeText(getContext(), abcResult.getB(), Toast.LENGTH_SHORT).show();
                    if (abcResult.getA().equals("1")) {
                        Toast.makeText(getContext(), "修改成功", Toast.LENGTH_SHORT).show();
                        dismiss();
                    }
                }
            }
        }.execute();
    }

    private void getyzm() {
        new AsyncTask<Void, Void, ABCResult>() {

            @Override
            protected ABCResult doInBackground(Void... voids) {
                // The "5" is passed as it stands; the phone text is read when the task runs.
                return GetDataImpl.getInstance(getContext()).GetPhoneYzm("5", et_phone.getText().toString());
            }

            @Override
            protected void onPostExecute(ABCResult abcResult) {
                if (abcResult != null && abcResult.getA().equals("1")) {
                    // On getA "1" the button gets a CountDownTimerUtils of 60 000 ms in 1000 ms
                    // steps, which is 60 ticks; any other non-null result only shows its getB
                    // text.
                    new CountDownTimerUtils(getContext(), btn_get_identifycode, 60 * 1000, 1000).start();
                    Toast.makeText(getContext(), "获取成功请查收短信", Toast.LENGTH_SHORT).show();
                } else if (abcResult != null) {
                    Toast.makeText(getContext(), abcResult.getB(), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();

    }
}
