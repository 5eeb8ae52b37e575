/*
 * Shows a privacy consent dialog in which the label "jump" works as a two-step state. At creation
 * a programmatic click replaces the detail text with a notice whose two bracketed agreement titles
 * are links that open FloatWebActivity, and relabels the button "不同意". A later tap on that label
 * ends the process. The close button is refused while the label still reads "隐私协议". Once the label
 * has changed, close stores "isprivacy" as false, calls the SDK manager's permission-result hook
 * with code 1, and dismisses.
 */
package com.valnonor.sdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.domain.OnInstanceLinstener;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class PrivacyDialog extends AlertDialog {
    private TextView detailes;
    private TextView jump;
    private OnInstanceLinstener onInstanceLinstener;

    /**
     * The Activity is kept because ActivityCompat.requestPermissions needs an Activity, not just
     * the Context of the dialog.
     */
    public PrivacyDialog(Activity activity,OnInstanceLinstener onInstanceLinstener){
        super(activity, MResource.getIdByName(activity,"style","MyDialogPriva"));
        this.activity=activity;
        this.onInstanceLinstener=onInstanceLinstener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(MResource.getIdByName(getContext(),"layout","privacy_dialog"));
        findViewById(MResource.getIdByName(getContext(),"id","close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // The label text serves as the state. "隐私协议" means the notice has not been
                    // built yet, which happens only if the click at the end of onCreate did not
                    // run with that label.
                    if (jump.getText().equals("隐私协议")){
                        Toast.makeText(getContext(),"请先阅读用户隐私协议。",Toast.LENGTH_SHORT).show();
                    }else{
                        // commit() writes the flag to the "user_setting" preferences before the
                        // SDK callback on the next line runs.
                        getContext().getSharedPreferences("user_setting",Context.MODE_PRIVATE).edit().putBoolean("isprivacy",false).commit();
                        ValnonorSDKManager.onRequestPermissionsResult(1,null,null);
                        dismiss();
                    }
            }
        });
        detailes=findViewById(MResource.getIdByName(getContext(),"id","detailes"));
        jump=findViewById(MResource.getIdByName(getContext(),"id","jump"));

        jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if (jump.getText().equals("隐私协议")){
                        // The span offsets below index into this exact text. Changing any wording
                        // before the two titles means moving every setSpan range.
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("在您开始游戏前仔细阅读并充分理解《用户协议》《隐私协议》。若您已阅读、理解并同意上述条款内容，可点击已阅读并同意进入游戏，若您不同意上述条款内容，将无法进入游戏，可点击不同意并退出游戏。同时，本应用需获取以下权限才能正常使用");
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.BLUE),16, 24,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ClickableSpan userAgreement = new ClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                Intent intentUserAgree = new Intent(getContext(), FloatWebActivity.class);
                                intentUserAgree.putExtra("title","用户协议");
                                intentUserAgree.putExtra("url","http://www.sdk-portal.example/help/agreement.htm");
                                intentUserAgree.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getContext().startActivity(intentUserAgree);
                            }
                        };
                        ClickableSpan privacy = new ClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                Intent intentUserAgree = new Intent(getContext(), FloatWebActivity.class);
                                intentUserAgree.putExtra("title", "隐私协议");
                                intentUserAgree.putExtra("url", "http://www.sdk-portal.example/help/privacyPolicy.htm");
                                intentUserAgree.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getContext().startActivity(intentUserAgree);

                            }
                        };
                        // The ranges are half-open. 16..22 covers "《用户协议》" at indices 16 to 21,
                        // and 23..28 covers indices 23 to 27, which are the second title and its
                        // closing bracket.
                        spannableStringBuilder.setSpan(userAgreement,16,22,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableStringBuilder.setSpan(privacy,23,28,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // LinkMovementMethod makes the ClickableSpans respond to taps. Without it
                        // the links would be drawn but would not react.
                        detailes.setMovementMethod(LinkMovementMethod.getInstance());
                        detailes.setText(spannableStringBuilder);
                        detailes.setTextSize(12);
                        jump.setText("不同意");
                    }else{
                        // Only the exact label "不同意" exits the process. Any other label makes the
                        // tap do nothing.
                        if(jump.getText().equals("不同意")){
                            System.exit(0);
                        }
                    }
            }
        });

        // Fires the click handler once at creation, so the linked notice is already in place when
        // the dialog first appears, provided the layout's initial label is "隐私协议".
        jump.performClick();
    }

    /**
     * Results of the request arrive in the activity's onRequestPermissionsResult under this code.
     */
    private static final int PERMISSION_REQUESTCODE = 100;
    private Activity activity;
    public void requestRunPermission(String[] permissons) {
        List<String> permissonlist = new ArrayList<>();
        // Below API 23, permissions are granted at install time, so the method does nothing there.
        if (Build.VERSION.SDK_INT >= 23) {
            for (String perm : permissons) {
                if (ContextCompat.checkSelfPermission(getContext(), perm)
                        != PackageManager.PERMISSION_GRANTED) {
                    permissonlist.add(perm);
                    Logger.msg(perm);
                }
            }
            // The request is skipped when every permission is already granted, so no empty request
            // is sent.
            if (!permissonlist.isEmpty()) {

                ActivityCompat.requestPermissions(activity,
                        permissonlist.toArray(new String[permissonlist.size()]),
                        PERMISSION_REQUESTCODE);
            }
        }

    }
}
