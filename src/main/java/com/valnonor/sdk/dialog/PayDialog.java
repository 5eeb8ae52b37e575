/*
 * Shows a payment choice dialog that fills a layout found by name with a given price and product
 * name, and reports which of two pay buttons was tapped. The caller passes both strings and an
 * OnListener to the constructor, and init wires the views once onCreate has set the layout. Each
 * pay button calls its listener method first and then dismisses. The close icon dismisses without
 * any callback.
 */
package com.valnonor.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valnonor.sdk.util.MResource;

public class PayDialog extends AlertDialog {
    private String name;
    private String price;
    private TextView tv_price,tv_name;
    /**
     * Both pay buttons call this without a null check, so a null listener fails on the first pay
     * tap.
     */
    private OnListener onListener;
    public PayDialog(Context context,String price,String name ,OnListener onListener) {
        super(context);
        this.price = price;
        this.name = name;
        this.onListener = onListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Resource ids are resolved through MResource by type and name, so the host app must
        // provide a layout named "dialog_pay" and the view ids used in init.
        setContentView(MResource.getIdByName(getContext(),"layout", "dialog_pay"));
        init();
    }

    private void init() {
        findViewById(MResource.getIdByName(getContext(), "id", "iv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        tv_price = findViewById(MResource.getIdByName(getContext(), "id", "tv_price"));
        tv_name = findViewById(MResource.getIdByName(getContext(), "id", "tv_name"));
        tv_price.setText(price);
        tv_name.setText(name);
        findViewById(MResource.getIdByName(getContext(), "id", "btn_alipay")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onListener.onAlipay();
                dismiss();
            }
        });
        findViewById(MResource.getIdByName(getContext(), "id", "btn_wechat")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onListener.onWechat();
                dismiss();
            }
        });
    }
    /**
     * The dialog is dismissed only after the chosen method returns, so work started here runs
     * while the dialog is still showing.
     */
    public interface OnListener {
        void onWechat();
        void onAlipay();
    }
}
