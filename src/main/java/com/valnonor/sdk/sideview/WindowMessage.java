/*
 * Builds the system-message panel. It inflates a layout whose list fills page by page from
 * GetDataImpl on background tasks. Tapping a row marks that message read and opens its URL in a
 * WindowWeb view. getInstance drops any earlier instance, constructs a fresh one and returns the
 * new root view held in the static containerView. The list, adapter, scroll listener and fetch
 * callbacks share datas, pagecode and isOver. Closing plays an_out and reports back through the
 * HamePageMessage callback after 500 ms.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.SystemMessageResult;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class WindowMessage implements View.OnClickListener {
    /**
     * Static root of the latest panel; each construction overwrites it, so getInstance returns
     * whatever the constructor just inflated.
     */
    private static LinearLayout containerView;
    private static WindowManager.LayoutParams wmParams;
    private static WindowManager mWindowManager;
    private static WindowMessage windowMessage;
    private Context mContext;
    private LayoutInflater inflater;
    private HamePageMessage hamePageMessage;
    private ImageView close;
    private Animation an_in, an_out;
    private LinearLayout sum_lin;
    /**
     * Created with no looper argument, so it posts to the thread that constructed the panel; it
     * runs the delayed close callback.
     */
    private Handler handler = new Handler();
    private ListView list;
    private List<SystemMessageResult.DataBean> datas = new ArrayList<SystemMessageResult.DataBean>();
    private ListAdapter adapter;
    /**
     * One-based page number passed to GetMessage; the first fetch uses 1 and each load-more raises
     * it before fetching.
     */
    private int pagecode = 1;
    /**
     * Set once a fetch returns an empty page; after that, reaching the end only shows a toast.
     */
    private boolean isOver = false;

    /**
     * Callers go through getInstance. The steps run in order: inflate the root so later lookups
     * have a tree, load the animations, show the panel with an_in, wire close, then build the list
     * and start the first fetch.
     */
    WindowMessage(Context mContext, HamePageMessage hamePageMessage) {
        this.mContext = mContext;
        this.hamePageMessage = hamePageMessage;
        inflater = (LayoutInflater) this.mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(
                mContext, "layout", "window_message"), null);
        initanimation();
        sumli();
        close = containerView.findViewById(MResource.getIdByName(
                this.mContext, "id", "close"));
        close.setOnClickListener(this);
        init();
    }

    /**
     * Both branches end with a newly built instance; the else branch only clears the old
     * references first, so a previously returned view is never handed out again.
     */
    public static LinearLayout getInstance(Context mContext, HamePageMessage hamePageMessage) {

        if (null == containerView) {
            windowMessage = new WindowMessage(mContext, hamePageMessage);
        } else {
            windowMessage = null;
            containerView = null;
            windowMessage = new WindowMessage(mContext, hamePageMessage);
        }
        return containerView;
    }

    private void initanimation() {
        // WindowHomePage.bottom chooses the animation pair once, at construction; changing it
        // later does not affect an open panel.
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

    public void sumli() {
        sum_lin = containerView.findViewById(MResource.getIdByName(mContext, "id", "sum_lin"));
        // an_in must already be loaded here, which is why the constructor calls initanimation
        // before sumli.
        sum_lin.setAnimation(an_in);
        sum_lin.setVisibility(View.VISIBLE);
    }

    private void init() {
        list = containerView.findViewById(MResource.getIdByName(mContext, "id", "list"));
        adapter = new ListAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Only unread rows send the read request; the web view opens either way, without
                // waiting for that request to finish.
                if (!datas.get(position).isIsRead()) {
                    MessageRead(datas.get(position).getId() + "", position);
                }
                // The callback given to WindowWeb calls WindowHomePage.remove whenever it reports
                // back, ignoring isNotic.
                WindowHomePage.addView(WindowWeb.getInstance(mContext, new HamePageMessage() {
                    @Override
                    public void sendMessage(boolean isNotic) {
                        WindowHomePage.remove();
                    }
                }, datas.get(position).getUrl(),datas.get(position).getTitle()));
            }
        });
        // 滑动到底部时加载下一页
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Per-listener flag set by onScroll when the last row is visible; it stays true until
            // the next idle state, even if the list moves away from the end before settling.
            boolean isLastRow = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads at most once per scroll that settles at the end; clearing the flag
                // afterwards keeps a later idle state from repeating the request without a new
                // scroll to the end.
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
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // An empty list, with a total of 0, never counts as being at the end, so no page 2
                // request can go out before page 1 has filled the list.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0) {
                    isLastRow = true;
                }
            }
        });

        getdata();
    }

    /**
     * Sends the read mark for one message. The position captured now is used in onPostExecute to
     * flag the row; it still points at the same message because pages are only appended.
     */
    private void MessageRead(final String id, final int position) {
        new AsyncTask<Void, Void, ABCResult>() {
            @Override
            protected ABCResult doInBackground(Void... voids) {
                return GetDataImpl.getInstance(mContext).MessageReady(id);
            }

            @Override
            protected void onPostExecute(ABCResult result) {
                // Only a result whose getA() is "1" marks the row; a null result or any other code
                // leaves it shown as unread.
                if (null != result && result.getA().equals("1")) {
                    datas.get(position).setIsRead(true);
                    adapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        // Disabling close keeps a second tap from queuing another delayed callback during the 500
        // ms exit animation.
        if (v.getId() == close.getId()) {
            close.setClickable(false);
            sum_lin.setAnimation(an_out);
            sum_lin.setVisibility(View.INVISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 500 ms after the tap, so an_out can play before false is passed to the
                    // owner's sendMessage.
                    hamePageMessage.sendMessage(false);
                }
            }, 500);
        }
    }

    public void getdata() {
        new AsyncTask<Void, Void, SystemMessageResult>() {
            @Override
            protected SystemMessageResult doInBackground(Void... voids) {
                // pagecode is read on the worker thread when the task runs, so it already includes
                // the increment made just before getdata was called.
                return GetDataImpl.getInstance(mContext).GetMessage(pagecode);
            }

            @Override
            protected void onPostExecute(SystemMessageResult result) {
                super.onPostExecute(result);

                // A null result, null data or an empty page adds nothing. Pages are appended,
                // never replaced, so rows accumulate in arrival order. An empty page is past the
                // last one: paging stops there.
                if (null != result && null != result.getData() && result.getData().size() > 0) {
                    datas.addAll(result.getData());
                    adapter.notifyDataSetChanged();
                } else if (null != result && null != result.getData()) {
                    isOver = true;
                }
            }
        }.execute();
    }

    /**
     * Reads datas directly, so it must be notified after each change; getdata and MessageRead both
     * do this.
     */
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
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Inflates a fresh row on every call instead of reusing convertView, so every field is
            // set again from datas.
            convertView = ViewGroup.inflate(mContext, MResource.getIdByName(mContext, "layout", "system_message_item"), null);
            TextView title = convertView.findViewById(MResource.getIdByName(mContext, "id", "title"));
            title.setText(datas.get(position).getTitle());
            TextView time = convertView.findViewById(MResource.getIdByName(mContext, "id", "time"));
            time.setText(datas.get(position).getDateline());
            TextView content = convertView.findViewById(MResource.getIdByName(mContext, "id", "content"));
            View view_p = convertView.findViewById(MResource.getIdByName(mContext, "id", "view_p"));
            // view_p is visible only for unread rows; it disappears after MessageRead sets isRead
            // and notifies the adapter.
            if (datas.get(position).isIsRead()) {
                view_p.setVisibility(View.GONE);
            } else {
                view_p.setVisibility(View.VISIBLE);
            }
            content.setText(datas.get(position).getContent());
            return convertView;
        }
    }
}
