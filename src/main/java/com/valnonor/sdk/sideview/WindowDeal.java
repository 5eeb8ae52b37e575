/*
 * Builds a side panel that pages through trade listings from GetDataImpl.getdealdata and shows
 * them in a ListView. init wires a header row that opens a web panel, pull-to-refresh that
 * restarts at page 1, and a scroll listener that requests the next page when scrolling stops at
 * the last row. pagecode, isOver, loading and lastRequest are shared between these paths and the
 * AsyncTask callbacks, which run on the main thread; only the network call runs in the background.
 * Closing plays the exit animation and reports false to the HamePageMessage listener after 500 ms.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.dialog.TipDialog;
import com.valnonor.sdk.domain.DealResult;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Util;

import java.util.ArrayList;
import java.util.List;

class WindowDeal implements View.OnClickListener {

    private static LinearLayout containerView;
    private static WindowDeal windowdeal;
    private Context mContext;
    private LayoutInflater inflater;
    private ImageView close;
    private HamePageMessage hamePageMessage;
    private Handler handler = new Handler();
    private Animation an_in, an_out;
    private LinearLayout sum_lin;
    private ListView deal_list;
    private RelativeLayout deal_re1;
    private listAdapter adapter;
    /**
     * Accumulates pages in order; cleared only by pull-to-refresh.
     */
    private List<DealResult.ListsBean> datas;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set when a response's now_page equals total_page; blocks further page loads until a refresh
     * resets it.
     */
    private boolean isOver = false;
    /**
     * 1-based page to request next; incremented before a scroll load and decremented when that
     * load returns null.
     */
    private int pagecode = 1;
    /**
     * True while the newest request is outstanding; it stops the scroll listener from starting
     * overlapping loads.
     */
    private boolean loading = false;
    /** Counts the page requests; a result that a later request has overtaken is dropped. */
    private int lastRequest = 0;

    /**
     * Order matters: containerView must be inflated before any findViewById, and initanimation
     * must run before sumli, which attaches an_in to sum_lin.
     */
    WindowDeal(Context context, HamePageMessage messageListener) {
        hamePageMessage = messageListener;
        this.mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "fragment_deal"), null);
        initanimation();
        sumli();
        close = containerView.findViewById(MResource.getIdByName(mContext, "id", "close"));
        close.setOnClickListener(this);
        init();
    }

    /**
     * Each call builds a fresh WindowDeal with a newly inflated layout and a first page request;
     * callers add the returned view to the window.
     */
    public static LinearLayout getInstance(Context context, HamePageMessage listener) {
        if (containerView == null) {
            windowdeal = new WindowDeal(context, listener);
        } else {
            windowdeal = null;
            containerView = null;
            windowdeal = new WindowDeal(context, listener);
        }
        return containerView;
    }

    public void sumli() {
        sum_lin = containerView.findViewById(MResource.getIdByName(mContext, "id", "sum_lin"));
        sum_lin.setAnimation(an_in);
        sum_lin.setVisibility(View.VISIBLE);
    }

    private void initanimation() {
        // The static WindowHomePage.bottom flag selects the second animation set; fill-after below
        // keeps each end state.
        if (!WindowHomePage.bottom) {
            an_in = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim", "homepage_in"));
            an_out = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim", "homepage_out"));

        } else {
            an_in = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim", "homepage_in2"));
            an_out = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim", "homepage_out2"));
        }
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
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hamePageMessage.sendMessage(false);
                }
            }, 500);

        }
    }

    public void init() {
        deal_list = containerView.findViewById(MResource.getIdByName(mContext, "id", "deal_list"));
        datas = new ArrayList<>();
        deal_re1 = containerView.findViewById(MResource.getIdByName(mContext, "id", "deal_re1"));
        deal_re1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a web panel with a fixed URL and title; that panel's close callback
                // removes it through WindowHomePage.remove().
                WindowHomePage.addView(WindowWeb.getInstance(mContext, new HamePageMessage() {
                    @Override
                    public void sendMessage(boolean result) {
                        WindowHomePage.remove();
                    }
                }, "http://mobile.platform.example/float/v1/Home/huishou", "小号回收"));
            }

        });
        swipeRefreshLayout = containerView.findViewById(MResource.getIdByName(mContext, "id", "swipeRefreshLayout"));
        //设置下拉刷新颜色
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list and paging state are reset before loading so page 1 rebuilds the list.
                // getdealdata bumps lastRequest, so any page still in flight from before the
                // refresh is discarded when it arrives.
                datas.clear();
                isOver = false;
                pagecode = 1;
                adapter.notifyDataSetChanged();
                getdealdata();
                // The spinner is hidden at once rather than when the page arrives.
                swipeRefreshLayout.setRefreshing(false);
            }

        });
        // Loading starts before the adapter is set; onPostExecute runs on the main thread after
        // init returns, so adapter is assigned by then.
        getdealdata();
        adapter = new listAdapter();
        deal_list.setAdapter(adapter);

        deal_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The listing's id is passed to TipDialog under the key role_id.
                bundle.putString("role_id", datas.get(position).getId());
                new TipDialog(mContext, bundle).show();
            }
        });
        deal_list.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Set by onScroll when the last row is visible; read and cleared when scrolling stops.
            boolean isLastRow = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Pull-to-refresh is enabled only while the first visible child sits at the top,
                // so dragging down elsewhere scrolls the list instead.
                if (deal_list.getChildAt(0).getTop() >= 0) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }

                // The next page loads only when scrolling settles at the end. Example: total_page
                // 3 with pages 1 and 2 loaded; stopping at the last row requests page 3, whose
                // now_page of 3 sets isOver, and the next stop shows the no-more-data toast.
                if (isLastRow && scrollState == SCROLL_STATE_IDLE) {

                    if (!isOver) {
                        // While a load is pending the stop is ignored and isLastRow is still
                        // cleared, so the user must scroll again.
                        if (!loading) {
                            pagecode++;
                            getdealdata();
                        }
                    } else {
                        Toast.makeText(mContext, "没有更多数据", Toast.LENGTH_SHORT).show();
                    }

                    isLastRow = false;

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // totalItemCount > 0 keeps an empty list from counting as scrolled to its end.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {

                    isLastRow = true;

                }

            }
        });
    }

    /**
     * Loads the page in pagecode. Any exception becomes a null result, which leaves datas and
     * isOver unchanged, tells the user, and asks for the page again at the next scroll to the end.
     */
    public void getdealdata() {
        loading = true;
        // Each call takes a higher number; only the response matching lastRequest is applied.
        final int request = ++lastRequest;
        new AsyncTask<Void, Void, DealResult>() {
            @Override
            protected DealResult doInBackground(Void... params) {
                try {
                    // pagecode is read when the background task runs, not when getdealdata was
                    // called.
                    return GetDataImpl.getInstance(mContext).getdealdata(pagecode + "");
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(DealResult dealResult) {
                super.onPostExecute(dealResult);
                if (request != lastRequest) {
                    // A superseded response also leaves loading untouched; the newer request
                    // resets it.
                    return;
                }
                loading = false;
                if (dealResult == null) {
                    // Undoes the increment made before a scroll load, so the same page is
                    // requested next time.
                    pagecode--;
                    Toast.makeText(mContext, "服务器内部错误!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (dealResult.getLists() != null && dealResult.getLists().size() != 0) {
                    datas.addAll(dealResult.getLists());
                    adapter.notifyDataSetChanged();
                }
                // Equality with total_page marks the last page; from then on the scroll listener
                // shows a toast instead of loading.
                if (dealResult.getNow_page() == dealResult.getTotal_page()) {
                    isOver = true;
                }
            }
        }.execute();
    }

    /**
     * Adapter over datas; row ids are simply positions.
     */
    class listAdapter extends BaseAdapter {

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

            // A fresh row is inflated for every call, ignoring convertView, so the platform icons
            // start from the layout's default visibility.
            View view = ViewGroup.inflate(mContext, MResource.getIdByName(mContext, "layout", "item_deal"), null);

            TextView gamename = view.findViewById(MResource.getIdByName(mContext, "id", "item_gamename"));
            gamename.setText(datas.get(position).getGamename());

            ImageView icon = view.findViewById(MResource.getIdByName(mContext, "id", "item_icon"));
            Util.loadImage(datas.get(position).getPic1(), icon, 2);

            TextView server = view.findViewById(MResource.getIdByName(mContext, "id", "item_server"));
            server.setText("区服:" + datas.get(position).getServer());

            TextView rolelevel = view.findViewById(MResource.getIdByName(mContext, "id", "item_time"));
            rolelevel.setText("上架时间:" + datas.get(position).getTime());

            TextView price = view.findViewById(MResource.getIdByName(mContext, "id", "item_value"));
            price.setText("¥" + datas.get(position).getPrices());

            TextView title = view.findViewById(MResource.getIdByName(mContext, "id", "item_title"));
            title.setText(datas.get(position).getTitle());

            ImageView android = view.findViewById(MResource.getIdByName(mContext, "id", "item_android"));
            ImageView ios = view.findViewById(MResource.getIdByName(mContext, "id", "item_ios"));
            // devicetype "0" shows the Android icon, "1" the iOS icon and "2" both; any other
            // value leaves the layout defaults.
            if (datas.get(position).getDevicetype().equals("0")) {
                android.setVisibility(View.VISIBLE);
            }
            if (datas.get(position).getDevicetype().equals("1")) {
                ios.setVisibility(View.VISIBLE);
            }
            if (datas.get(position).getDevicetype().equals("2")) {
                android.setVisibility(View.VISIBLE);
                ios.setVisibility(View.VISIBLE);
            }

            View serverxian = view.findViewById(MResource.getIdByName(mContext, "id", "item_server_xian"));
            // The item_server_xian view appears only under the final row once the last page has
            // loaded.
            if (isOver && position == getCount() - 1) {
                serverxian.setVisibility(View.VISIBLE);
            } else {
                serverxian.setVisibility(View.GONE);
            }

            return view;
        }
    }

}
