/*
 * Dialog that shows a gift's usage note, prefixed with a fixed label, and closes from its single
 * button. settext has to be called before the dialog is first shown, because init reads usageText
 * once during onCreate; later calls do not change the view, and without any call the text ends in
 * "null".
 */
package com.valnonor.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valnonor.sdk.util.MResource;

public class GiftDIalog extends AlertDialog implements View.OnClickListener {
    private Context context;
    private View view;
    private TextView dialog_text, dialog_sure;
    private String usageText;

    public GiftDIalog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        view = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "dialog_gift_get"), null);
        setContentView(view);
        init();
    }

    public void settext(String string) {
        this.usageText = string;
    }


    public void init() {
        dialog_text = findViewById(MResource.getIdByName(context, "id", "dialog_text"));
        dialog_sure = findViewById(MResource.getIdByName(context, "id", "dialog_sure"));
        dialog_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialog_text.setText("使用说明:" + usageText);
    }

    /**
     * Button clicks go to the inline listener set in init, so nothing reaches this method from the
     * dialog's own views.
     */
    @Override
    public void onClick(View v) {
    }

}
