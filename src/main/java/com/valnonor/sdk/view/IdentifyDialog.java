/*
 * Shows a real-name entry dialog whose layout and view ids are looked up by name through
 * MResource, with a name field, an identity field, a confirm button, an optional cancel button and
 * a close view. The confirm button passes both field texts to the registered
 * ClickListenerInterface through doBind, and the cancel button calls doCancel. The close view
 * instead clears the shared username in ValnonorSDKAppService.userinfo and dismisses without
 * calling the listener. setClicklistener must be called before the user taps either button.
 */
package com.valnonor.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.util.MResource;

public class IdentifyDialog extends AlertDialog {

    private Context context;
    private Button btn_in;
    private EditText et_name;
    private EditText et_identify;
    private Button btn_cancel;
    private ClickListenerInterface clickListenerInterface;
    private int type = 1;

    public IdentifyDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "valnonor_indentify"), null);
        setContentView(view);

        et_name = view.findViewById(MResource.getIdByName(context, "id", "et_username"));
        // Closing clears the stored username and dismisses, but the listener is not told.
        View close = view.findViewById(MResource.getIdByName(getContext(), "id", "close"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ValnonorSDKAppService.userinfo.username = "";
                dismiss();
            }
        });
        et_identify = view.findViewById(MResource.getIdByName(context, "id", "et_identify"));
        btn_cancel = view.findViewById(MResource.getIdByName(context, "id", "btn_cancel"));
        btn_cancel.setOnClickListener(new ClickListener());
        // When the shared dialog type is 1 the cancel button is hidden, so the user can only
        // confirm or close.
        if (ValnonorSDKAppService.RealNameDialogType == 1) {
            btn_cancel.setVisibility(View.GONE);
        }
        btn_in = view.findViewById(MResource.getIdByName(context, "id", "btn_in"));
        btn_in.setOnClickListener(new ClickListener());

    }

    /**
     * Fields are only found in onCreate, so before the dialog is first shown et_name is null and
     * this does nothing.
     */
    public void showKeyboard() {
        if (et_name != null) {
            et_name.setFocusable(true);
            et_name.setFocusableInTouchMode(true);
            InputMethodManager inputManager = (InputMethodManager) et_name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(et_name, 0);
        }
    }

    /**
     * One listener serves both buttons; it tells them apart by comparing the clicked view's id
     * with ids resolved by name on each click.
     */
    private class ClickListener implements View.OnClickListener {//定义OnClickListener监听android.view.View.OnClickListener
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == MResource.getIdByName(context, "id", "btn_in")) {//监听到是btn_in的Id，回调接口doBind
                // Passes the raw text of both fields without trimming or checking for empty input.
                clickListenerInterface.doBind(et_name.getText().toString(), et_identify.getText().toString());
            }
            if (id == MResource.getIdByName(context, "id", "btn_cancel")) {//监听到是cancel的Id，回调接口doCancel
                clickListenerInterface.doCancel();
            }
        }

    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {//初始化对外接口方法并赋值给接口对象clickListenerInterface
        this.clickListenerInterface = clickListenerInterface;
    }

    public interface ClickListenerInterface {//对外接口
        void doBind(String name, String identfiy);

        void doCancel();
    }

}
