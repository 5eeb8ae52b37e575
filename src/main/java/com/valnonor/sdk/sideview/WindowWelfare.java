/*
 * Shows a paged list of gifts in a panel with pull-to-refresh, load-more on scroll, and a button
 * on each row to claim the gift or copy its code. The constructor inflates the layout, loads the
 * animations, wires up the list and adapter, and only then fetches page 1. getgift fetches a page
 * on an AsyncTask and appends it to datas, which is the list the adapter reads. A request counter
 * drops results that a newer request has overtaken, and a failed fetch moves pagecode back.
 * Tapping a row's button copies the gift code if one is present, or else asks getReceive to claim
 * it. A successful claim stores the returned code on that item.
 */
package com.valnonor.sdk.sideview;

import android.content.ClipData;
import android.content.ClipboardManager;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.GiftReceiveResult;
import com.valnonor.sdk.domain.GiftResult;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.ui.GiftDIalog;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

class WindowWelfare implements View.OnClickListener {
    /**
     * These static fields hold the single current panel, and each getInstance call replaces it.
     */
    private static WindowWelfare instance;
    private static LinearLayout containerView;
    private LayoutInflater inflater;
    private Context mContext;
    private LinearLayout sum_lin;
    private ListView gift_list;
    private Animation an_out, an_in;
    private HamePageMessage hamePageMessage;
    private Handler handler = new Handler();
    private ImageView close;
    private GiftAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * datas is shared by the adapter, the scroll and refresh listeners, and both fetch tasks, all
     * of which run their UI work on the main thread.
     */
    private List<GiftResult.DataBean> datas = new ArrayList<>();
    /**
     * isOver becomes true once a fetched page reports current_page >= last_page. After that,
     * scrolling shows a toast instead of fetching, until a refresh resets it.
     */
    private boolean isOver = false;
    /**
     * pagecode is the 1-based number of the page last requested.
     */
    private int pagecode = 1;
    /**
     * getgift sets loading to true, and only the result of the latest request clears it. This
     * blocks load-more while a fetch is still running.
     */
    private boolean loading = false;
    /** Counts the page requests; a result that a later request has overtaken is dropped. */
    private int lastRequest = 0;
    /**
     * The time in ms of the last accepted load-more trigger. Its starting value of 0 lets the
     * first trigger pass the 2 s gap check.
     */
    private double timestart = 0;//加载更多计时
    private double timeend = 0;//加载更多计时

