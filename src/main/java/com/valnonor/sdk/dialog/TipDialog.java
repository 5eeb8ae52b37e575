/*
 * Asks the user to switch to a companion app, or to download it when it is not installed, and
 * forwards a caller-supplied Bundle through Util.sendmessage. An install check in onCreate picks
 * the message and both button labels. The left button's handler checks installation again at tap
 * time, so its action follows the current state while its label reflects the state at creation.
 */
package com.valnonor.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Util;

public class TipDialog extends AlertDialog {
    private TextView cancle;
    private TextView jump_and_down;
    private boolean qdurl =false;
    private Bundle bundle1;
    private String text;
    public TipDialog(Context context,Bundle bundle,String text) {
        super(context, MResource
                .getIdByName(context, "style", "customDialog"));
        this.bundle1=bundle;
        this.text=text;
    }
    /**
     * The same as the constructor above, but with a fixed default prompt instead of
     * caller-supplied text.
     */
    public TipDialog(Context context,Bundle bundle) {
        super(context, MResource
                .getIdByName(context, "style", "customDialog"));
        this.bundle1=bundle;
        this.text="您是否跳转小号详情页";
    }

    protected void onCreate(Bundle savedInstanceState) {
        setContentView(MResource.getIdByName(getContext(), "layout",
                "window_tip_dialog"));
        getWindow().getAttributes();
        initview();
        // Checked once per onCreate; the three texts set below stay fixed from this snapshot.
        qdurl= Util.isAppInstalled(getContext(),Util.COMPANION_PACKAGE);
        TextView text=findViewById(MResource.getIdByName(getContext(), "id",
                "text"));
        cancle= findViewById(MResource.getIdByName(getContext(), "id",
                "cancle"));
        jump_and_down= findViewById(MResource.getIdByName(getContext(), "id",
                "jump_and_down"));
        text.setText(qdurl?this.text:"您还没有28手游APP,是否下载APP?");
        cancle.setText(qdurl?"取消":"跳转");
        jump_and_down.setText(qdurl?"立即跳转":"下载APP");
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // There are three cases. If the label is "跳转" and the app is now installed, the
               // bundle is forwarded. If the app is not installed, a toast is shown. Otherwise
               // (label "取消", app installed) the dialog is dismissed. For example, if the app was
               // missing at creation but was installed while the dialog was open, the label is
               // "跳转" and the first branch forwards.
               if (cancle.getText().toString().equals("跳转")
                       && Util.isAppInstalled(getContext(), Util.COMPANION_PACKAGE)){
                   Util.sendmessage(getContext(),bundle1);
               }else if(!Util.isAppInstalled(getContext(), Util.COMPANION_PACKAGE)){
                   Toast.makeText(getContext(),"请先下载APP",Toast.LENGTH_SHORT).show();
               }else{
                   dismiss();
               }
            }
        });
        jump_and_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // Forwards the bundle whatever the install state and leaves the dialog open.
                 Util.sendmessage(getContext(),bundle1);
            }
        });
    }

    private void initview() {

    }


}
