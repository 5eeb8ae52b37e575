/*
 * Update prompt built with the customDialog style whose sure button opens the stored url in
 * whatever app handles ACTION_VIEW. The constructor keeps the url and activity, and onCreate sets
 * the valnonor_up_version layout before initview wires the button.
 */
package com.valnonor.sdk.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.valnonor.sdk.util.MResource;

public class UpVersionDialog extends AlertDialog {

    private String qdurl;
    private  FragmentActivity  context;
    private TextView  sure;

    public UpVersionDialog(FragmentActivity context,String url) {
        super(context, MResource.getIdByName(context, "style", "customDialog"));
        this.qdurl=url;
        this.context=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(MResource.getIdByName(getContext(), "layout", "valnonor_up_version"));
        getWindow().getAttributes();
        initview();
    }

    private void initview() {
        sure=findViewById(MResource.getIdByName(getContext(),"id","sure"));
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(qdurl);
                intent.setData(content_url);
                // Lets the viewer start in its own task; the dialog itself stays open after the
                // tap.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Throws ActivityNotFoundException when no installed app can open the url.
                context.startActivity(intent);
            }
        });
    }

}