    WindowWelfare(Context mContext, HamePageMessage hamePageMessage) {
        this.mContext = mContext;
        this.hamePageMessage = hamePageMessage;
        inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(this.mContext, "layout", "fragment_welfare"), null);
        initanimation();
        sumli();
        initview();
        // getgift comes last because its result calls adapter.notifyDataSetChanged, and init
        // creates the adapter.
        getgift();
    }

    /**
     * Both branches create a fresh WindowWelfare, so the returned view is always newly inflated
     * and a new page-1 fetch starts.
     */
    public static LinearLayout getInstance(Context mContext, HamePageMessage hamePageMessage) {
        if (containerView == null) {
            instance = new WindowWelfare(mContext, hamePageMessage);
        } else {
            instance = null;
            containerView = null;
            instance = new WindowWelfare(mContext, hamePageMessage);
        }
        return containerView;
    }

    public void sumli() {
        sum_lin = containerView.findViewById(MResource.getIdByName(mContext, "id", "sum_lin"));
        sum_lin.setAnimation(an_in);
        sum_lin.setVisibility(View.VISIBLE);
    }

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

    private void initview() {
        close = containerView.findViewById(MResource.getIdByName(mContext, "id", "close"));
        close.setOnClickListener(this);
        init();
    }

    @Override
    public void onClick(View v) {
        // This panel waits 1000 ms after the exit animation starts before it notifies
        // hamePageMessage.
        if (v.getId() == close.getId()) {
            close.setClickable(false);
            sum_lin.setAnimation(an_out);
            sum_lin.setVisibility(View.INVISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hamePageMessage.sendMessage(false);
                }
            }, 1000);
        }
    }

    /**
     * The adapter and its click listener are set before setAdapter, so every row built by getView
     * already has mOnItemFuZhiListener.
     */
    public void init() {
        gift_list = containerView.findViewById(MResource.getIdByName(mContext, "id", "gift_list"));
        swipeRefreshLayout = containerView.findViewById(MResource.getIdByName(mContext, "id", "swipeRefreshLayout"));
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is emptied and the paging state reset before the fetch, so the old rows
                // vanish at once. The new request also raises lastRequest, so a page still in
                // flight from before is dropped. The spinner is hidden right away, without waiting
                // for the fetch.
                datas.clear();
                isOver = false;
                pagecode = 1;
                adapter.notifyDataSetChanged();
                getgift();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        adapter = new GiftAdapter();
        adapter.setOnItemDeleteClickListener(new onItemFuZhiListener() {
            @Override
            public void onFuzhiClick(int pos) {
                // An empty code means the gift is not yet claimed. A non-empty code is copied to
                // the clipboard.
                if (!datas.get(pos).getCode().equals("")) {
                    ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    // 将文本内容放到系统剪贴板里。
                    cm.setPrimaryClip(ClipData.newPlainText("simple text", datas.get(pos).getCode()));
                    Toast.makeText(mContext, "复制成功，请尽早使用", Toast.LENGTH_SHORT).show();
                } else {
                    // Unclaimed gifts with no stock left do nothing on tap.
                    if (datas.get(pos).getSurplus_num() != 0) {
                        getReceive(pos, datas.get(pos).getId() + "");
                    }
                }
            }
        });
        gift_list.setAdapter(adapter);
        gift_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            // onScroll sets this flag, and it is reset only after a trigger passes the checks
            // below.
            boolean isLastRow = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                timeend = System.currentTimeMillis();
                // A trigger fires only when the last row is visible, the list has come to rest,
                // and more than 2000 ms have passed since the last accepted trigger. For example,
                // rest events 1500 ms apart leave isLastRow true, so the next rest after the 2 s
                // mark fires instead.
                double timeyue = timeend - timestart;
                if (isLastRow && scrollState == SCROLL_STATE_IDLE && timeyue > 2000) {
                    if (!isOver) {
                        // pagecode advances before the fetch. If the fetch fails, it goes back, so
                        // the next trigger asks for the same page.
                        if (!loading) {
                            // If a load is already running, the trigger is still used up, because
                            // isLastRow is reset and timestart moves on without a fetch.
                            pagecode++;
                            getgift();
                        }
                    } else {
                        Toast.makeText(mContext, "沒有更多数据", Toast.LENGTH_SHORT).show();
                    }
                    isLastRow = false;
                    timestart = timeend;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last row counts as visible when the visible range reaches the end. For
                // example, first 10 + visible 5 = total 15.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0) {
                    isLastRow = true;
                }
            }
        });
    }

    public void getgift() {
        loading = true;
        // Each call takes a new request number, and onPostExecute compares it with lastRequest so
        // that only the newest call's result is applied.
        final int request = ++lastRequest;
        new AsyncTask<Void, Void, GiftResult>() {
            @Override
            protected GiftResult doInBackground(Void... params) {
                try {
                    return GetDataImpl.getInstance(mContext).GetGiftDatas(pagecode + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any exception during the fetch turns into a null result, which onPostExecute
                // treats as a failure.
                return null;
            }

            @Override
            protected void onPostExecute(GiftResult result) {
                // A result that was overtaken is thrown away whole, so loading stays under the
                // control of the newer request.
                if (request != lastRequest) {
                    return;
                }
                loading = false;
                if (result != null) {
                    datas.addAll(result.getData());
                    adapter.notifyDataSetChanged();
                    // For example, current_page 3 with last_page 3 sets isOver, and so does
                    // current_page 4 with last_page 3.
                    if (result.getCurrent_page() >= result.getLast_page()) {
                        isOver = true;
                    }
                } else {
                    // If a refresh fetch of page 1 fails, pagecode drops to 0. The next load-more
                    // trigger then raises it to 1 and asks for page 1 again.
                    pagecode--;
                    Toast.makeText(mContext, "服务器内部错误!", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * The row is found by its index in datas when the result comes back, not by id.
     */
    public void getReceive(final int position, final String id) {
        new AsyncTask<Void, Void, GiftReceiveResult>() {
            @Override
            protected GiftReceiveResult doInBackground(Void... params) {
                try {
                    return GetDataImpl.getInstance(mContext).GetGiftReceive(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(GiftReceiveResult result) {
                super.onPostExecute(result);
                // A failed claim request, where the exception produced null, is ignored with no
                // toast.
                if (result == null) {
                    return;
                }
                // When getA() is "1", getC() becomes the item's code, so getView redraws the row
                // with the claimed layout and the next tap copies instead of claiming. Otherwise
                // getB() is shown as a toast.
                if (result.getA().equals("1")) {
                    datas.get(position).setCode(result.getC());
                    adapter.notifyDataSetChanged();
                    GiftDIalog giftDIalog = new GiftDIalog(mContext);
                    giftDIalog.settext(datas.get(position).getContent());
                    giftDIalog.show();
                } else {
                    Toast.makeText(mContext, result.getB().toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * 定义回调接口
     */
    public interface onItemFuZhiListener {
        //复制按钮的点击事件
        void onFuzhiClick(int position);
    }

    /**
     * Reads the outer datas directly, so any change to that list needs notifyDataSetChanged to
     * show.
     */
    class GiftAdapter extends BaseAdapter {


        private onItemFuZhiListener mOnItemFuZhiListener;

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
        public View getView(final int position, View view, ViewGroup parent) {
            View inflate;
            // Every call inflates a new row. Gifts with a code use the layout that shows the code,
            // and the rest use the layout with counts, stock and a progress bar.
            if (!datas.get(position).getCode().equals("")) {
                inflate = View.inflate(mContext, MResource.getIdByName(mContext, "layout", "valnonor_item_gift"), null);
                TextView tv_title = inflate.findViewById(MResource.getIdByName(mContext, "id", "item_gift_title"));
                tv_title.setText(datas.get(position).getContent());
                TextView tv_num = inflate.findViewById(MResource.getIdByName(mContext, "id", "item_gift_number"));
                tv_num.setText(datas.get(position).getCode());
                TextView tv_name = inflate.findViewById(MResource.getIdByName(mContext, "id", "item_gift_name"));
                tv_name.setText(datas.get(position).getName());
            } else {
                inflate = View.inflate(mContext, MResource.getIdByName(mContext, "layout", "valnonor_item_gift1"), null);
                TextView tv_title = inflate.findViewById(MResource.getIdByName(mContext, "id", "item_gift_title"));
                tv_title.setText(datas.get(position).getContent());
                TextView tv_name = inflate.findViewById(MResource.getIdByName(mContext, "id", "item_gift_name"));
                tv_name.setText(datas.get(position).getName());
                TextView tv_yilingqu = inflate.findViewById(MResource.getIdByName(mContext, "id", "item_gift_received"));
                tv_yilingqu.setText("已有" + datas.get(position).getUseNum() + "人领取");
                TextView tv_shengyu = inflate.findViewById(MResource.getIdByName(mContext, "id", "item_gift_surplus"));
                tv_shengyu.setText("剩余" + datas.get(position).getPercent() + "%");
                // The remaining-percent label is shown only for gifts whose type is "common".
                if (datas.get(position).getType().equals("common")) {
                    tv_shengyu.setVisibility(View.VISIBLE);
                } else {
                    tv_shengyu.setVisibility(View.GONE);
                }
                ProgressBar progress = inflate.findViewById(MResource.getIdByName(mContext, "id", "item_gift_jindu"));
                // The percent is multiplied by 10000 and divided by 100, which works out to
                // percent × 100. For example, 35 becomes 3500.
                int p = datas.get(position).getPercent();
                p = p * 10000;
                progress.setProgress(p / 100);
                // A sold-out row is relabelled and greyed, but its button keeps the click
                // listener, and onFuzhiClick ignores it because surplus is 0.
                if (datas.get(position).getSurplus_num() == 0) {
                    TextView tv_button = inflate.findViewById(MResource.getIdByName(mContext, "id", "item_gift_fuzhi"));
                    tv_button.setText("已抢完");
                    tv_button.setTextColor(Color.parseColor("#9a9a9a"));
                    tv_button.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "round_fuzhi_huise"));
                }
            }
            // Both row layouts contain item_gift_fuzhi, so each row gets this listener, which
            // passes its position to mOnItemFuZhiListener.
            TextView tv_fuzhi = inflate.findViewById(MResource.getIdByName(mContext, "id", "item_gift_fuzhi"));
            tv_fuzhi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //当某个小部件被点击时，触发监听事件，回调以下方法。用户已实现接口方法
                    mOnItemFuZhiListener.onFuzhiClick(position);
                }
            });
            return inflate;
        }

        //将接口对象赋给mOnItemFuZhiListener
        public void setOnItemDeleteClickListener(onItemFuZhiListener mOnItemFuZhiListener) {
            this.mOnItemFuZhiListener = mOnItemFuZhiListener;
        }


    }
}
