/*
 * Screen where the logged-in user confirms account cancellation by entering their password. The
 * submit button checks the agree toggle and the password field, then sumbit sends the password
 * through GetDataImpl.CancellaionSumbit on a background AsyncTask and parses the JSON reply on the
 * main thread. A reply code of 1 returns result 200 to the caller and closes the screen; any other
 * code shows the server's msg. The other controls open the disclaimer in FloatWebActivity, close
 * the screen, or flip the agree toggle and its image together.
 */
package com.valnonor.sdk.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号注销界面
 */
public class CancellationActivity extends BaseActivity {

    private TextView username;
    private EditText psw;
    private ImageView iv_agree;
    /**
     * Starts true, so submitting works without ever touching the toggle; only the iv_agree handler
     * changes it.
     */
    private boolean isAgree = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(MResource.getIdByName(this, "layout", "activity_cancellation"));

        findViewById(MResource.getIdByName(this, "id", "sumbit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agreement is checked before the password, so with the toggle off an empty field
                // gets the agreement toast, not the password one.
                if (!isAgree) {
                    Toast.makeText(CancellationActivity.this, "请先同意免责声明", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only a truly empty field is rejected; a password of spaces is sent as typed.
                if (psw.getText().toString().equals("")) {
                    Toast.makeText(CancellationActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                } else {

                    sumbit(psw.getText().toString());
                }

            }
        });

        username = findViewById(MResource.getIdByName(this, "id", "username"));
        // Reads ValnonorSDKAppService.userinfo, so a logged-in user must be set before this screen
        // opens.
        username.setText("输入" + ValnonorSDKAppService.userinfo.username + "的账号密码。");
        psw = findViewById(MResource.getIdByName(this, "id", "psw"));


        // Opens the disclaimer page with title and url extras; this screen is not finished, so the
        // user comes back to it with the typed password and toggle as they were.
        findViewById(MResource.getIdByName(this, "id", "web_jump")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CancellationActivity.this, FloatWebActivity.class);
                intent.putExtra("title", "免责声明");
                intent.putExtra("url", "http://mobile.platform.example/float/v1/agreement/rule");
                startActivity(intent);
            }
        });


        findViewById(MResource.getIdByName(this, "id", "back_image")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        iv_agree = findViewById(MResource.getIdByName(this, "id", "iv_agree"));
        iv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecked shows valnonor_corner_square and checked shows valnonor_crossout; keep the
                // image and isAgree in step.
                if (isAgree) {
                    isAgree = false;
                    iv_agree.setImageResource(MResource.getIdByName(CancellationActivity.this, "drawable", "valnonor_corner_square"));
                } else {
                    isAgree = true;
                    iv_agree.setImageResource(MResource.getIdByName(CancellationActivity.this, "drawable", "valnonor_crossout"));
                }

            }
        });


    }


    /**
     * The anonymous AsyncTask captures pwd, runs the network call off the main thread and hands
     * the returned string, which may be null, to onPostExecute.
     */
    private void sumbit(String pwd) {


        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return GetDataImpl.getInstance(CancellationActivity.this).CancellaionSumbit(pwd);
            }

            @Override
            public void onPostExecute(String result) {
                super.onPostExecute(result);
                // A null reply shows nothing, and a reply that is not JSON or lacks "code" or
                // "msg" ends in the empty catch, so the user sees no message in either case.
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("code") == 1) {
                            // The result is set before finish so the launching activity receives
                            // 200 in onActivityResult.
                            setResult(200);
                            finish();
                            Toast.makeText(CancellationActivity.this, "已提交请等待审核", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(CancellationActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                    }
                }
            }
        }.execute();

    }

}
