/*
 * Lists the entries fetched for a coupon id and lets the user pick one. onCreate wires the cancel
 * and confirm buttons, then calls getdata, whose AsyncTask fills datas on success and calls
 * addView to build one grid cell per entry in two columns. datas, viewdatas and Select share the
 * same indexes. Entries already received are greyed out and cannot be tapped; the first other
 * entry starts highlighted, and a tap moves the highlight through select. Confirm passes the
 * highlighted entry's id to the Sendmessage callback and always closes the dialog.
 */
package com.valnonor.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.CouponTrumpetResult;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Util;

import java.util.ArrayList;
import java.util.List;

public class CouponSelectTrumpetDialog extends AlertDialog {

    private GridLayout grid;
    /**
     * Item views in creation order, so viewdatas.get(x) is the view for datas.get(x).
     */
    private List<View> viewdatas = new ArrayList<>();
    private List<CouponTrumpetResult.CBean> datas = new ArrayList<>();
    /**
     * Index of the highlighted entry in both datas and viewdatas. The two lists are filled in the
     * same order, so one index serves both. -1 while no entry can be chosen.
     */
    private int Select = -1;
    private Sendmessage tipsLinener;
    /**
     * Passed unchanged to GetCouponTrumpet.
     */
    private String couponid;

    public CouponSelectTrumpetDialog(Context context, String couponid, Sendmessage tipsLinener) {
        super(context, MResource.getIdByName(context, "style", "customDialog"));
        this.couponid = couponid;
        this.tipsLinener = tipsLinener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(MResource.getIdByName(getContext(), "layout", "coupon_select_trumpet_dialog"));

        grid = findViewById(MResource.getIdByName(getContext(), "id", "grid"));

        findViewById(MResource.getIdByName(getContext(), "id", "cancle")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(MResource.getIdByName(getContext(), "id", "sure")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the id of the entry at Select, once addView has found one not yet
                // received; a tap can move it.
                if (Select != -1) {
                    tipsLinener.send(datas.get(Select).getId());
                }
                dismiss();
            }
        });

        // Until this request finishes, Select stays -1, so confirm only closes the dialog.
        getdata();
    }

    private void addView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Stays true until the first entry not yet received is met, so only that one is
        // preselected. Example: getIsReceived values 1, 0, 0 give Select = 1.
        boolean is_canclick = true;
        for (int x = 0; x < datas.size(); x++) {
            View itemView = layoutInflater.inflate(MResource.getIdByName(getContext(), "layout", "coupon_select_item"), null);
            TextView name = itemView.findViewById(MResource.getIdByName(getContext(), "id", "name"));
            name.setText(datas.get(x).getName());
            // Only the value 1 counts as received; any other value makes the entry tappable.
            if (datas.get(x).getIsReceived() == 1) {
                name.setTextColor(Color.parseColor("#CFCFCF"));
                name.setBackgroundResource(MResource.getIdByName(getContext(), "drawable", "trumpet_select_bg3"));
                itemView.findViewById(MResource.getIdByName(getContext(), "id", "tag")).setVisibility(View.VISIBLE);
            } else {
                if (is_canclick) {
                    is_canclick = false;
                    Select = x;
                    name.setSelected(true);
                }
                // A final copy of the loop index, so the listener can capture it.
                int index = x;
                name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        select(index);
                    }
                });
            }

            // Index 0 does not set the position: the specs below do. Column is x % 2 and row is x
            // / 2, so x = 3 goes to column 1, row 1 and x = 4 to column 0, row 2. The params can
            // be read here because addView has already assigned them.
            grid.addView(itemView, 0);
            GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) itemView.getLayoutParams();
            layoutParams.leftMargin = Util.dpToPx(getContext(), 5);
            layoutParams.rightMargin = Util.dpToPx(getContext(), 5);
            // Weight 1f on both columns splits the width evenly between them.
            layoutParams.columnSpec = GridLayout.spec(x % 2, 1, 1f);
            layoutParams.rowSpec = GridLayout.spec(x / 2, 1, 1f);
            // Appended in loop order, independent of the index 0 used in the grid.
            viewdatas.add(itemView);
        }
    }

    //获取领取的代金券大喇叭等级
    private void getdata() {
        new AsyncTask<Void, Void, CouponTrumpetResult>() {

            @Override
            protected CouponTrumpetResult doInBackground(Void... voids) {
                return GetDataImpl.getInstance(getContext()).GetCouponTrumpet(couponid);
            }

            @Override
            protected void onPostExecute(CouponTrumpetResult couponTrumpetResult) {
                // A null result and a getA other than "1" show different toasts, and in both cases
                // no grid is built.
                if (couponTrumpetResult != null) {
                    if (couponTrumpetResult.getA().equals("1")) {
                        datas.addAll(couponTrumpetResult.getC());
                        addView();
                    } else {
                        Toast.makeText(getContext(), couponTrumpetResult.getB(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "服务器内部错误", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();

    }

    private void select(int x) {
        // Select is not -1 here: only entries not yet received get this listener, and the first
        // such entry already set Select in addView.
        viewdatas.get(Select).findViewById(MResource.getIdByName(getContext(), "id", "name")).setSelected(false);
        Select = x;
        viewdatas.get(Select).findViewById(MResource.getIdByName(getContext(), "id", "name")).setSelected(true);

    }

    public interface Sendmessage {
        /**
         * Receives the getId of the chosen entry when confirm is tapped with a selection.
         */
        void send(int status);
    }

}
