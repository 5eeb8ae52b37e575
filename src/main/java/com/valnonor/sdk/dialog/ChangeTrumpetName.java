/*
 * Renames the item identified by xiaohao. The nickname is checked for blank text, then sent with
 * xiaohao through GetDataImpl.ChangeNick in an AsyncTask. On success the new name is passed back
 * to the caller through the WindowTrumpet.sendMessage callback, a toast confirms the change and
 * the dialog closes. Views are found and wired in onCreate right after setContentView.
 */
package com.valnonor.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.sideview.WindowTrumpet;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

public class ChangeTrumpetName extends AlertDialog {

    private EditText et_nick;
    private TextView btn_in;
    /**
     * Called only after a successful change, from onPostExecute on the main thread.
     */
    private WindowTrumpet.sendMessage sendMessage;
    /**
     * Passed unchanged as the second argument of ChangeNick.
     */
    private String xiaohao;
    public ChangeTrumpetName(Context context, WindowTrumpet.sendMessage sendMessage,String xiaohao) {
        super(context, MResource.getIdByName(context,"style","customDialog"));
        this.sendMessage=sendMessage;
        this.xiaohao=xiaohao;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getContext(),"layout","trumpet_name_dialog"));

        WindowManager.LayoutParams layoutParams=getWindow().getAttributes();
        getWindow().getDecorView().setPadding(30, 0, 30, 0);
        getWindow().setAttributes(layoutParams);
        et_nick = findViewById(MResource.getIdByName(getContext(),"id","et_nick"));
        btn_in = findViewById(MResource.getIdByName(getContext(),"id","btn_in"));
        btn_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // trim is used only for this check: "  ab " passes and is sent with its spaces
                // kept.
                if (et_nick.getText().toString().trim().equals("")) {
                    Toast.makeText(getContext(), "请输入昵称", Toast.LENGTH_SHORT).show();
                    return;
                }
                sumbit();

            }
        });
        findViewById(MResource.getIdByName(getContext(),"id","btn_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void sumbit() {

        new AsyncTask<Void, Void, ABCResult>() {
            @Override
            protected ABCResult doInBackground(Void... voids) {
                return GetDataImpl.getInstance(getContext()).ChangeNick(et_nick.getText().toString(),xiaohao);
            }

            @Override
            protected void onPostExecute(ABCResult result) {
                super.onPostExecute(result);
                // A null result, or any getA other than "1", leaves the dialog open with no
                // message.
                if (result != null && result.getA().equals("1")) {
                    // Reads the field again, so the caller receives the text as it is when the
                    // request finishes.
                    sendMessage.send(et_nick.getText().toString());
                    Toast.makeText(getContext(), "修改成功", Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }
        }.execute();
    }
}
