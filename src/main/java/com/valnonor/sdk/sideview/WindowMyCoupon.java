/*
 * Builds the my-coupons panel. It inflates a layout whose list fills page by page from GetDataImpl
 * on background tasks and shows an empty-state image when no coupon has arrived. getInstance drops
 * any earlier instance, constructs a new one and returns its root from the static containerView.
 * The constructor loads the animations before sumli attaches an_in, and init wires the list and
 * starts the first fetch. The scroll listener and the fetch callback share datas, pagecode and
 * isOver; closing plays an_out and calls WindowHomePage.remove after 500 ms.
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.CouponMyListResult;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class WindowMyCoupon implements View.OnClickListener {
    private static LinearLayout containerView;
    private static WindowManager.LayoutParams wmParams;
    private static WindowManager mWindowManager;
    private static WindowMyCoupon windowMyCoupon;
    private Context mContext;
    private LayoutInflater inflater;
    private ImageView close;
    private HamePageMessage hamePageMessage;
    private Animation an_in, an_out;
    private LinearLayout sum_lin;
    /**
     * Created with no looper argument, so it posts to the constructing thread; it runs the delayed
     * close.
     */
    private Handler handler = new Handler();
    private ListView coupon_list;
    private ListAdapter adapter;
    private List<CouponMyListResult.CBean.DataBean> datas = new ArrayList<>();
    /**
     * One-based page number, sent to GetMyCouponList as a string and raised before each load-more
     * fetch.
     */
    private int pagecode = 1;
    /**
     * Set when the fetched page number equals the response's last_page; after that, reaching the
     * end only shows a toast.
     */
    private boolean isOver = false;

    /**
     * Takes no callback; closing goes straight to WindowHomePage. init runs before the close
     * button is looked up, so the first fetch is already started when close gets its listener.
     */
    WindowMyCoupon(Context mContext) {
        this.mContext = mContext;
        inflater = (LayoutInflater) this.mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(
                mContext, "layout", "window_my_coupon"), null);
        initanimation();
        sumli();
        init();
        close = containerView.findViewById(MResource.getIdByName(
                this.mContext, "id", "close"));
        close.setOnClickListener(this);
    }

    /**
     * Both branches end with a freshly built instance, and the returned view is the one its
     * constructor just inflated.
     */
    public static LinearLayout getInstance(Context mContext) {

        if (null == containerView) {
            windowMyCoupon = new WindowMyCoupon(mContext);
        } else {
            windowMyCoupon = null;
            containerView = null;
            windowMyCoupon = new WindowMyCoupon(mContext);
        }
        return containerView;
    }

    /**
     * Looks up coupon_list inside containerView, so it must run after the constructor has inflated
     * the root.
     */
    public void init() {
        coupon_list = containerView.findViewById(MResource.getIdByName(mContext, "id", "coupon_list"));
        adapter = new ListAdapter();
        // 滑动到底部时加载下一页
        coupon_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set by onScroll when the last row is visible and cleared only after an idle state,
            // so a scroll that passes the end and settles elsewhere still loads the next page.
            boolean isLastRow = false;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                // Fires only when a scroll settles after reaching the end; resetting the flag
                // stops a repeat on the next idle state without a new scroll to the end.
                if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (!isOver) {
                        pagecode++;
                        getdata();
                    } else {
                        Toast.makeText(mContext, "沒有更多数据", Toast.LENGTH_SHORT).show();
                    }

                    isLastRow = false;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, 10 + 5 == 15 of 15 means the last row is shown. A total above 0
                // excludes an empty list.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0) {
                    isLastRow = true;
                }
            }
        });
        coupon_list.setAdapter(adapter);
        getdata();
    }

    private void getdata() {
        new AsyncTask<Void, Void, CouponMyListResult>() {
            @Override
            protected CouponMyListResult doInBackground(Void... voids) {
                // pagecode is read on the worker thread, after any increment made before getdata,
                // and converted to a string for the request.
                return GetDataImpl.getInstance(mContext).GetMyCouponList(pagecode + "");
            }

            @Override
            protected void onPostExecute(CouponMyListResult result) {
                super.onPostExecute(result);

                // Only a non-empty page is appended. For example, with last_page 3 the fetch of
                // page 3 sets isOver, so the next scroll to the end shows the toast instead of
                // requesting page 4. A null or empty page leaves isOver unchanged.
                if (null != result && null != result.getC() && result.getC().getData().size() > 0) {
                    datas.addAll(result.getC().getData());
                    adapter.notifyDataSetChanged();
                    if (pagecode == result.getC().getLast_page()) {
                        isOver = true;
                    }
                }
                // Checked after every response. The branch applies only while no rows have ever
                // arrived, because datas only grows: the list is hidden and image_null is shown.
                if (datas.size() == 0) {
                    containerView.findViewById(MResource.getIdByName(mContext, "id", "image_null")).setVisibility(View.VISIBLE);
                    coupon_list.setVisibility(View.GONE);
                }
            }

        }.execute();
    }

    public void sumli() {
        sum_lin = containerView.findViewById(MResource.getIdByName(mContext, "id", "sum_lin"));
        // an_in must already be loaded, which is why the constructor calls initanimation before
        // sumli.
        sum_lin.setAnimation(an_in);
        sum_lin.setVisibility(View.VISIBLE);
    }

    private void initanimation() {
        // WindowHomePage.bottom chooses the animation pair once, at construction.
        if (WindowHomePage.bottom == false) {
            an_in = AnimationUtils.loadAnimation(mContext,
                    MResource.getIdByName(mContext, "anim", "homepage_in"));
            an_out = AnimationUtils.loadAnimation(mContext,
                    MResource.getIdByName(mContext, "anim", "homepage_out"));
        } else {
            an_in = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim", "homepage_in2"));
            an_out = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim", "homepage_out2"));
        }
        an_in.setFillEnabled(true); // 保持动画结束时的状态
        an_in.setFillAfter(true);
        an_out.setFillEnabled(true); // 保持动画结束时的状态
        an_out.setFillAfter(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == close.getId()) {
            // Disabling close keeps a second tap from scheduling another remove during the 500 ms
            // exit animation.
            close.setClickable(false);
            sum_lin.setAnimation(an_out);
            sum_lin.setVisibility(View.INVISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 500 ms after the tap, so an_out can play before the panel is taken off
                    // WindowHomePage.
                    WindowHomePage.remove();
                }
            }, 500);
        }
    }

    class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int i) {
            return datas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Reuses convertView when the list offers one. All six text fields are rewritten
            // below, so a recycled row never keeps text from an earlier coupon.
            if (convertView == null) {
                convertView = ViewGroup.inflate(mContext, MResource.getIdByName(mContext, "layout", "coupon_my_item"), null);
            }
            TextView coupon_number = convertView.findViewById(MResource.getIdByName(mContext, "id", "coupon_number"));
            TextView need_number = convertView.findViewById(MResource.getIdByName(mContext, "id", "need_number"));
            TextView discount_name = convertView.findViewById(MResource.getIdByName(mContext, "id", "discount_name"));
            TextView game_name = convertView.findViewById(MResource.getIdByName(mContext, "id", "game_name"));
            TextView endtime = convertView.findViewById(MResource.getIdByName(mContext, "id", "endtime"));
            TextView xiaohao_name = convertView.findViewById(MResource.getIdByName(mContext, "id", "xiaohao_name"));
            xiaohao_name.setText("小号:" + datas.get(position).getAccount_name());
            coupon_number.setText(datas.get(position).getAmount() + "");
            need_number.setText("满" + datas.get(position).getUseCondition() + "元可用");
            // discount_name and game_name are both filled from getGameName.
            discount_name.setText(datas.get(position).getGameName());
            game_name.setText(datas.get(position).getGameName());
            endtime.setText("有效期至:" + datas.get(position).getEnd());
            return convertView;
        }
    }
}
