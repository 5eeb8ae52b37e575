/*
 * Shows a paged list of articles in a slide-in panel, built the same way as the voucher panel: a
 * fresh inflated view is made on each getInstance call. Scrolling to the last row and stopping
 * fetches the next page, and pull-to-refresh clears the list and starts again from page 1. Each
 * fetched page is appended to datas, which the adapter renders. Tapping a row opens its URL in a
 * WindowWeb view added to the home page. The back button plays the exit animation and reports the
 * close through HamePageMessage after 500 ms.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.os.AsyncTask;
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
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.GongLueResult;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Util;

import java.util.ArrayList;
import java.util.List;

class WindowGongLue implements View.OnClickListener {
    private Context mContext;

    private static LinearLayout containerView;
    private LayoutInflater inflater;
    private Animation an_in;
    private Animation an_out;
    private LinearLayout sum_lin;
    private HamePageMessage hamePageMessage;
    private Handler handler = new Handler();
    private ListView listView;


    private SwipeRefreshLayout swipeRefreshLayout;


    private int pagecode = 1;

    private boolean isOver = false;
    private boolean loading = false;
    /** Counts the page requests; a result that a later request has overtaken is dropped. */
    private int lastRequest = 0;


    private gonglueAdapter adapter;

    private List<GongLueResult.ListBean> datas;




    private ImageView fragment_gonglue_back;


    private static WindowGongLue windowGongLue;

    /**
     * Always ends with a new instance, whose constructor sets containerView; that newly inflated
     * view is returned.
     */
    public static LinearLayout getInstance(Context mContext, HamePageMessage hamePageMessage) {
        if (containerView == null) {
            windowGongLue = new WindowGongLue( mContext, hamePageMessage);
        } else {
            windowGongLue = null;
            containerView = null;
            windowGongLue = new WindowGongLue(mContext, hamePageMessage);
        }
        return containerView;
    }

    /**
     * init must run before getgonglue, because the fetch result is added to datas and the adapter
     * that init creates.
     */
    WindowGongLue(Context mContext, HamePageMessage hamePageMessage) {
        this.hamePageMessage = hamePageMessage;
        this.mContext = mContext;
        inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "fragment_gong_lue"), null);
        initanimation();
        sumli();
        fragment_gonglue_back = containerView.findViewById(MResource.getIdByName(mContext, "id", "fragment_gonglue_back"));
        fragment_gonglue_back.setOnClickListener(this);
        init();
        getgonglue();

    }

    public void sumli() {
        sum_lin = containerView.findViewById(MResource.getIdByName(mContext, "id", "sum_lin"));
        sum_lin.setAnimation(an_in);
        sum_lin.setVisibility(View.VISIBLE);
    }

    private void initanimation() {
        if (WindowHomePage.bottom == false) {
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

    public void init(){
        listView = containerView.findViewById(MResource.getIdByName(mContext,"id","fragment_gonglue_list"));
        datas = new ArrayList<>();
        adapter = new gonglueAdapter();
        listView.setAdapter(adapter);

        swipeRefreshLayout = containerView.findViewById(MResource.getIdByName(mContext,"id","swipeRefreshLayout"));
        //设置刷新时动画的颜色
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Paging state is reset before the fetch so page 1 replaces the old list; any
                // request still pending is overtaken through lastRequest.
                datas.clear();
                isOver = false;
                pagecode =1;
                adapter.notifyDataSetChanged();
                getgonglue();
                // The spinner is hidden as soon as the request is started, not when it returns.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The web view's close callback removes it from the home page; the row's position
                // i indexes datas directly.
                WindowHomePage.addView(WindowWeb.getInstance(mContext, new HamePageMessage() {
                    @Override
                    public void sendMessage(boolean addview) {
                        WindowHomePage.remove();
                    }
                }, datas.get(i).getUrl(), "资讯攻略"));
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set by onScroll and consumed when scrolling stops, so one pass to the end triggers
            // at most one load or toast.
            boolean isLastRow = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // State 0 is SCROLL_STATE_IDLE: a page is fetched only after the list comes to
                // rest at its end.
                if (isLastRow && scrollState == 0) {
                    if (isOver != true) {
                        if (!loading) {
                            pagecode++;
                            getgonglue();
                        }
                    } else {
                        Toast.makeText(mContext, "沒有更多数据", Toast.LENGTH_SHORT).show();
                    }
                    isLastRow = false;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last item is visible, e.g. first 10 + 5 visible = 15 of 15 items;
                // the total > 0 check keeps an empty list from counting as being at its end.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && (totalItemCount > 0)) {
                    isLastRow = true;
                }

            }
        });
    }

    public void getgonglue() {
        loading = true;
        // Same scheme as the voucher list: a result from an older request returns early without
        // touching loading or the list.
        final int request = ++lastRequest;
        new AsyncTask<Void, Void, GongLueResult>() {

            @Override
            protected GongLueResult doInBackground(Void... voids) {
                // Any exception becomes null, which onPostExecute reports as a failed request.
                try {
                    // The page number is sent as a string; pagecode is read when the task runs on
                    // the background thread.
                    GongLueResult result = GetDataImpl.getInstance(mContext).GetGonglueDatas("6",pagecode+"");
                    return result;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(GongLueResult gongLueResult) {
                super.onPostExecute(gongLueResult);
                if (request != lastRequest) {
                    return;
                }
                loading = false;
                if (gongLueResult != null && gongLueResult.getList()!=null) {
                    datas.addAll(gongLueResult.getList());
                    adapter.notifyDataSetChanged();
                    // Paging stops once the page the server reports as current equals its page
                    // count.
                    if (gongLueResult.getCurrent() == gongLueResult.getPageCount()) {
                        isOver = true;
                    }
                } else {
                    // The page is asked for again at the next scroll to the end.
                    pagecode--;
                    Toast.makeText(mContext, "服务器内部错误!", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == fragment_gonglue_back.getId()) {
            sum_lin.setAnimation(an_out);
            // Blocks repeated taps while the exit animation plays for the 500 ms before the close
            // is reported.
            fragment_gonglue_back.setClickable(false);
            sum_lin.setVisibility(View.INVISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hamePageMessage.sendMessage(false);
                }
            }, 500);
        }
    }

    class gonglueAdapter extends BaseAdapter{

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
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row view is inflated on every call; the passed-in view is not reused.
            View item = View.inflate(mContext,MResource.getIdByName(mContext,"layout","item_gong_lue"),null);
            TextView biao = item.findViewById(MResource.getIdByName(mContext,"id","item_gonglue_text"));
            // Only rows tagged "活动" change label and background; others keep what the item layout
            // defines.
            if (datas.get(i).getTag().equals("活动")){
                biao.setText("活动");
                biao.setBackgroundResource(MResource.getIdByName(mContext,"drawable","valnonor_red_bg"));
            }
            TextView bt = item.findViewById(MResource.getIdByName(mContext,"id","item_gonglue"));
            bt.setText(datas.get(i).getTitle());
            ImageView image = item.findViewById(MResource.getIdByName(mContext,"id","item_gonglue_img"));
            Util.loadImage(datas.get(i).getPic(),image,0);
            TextView text = item.findViewById(MResource.getIdByName(mContext,"id","item_gonglue_time"));
            text.setText(datas.get(i).getTime());
            return item;
        }
    }
}
