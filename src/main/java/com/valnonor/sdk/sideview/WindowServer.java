/*
 * Builds a paged server list panel from an inflated layout. The panel has an entry animation, a
 * close button and two tabs that choose the is_display value sent to the server. getInstance
 * constructs a new instance on every call and returns its root view, which the static
 * containerView keeps. initdato fetches one page on a background thread and appends it to datas,
 * which Severadapter renders; after the last page it appends a marker row. Scrolling to the bottom
 * and stopping requests the next page, while pull-to-refresh and tab clicks clear datas and
 * restart at page 1. Closing plays the exit animation and reports false to hamePageMessage after
 * 500 ms.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.ServerResult;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

class WindowServer implements View.OnClickListener {
    private Context mContext;
    private static LinearLayout containerView;
    private LayoutInflater inflater;
    private HamePageMessage hamePageMessage;
    private static WindowServer windowServer;
    private ImageView close;//关闭按钮
    private Animation an_in;//进入动画
    private Animation an_out;//退出动画
    private LinearLayout sum_lin;
    private TextView Already_text;
    private TextView soon_text;
    private ListView sever_list;
    private List<ServerResult.DataBean> datas;
    private Severadapter severadapter;
    /**
     * The steps run in this order for two reasons. sumli plays an_in, which initanimation loads
     * first. initView creates datas and severadapter, which the page request fills and which the
     * list is then bound to.
     */
    WindowServer(Context context, HamePageMessage sendmessage) {
        hamePageMessage = sendmessage;
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "fragment_server"), null);
        initanimation();
        sumli();
        initView();
        initdato();
        sever_list.setAdapter(severadapter);
    }

    private SwipeRefreshLayout swipeRefreshLayout;


    /**
     * Set once the server reports the last page. It blocks further page requests until a refresh
     * or a tab switch clears it.
     */
    private boolean isOver = false;

    /**
     * Page number sent with the next request, starting at 1. It is raised before a scroll load and
     * lowered again when a load fails.
     */
    private int pagecode = 1;
    /**
     * True while a page request is outstanding; the scroll listener starts no new load while it is
     * set.
     */
    private boolean loading = false;
    /** Counts the page requests; a result that a later request has overtaken is dropped. */
    private int lastRequest = 0;

    /**
     * Filter string sent with every page request: "1" after the Already_text tab is picked, "0"
     * after the soon_text tab.
     */
    private String is_display = "1";

    /**
     * Requests page pagecode with the current is_display and appends the reply to datas on the
     * main thread. Each call takes a new request number. When a tab switch or refresh starts
     * another load, the older reply is therefore ignored and cannot mix rows from two lists.
     */
    public void initdato() {
        loading = true;
        final int request = ++lastRequest;
        new AsyncTask<Void, Void, ServerResult>() {
            @Override
            protected ServerResult doInBackground(Void... voids) {
                try {
                    // Any exception becomes a null result, which onPostExecute treats as a failed
                    // load.
                    return GetDataImpl.getInstance(mContext).getServertime("" + pagecode, is_display);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ServerResult result) {
                super.onPostExecute(result);
                // For example, a refresh (request 2) made during a scroll load (request 1) makes
                // request 1's reply return here unused.
                if (request != lastRequest) {
                    return;
                }
                loading = false;
                // the request failed: the page is asked for again at the next scroll to the end
                if (result == null) {
                    // For example, a failed load of page 3 sets pagecode back to 2, so the next
                    // scroll raises it to 3 again. A failed first page leaves 0, and the next
                    // scroll asks for page 1.
                    pagecode--;
                    return;
                }
                if (result.getData() != null && result.getData().size() != 0) {
                    datas.addAll(result.getData());
                }
                severadapter.notifyDataSetChanged();
                // With current_page 3 and last_page 3 the list is complete. A marker bean with
                // isOver set is appended, and the adapter draws it as an empty end row.
                if (result.getCurrent_page() >= result.getLast_page()) {
                    isOver = true;
                    ServerResult.DataBean bean = new ServerResult.DataBean();
                    bean.isOver = true;
                    datas.add(bean);
                    severadapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    private Handler handler = new Handler();

    public void sumli() {
        sum_lin = containerView.findViewById(MResource.getIdByName(mContext, "id", "sum_lin"));
        sum_lin.setAnimation(an_in);
        sum_lin.setVisibility(View.VISIBLE);
    }

    /**
     * Both branches build a new WindowServer. The returned value is the root view of that newest
     * instance, whose reference stays in the static windowServer.
     */
    public static LinearLayout getInstance(Context context, HamePageMessage sendmessage) {
        if (containerView == null) {
            windowServer = new WindowServer(context, sendmessage);
        } else {
            windowServer = null;
            containerView = null;
            windowServer = new WindowServer(context, sendmessage);
        }

        return containerView;
    }

    /**
     * Picks the homepage_in2/out2 pair when WindowHomePage.bottom is set and the homepage_in/out
     * pair otherwise. Fill-after keeps each animation's final frame, so the panel stays where the
     * animation leaves it.
     */
    private void initanimation() {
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

    public void initView() {
        close = containerView.findViewById(MResource.getIdByName(mContext, "id", "close"));
        close.setOnClickListener(this);
        Already_text = containerView.findViewById(MResource.getIdByName(mContext, "id", "Already_text"));
        soon_text = containerView.findViewById(MResource.getIdByName(mContext, "id", "soon_text"));
        Already_text.setOnClickListener(this);
        soon_text.setOnClickListener(this);
        sever_list = containerView.findViewById(MResource.getIdByName(mContext, "id", "sever_list"));


        swipeRefreshLayout = containerView.findViewById(MResource.getIdByName(mContext, "id", "swipeRefreshLayout"));
//        设置旋转颜色
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
//        下拉事件
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh resets to page 1 of the current tab. The spinner is stopped at once, and
                // rows reappear when the reply arrives.
                datas.clear();
                isOver = false;
                pagecode = 1;
                severadapter.notifyDataSetChanged();
                initdato();
                swipeRefreshLayout.setRefreshing(false);

            }
        });


        datas = new ArrayList<>();
        severadapter = new Severadapter();
        sever_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean isLastRow = false;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, with 15 rows, 10 as the first visible row and 5 rows visible, 10 +
                // 5 = 15 marks that the last row is on screen. An empty list never counts.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0) {
                    isLastRow = true;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loading waits until the scroll comes to rest at the end, so one fling produces
                // at most one page request. The flag is cleared after each such stop.
                if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                    if (!isOver) {
                        if (!loading) {
                            // pagecode is raised only when no load is running, so a stop during a
                            // load does not skip a page.
                            pagecode++;
                            initdato();
                        }
                    } else {
                        Toast.makeText(mContext, "沒有更多数据", Toast.LENGTH_SHORT).show();
                    }
                    isLastRow = false;
                }
            }
        });


    }

    @Override
    public void onClick(View v) {
        // Both tab branches swap the highlight, clear the rows, reset paging and reload page 1
        // with their own is_display value.
        if (v.getId() == Already_text.getId()) {
            Already_text.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "kf_press_bg"));
            soon_text.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "kf_normal_bg"));
            Already_text.setTextColor(Color.parseColor("#ffff802f"));
            soon_text.setTextColor(Color.parseColor("#ff99a6a0"));
            datas.clear();
            severadapter.notifyDataSetChanged();
            pagecode = 1;
            isOver = false;
            is_display = "1";
            initdato();
        }
        if (v.getId() == close.getId()) {
            // Disabling the button keeps repeated taps from queuing more reports. hamePageMessage
            // hears false after 500 ms, which leaves time for the exit animation to run first.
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
        if (v.getId() == soon_text.getId()) {
            Already_text.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "kf_normal_bg"));
            soon_text.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "kf_press_bg"));
            Already_text.setTextColor(Color.parseColor("#ff99a6a0"));
            soon_text.setTextColor(Color.parseColor("#ffff802f"));
            datas.clear();
            severadapter.notifyDataSetChanged();
            pagecode = 1;
            isOver = false;
            is_display = "0";
            initdato();

        }
    }

    /**
     * Binds each DataBean to a freshly inflated row. Rows come from datas, so every change to
     * datas must be followed by notifyDataSetChanged.
     */
    class Severadapter extends BaseAdapter {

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
            View view = ViewGroup.inflate(mContext, MResource.getIdByName(mContext, "layout", "valnonor_server_item"), null);
            TextView time;
            TextView time2;
            TextView number;
            TextView time2_xian;
            time = view.findViewById(MResource.getIdByName(mContext, "id", "item_time_day"));
            time2 = view.findViewById(MResource.getIdByName(mContext, "id", "item_time_hour"));
            number = view.findViewById(MResource.getIdByName(mContext, "id", "item_server_number"));
            time2_xian = view.findViewById(MResource.getIdByName(mContext, "id", "item_server_xian"));
            LinearLayout viewById = view.findViewById(MResource.getIdByName(mContext, "id", "item_server_li1"));

            // The end marker hides the separator and the content block, leaving a blank row. Real
            // rows set only the day, hour and server fields that are present, and an empty server
            // name is skipped too.
            if (datas.get(position).isOver) {
                time2_xian.setVisibility(View.GONE);
                viewById.setVisibility(View.GONE);
            } else {
                if (!(datas.get(position).getDay() == null)) {
                    time.setText(datas.get(position).getDay());
                }

                if (!(datas.get(position).getHour() == null)) {
                    time2.setText(datas.get(position).getHour());
                }
                if (!(datas.get(position).getServer() == null) && !(datas.get(position).getServer().equals(""))) {
                    number.setText(datas.get(position).getServer());
                }
            }

            return view;
        }

    }


}
