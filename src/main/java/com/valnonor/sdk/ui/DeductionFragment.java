package com.valnonor.sdk.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valnonor.sdk.domain.ChargeCouponListResult;
import com.valnonor.sdk.domain.SetOnSelectDeduction;
import com.valnonor.sdk.util.GetDataImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The coupon picker of the checkout: the coupons the current sub-account can use on an order of
 * this amount (with the card applied), from the platform. A coupon, or "不使用优惠券", is handed to
 * the listener.
 */
public class DeductionFragment extends DialogFragment {

    private SetOnSelectDeduction listener;
    private double money;
    private int cardId;
    /**
     * Lines up with the rows after row 0: coupon i is row i + 1.
     */
    private final List<ChargeCouponListResult.DataBean.CantUseListBean> coupons = new ArrayList<>();

    public void setDeduction(SetOnSelectDeduction listener, double money, int cardId) {
        this.listener = listener;
        this.money = money;
        this.cardId = cardId;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        ArrayAdapter<String> rows = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        // Row 0 means no coupon. Tapping it hands the listener null.
        rows.add("不使用优惠券");
        list.setAdapter(rows);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // position - 1 maps a tapped row back to its coupon.
            listener.getDeduction(position == 0 ? null : coupons.get(position - 1));
            dismiss();
        });
        // The coupons arrive after the dialog is shown. ArrayAdapter.add refreshes the open list
        // as each row is added.
        new AsyncTask<Void, Void, ChargeCouponListResult>() {
            @Override
            protected ChargeCouponListResult doInBackground(Void... voids) {
                return GetDataImpl.getInstance(getActivity()).GetChargeCouponList(money, cardId);
            }

            @Override
            protected void onPostExecute(ChargeCouponListResult result) {
                // If any part of the reply is missing, only the no-coupon row is offered.
                if (result == null || result.getData() == null || result.getData().getCan_use_list() == null) {
                    return;
                }
                // Only can_use_list is offered; the coupons are added in the reply's order.
                for (ChargeCouponListResult.DataBean.CantUseListBean coupon : result.getData().getCan_use_list()) {
                    coupons.add(coupon);
                    rows.add(coupon.getAmount() + "元代金券  满" + coupon.getUseCondition() + "元可用  有效期至" + coupon.getEnd());
                }
            }
        }.execute();
        return new AlertDialog.Builder(getActivity()).setTitle("选择优惠券").setView(list).create();
    }
}
