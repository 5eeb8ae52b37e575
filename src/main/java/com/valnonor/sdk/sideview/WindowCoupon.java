/*
 * Builds a side panel listing coupons the user has not yet claimed, fetched in the background
 * through GetDataImpl, and lets the user claim one. The constructor inflates the layout into the
 * static containerView and loads the slide animations. It then wires the close button and the list
 * before starting the first fetch. Tapping a row opens CouponSelectTrumpetDialog; the number it
 * returns is sent with the coupon id, and a successful claim clears datas and refetches. Closing
 * plays the exit animation and tells the HamePageMessage listener after 500 ms.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.dialog.CouponSelectTrumpetDialog;
import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.domain.CouponListResult;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class WindowCoupon implements View.OnClickListener {

    /**
     * Both statics are replaced on every getInstance call; containerView holds the root view of
     * the newest panel.
     */
    private static WindowCoupon windowCoupon;
    private static LinearLayout containerView;
    private static WindowManager.LayoutParams wmParams;
    private static WindowManager mWindowManager;
    private TextView my_coupon;
    private Context mContext;
    private  LayoutInflater inflater;
    private ListView coupon_list;
    private ListAdapter adapter;
    /**
     * Main-thread handler, used only to delay the close callback.
     */
    private Handler handler = new Handler();
    private ImageView close;
    private LinearLayout sum_lin;
    private Animation an_in, an_out;
    /**
     * Coupons shown by ListAdapter; filled only by getdata, and cleared before the refetch that
     * follows a successful claim.
     */
    private List<CouponListResult.CBean> datas = new ArrayList<>();
    private HamePageMessage hamePageMessage;

    /**
     * Order matters: containerView must be inflated before any findViewById, and initanimation
     * must run before sumli, which attaches an_in to sum_lin.
     */
    WindowCoupon(Context context, HamePageMessage listener) {
        hamePageMessage = listener;
        this.mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "window_coupon"), null);
        initanimation();
        sumli();
        close = containerView.findViewById(MResource.getIdByName(mContext, "id", "close"));
        close.setOnClickListener(this);
        init();
    }

    /**
     * Each call builds a fresh WindowCoupon, so each call inflates a new layout and starts a new
     * fetch; callers add the returned view to the window.
     */
    public static LinearLayout getInstance(Context context, HamePageMessage listener) {
        if (containerView == null) {
            windowCoupon = new WindowCoupon(context, listener);
        } else {
            windowCoupon = null;
            containerView = null;
            windowCoupon = new WindowCoupon(context, listener);
        }
        return containerView;
    }

    public void init() {
        my_coupon = containerView.findViewById(MResource.getIdByName(mContext, "id", "my_coupon"));
        my_coupon.setOnClickListener(this);
        coupon_list = containerView.findViewById(MResource.getIdByName(mContext, "id", "coupon_list"));
        adapter = new ListAdapter();
        coupon_list.setAdapter(adapter);
        coupon_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // position is captured when the row is tapped and used again when the dialog
                // reports the chosen number.
                new CouponSelectTrumpetDialog(mContext, datas.get(position).getId() + "", new CouponSelectTrumpetDialog.Sendmessage() {
                    @Override
                    public void send(int number) {
                        ReceiveCounponOne(datas.get(position).getId() + "", position, number);
                    }
                }).show();
            }
        });
        getdata();
    }

    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled convertView keeps its old texts until the lines below overwrite them
                // with the current coupon's values.
                convertView = ViewGroup.inflate(mContext, MResource.getIdByName(mContext, "layout", "coupon_item"), null);
            }
            TextView coupon_number = convertView.findViewById(MResource.getIdByName(mContext, "id", "coupon_number"));
            TextView need_number = convertView.findViewById(MResource.getIdByName(mContext, "id", "need_number"));
            TextView discount_name = convertView.findViewById(MResource.getIdByName(mContext, "id", "discount_name"));
            TextView game_name = convertView.findViewById(MResource.getIdByName(mContext, "id", "game_name"));
            TextView endtime = convertView.findViewById(MResource.getIdByName(mContext, "id", "endtime"));
            coupon_number.setText(datas.get(position).getAmount() + "");
            need_number.setText("满" + datas.get(position).getUseCondition() + "元可用");
            discount_name.setText(datas.get(position).getGameName());
            game_name.setText(datas.get(position).getGameName());
            endtime.setText("有效期至:" + datas.get(position).getEnd());
            return convertView;
        }
    }

    private void getdata() {
        new AsyncTask<Void, Void, CouponListResult>() {

            @Override
            protected CouponListResult doInBackground(Void... params) {
                // Runs off the main thread; only onPostExecute touches datas and the views.
                return GetDataImpl.getInstance(mContext).GetCouponList();
            }

            @Override
            protected void onPostExecute(CouponListResult couponListResult) {
                super.onPostExecute(couponListResult);
                // The emptiness test runs on the raw list before claimed coupons are filtered out,
                // so a result where every coupon has isReceived 1 keeps the list visible with no
                // rows.
                if (couponListResult != null && couponListResult.getC() != null && couponListResult.getC().size() > 0) {
                    // Removes claimed coupons in place; i-- re-checks the index the next element
                    // shifted into. For isReceived values [1, 1, 0]: i=0 removes, steps back to 0,
                    // removes again, and the 0 entry stays as the only item.
                    for (int i = 0; i< couponListResult.getC().size(); i++) {
                        if (couponListResult.getC().get(i).getIsReceived() == 1) {
                            couponListResult.getC().remove(i);
                            i--;
                        }
                    }
                    // Appends rather than replaces, so a reload must clear datas first.
                    datas.addAll(couponListResult.getC());
                    adapter.notifyDataSetChanged();
                } else {
                    // A null result, a null list or zero entries shows the empty-state image in
                    // place of the list.
                    containerView.findViewById(MResource.getIdByName(mContext, "id", "image_null")).setVisibility(View.VISIBLE);
                    coupon_list.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    private void ReceiveCounponOne(final String couponId, final int position, final int number) {
        new AsyncTask<Void, Void, ABCResult>() {
            @Override
            protected ABCResult doInBackground(Void... params) {
                return GetDataImpl.getInstance(mContext).ReceiveCouponOne(couponId, number);
            }

            @Override
            protected void onPostExecute(ABCResult abcResult) {
                super.onPostExecute(abcResult);
                // A result code of "1" counts as success: the list is cleared and reloaded, so the
                // claimed coupon, now marked received, is filtered out. Any other code shows the
                // server's message from getB.
                if (abcResult != null && abcResult.getA().equals("1")) {
                    datas.clear();
                    getdata();
                    Toast.makeText(mContext, abcResult.getB(), Toast.LENGTH_SHORT).show();
                } else if (abcResult != null) {
                    Toast.makeText(mContext, abcResult.getB(), Toast.LENGTH_SHORT).show();
                } else {
                    // A null result from ReceiveCouponOne shows a generic server error toast.
                    Toast.makeText(mContext, "服务器内部错误!", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    public void sumli() {
        sum_lin = containerView.findViewById(MResource.getIdByName(mContext, "id", "sum_lin"));
        sum_lin.setAnimation(an_in);
        sum_lin.setVisibility(View.VISIBLE);
    }

    private void initanimation() {
        // The static WindowHomePage.bottom flag selects the second animation set; each set's
        // motion comes from the anim resources.
        if (!WindowHomePage.bottom) {
            an_in = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim", "homepage_in"));
            an_out = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim", "homepage_out"));

        } else {
            an_in = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim", "homepage_in2"));
            an_out = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim", "homepage_out2"));
        }
        // Fill-after keeps each animation's end state, so the panel stays in place after sliding
        // in and stays hidden after sliding out.
        an_in.setFillEnabled(true);
        an_in.setFillAfter(true);
        an_out.setFillEnabled(true);
        an_out.setFillAfter(true);
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == close.getId()) {
            // Disabled so that repeated taps during the 500 ms wait cannot post sendMessage more
            // than once.
            close.setClickable(false);
            sum_lin.setAnimation(an_out);
            sum_lin.setVisibility(View.INVISIBLE);
            // The delay lets an_out play before the listener is told false.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hamePageMessage.sendMessage(false);
                }
            }, 500);

        }
        if (v.getId() == my_coupon.getId()) {
            // Opens the my-coupons panel on top through WindowHomePage.
            WindowHomePage.addView(WindowMyCoupon.getInstance(mContext));
        }
    }
}
