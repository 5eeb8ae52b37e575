/*
 * Shows a paged list of vouchers in a slide-in panel, with two tabs that switch the server query
 * between status "1" and "0". Creating the panel inflates the layout, loads the enter and exit
 * animations, wires the tabs and the close button, and fetches page 1. Dragging the ScrollView to
 * its bottom fetches the next page. Each result is appended to the shared datas list that the
 * adapter draws from, and the ListView is then resized to its full content height. Closing plays
 * the exit animation and reports back through HamePageMessage after a delay.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.DJqListResult;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

class WindowDjq implements View.OnClickListener {
    private Context mContext;
    /**
     * Static so that getInstance can return the view the constructor has just inflated; each call
     * replaces it.
     */
    private static LinearLayout containerView;
    private static WindowManager mWindowManager;
    private static WindowManager.LayoutParams wmParams;


    private LayoutInflater inflater;
    private Animation an_in;
    private Animation an_out;
    private LinearLayout sum_lin;
    private HamePageMessage hamePageMessage;
    private Handler handler = new Handler();

    private TextView use_djq, un_djq;
    private ImageView image_djq;
    private ScrollView scroll;
    private ListView djq_list;
    private int pagecode = 1;
    private boolean isOver = false;
    private boolean loading = false;
    /** Counts the page requests; a result that a later request has overtaken is dropped. */
    private int lastRequest = 0;
    private ListAdapter adapter;
    private List<DJqListResult.CBean.DataBean> datas = new ArrayList<DJqListResult.CBean.DataBean>();
    private String status = "1";
    private long starttime = 0;
    private ImageView close;

    /**
     * Holds the latest instance, so its listeners and pending fetch stay tied to the view that
     * getInstance returned.
     */
    private static WindowDjq windowDjq;

    /**
     * Both branches end with a freshly constructed instance, so each call inflates a new panel and
     * starts a new first-page fetch; the returned view is the one the constructor stored in
     * containerView.
     */
    public static LinearLayout getInstance(Context mContext, HamePageMessage hamePageMessage) {
        if (containerView == null) {
            windowDjq = new WindowDjq(mContext, hamePageMessage);
        } else {
            windowDjq = null;
            containerView = null;
            windowDjq = new WindowDjq(mContext, hamePageMessage);
        }
        return containerView;
    }

    /**
     * Order matters: the animations must be loaded before sumli attaches an_in, and init needs
     * containerView to find its views before it starts the first fetch.
     */
    WindowDjq(Context mContext, HamePageMessage hamePageMessage) {
        this.hamePageMessage = hamePageMessage;
        this.mContext = mContext;
        inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "window_djq"), null);
        initanimation();
        sumli();
        init();
        close = containerView.findViewById(MResource.getIdByName(mContext, "id", "close"));
        close.setOnClickListener(this);
    }

    public void init() {
        use_djq = containerView.findViewById(MResource.getIdByName(mContext, "id", "use_djq"));
        un_djq = containerView.findViewById(MResource.getIdByName(mContext, "id", "un_djq"));
        scroll = containerView.findViewById(MResource.getIdByName(mContext, "id", "scroll"));
        djq_list = containerView.findViewById(MResource.getIdByName(mContext, "id", "djq_list"));
        image_djq = containerView.findViewById(MResource.getIdByName(mContext, "id", "image_djq"));
        adapter = new ListAdapter();
        djq_list.setAdapter(adapter);
        un_djq.setOnClickListener(this);
        use_djq.setOnClickListener(this);
        scroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //判断用户的手势
                switch (event.getAction()) {
                    // 手指滑动时检查是否已滑到底部，到底部则加载下一页
                    case MotionEvent.ACTION_MOVE:
                        int scrollY = v.getScrollY();
                        int height = v.getHeight();
                        // Height of the ScrollView's single child, which is the full scrollable
                        // content.
                        int measuredHeight = scroll.getChildAt(0).getMeasuredHeight();
                        if(scrollY==0){
                            System.out.println("滑动到了顶端 view.getScrollY()="+scrollY);
                        }
                        Log.e("sdk","滑动到了底部 scrollY="+scrollY);
                        Log.e("sdk","滑动到了底部 height="+height);
                        Log.e("sdk","滑动到了底部 scrollViewMeasuredHeight="+measuredHeight);
                        // Bottom is detected by exact equality, e.g. content 1800 px, view 600 px,
                        // scrollY 1200 px gives 1800 and triggers a load; any other offset is
                        // ignored.
                        if (scrollY + height==measuredHeight){
                            if (isOver==true){
                                long starttime2 = System.currentTimeMillis();
                                // Limits the "no more data" toast to one per 3 seconds of
                                // dragging; starttime starts at 0, so the first toast always
                                // shows.
                                if (starttime2-starttime<3000){
                                    return false;
                                }
                                starttime = System.currentTimeMillis();
                                Toast.makeText(mContext,"没有更多数据~",Toast.LENGTH_SHORT).show();
                            }else if (!loading) {
                                pagecode++;
                                getdata();
                            }
                        }
                        break;
                }

                //默认允许监听事件继续继续传递
                return false;

            }
        });
        getdata();
    }

    /**
     * Shows the panel with the enter animation set on it; setAnimation only attaches it, so it
     * runs when the view is next drawn.
     */
    public void sumli() {
        sum_lin = containerView.findViewById(MResource.getIdByName(mContext, "id", "sum_lin"));
        sum_lin.setAnimation(an_in);
        sum_lin.setVisibility(View.VISIBLE);
    }

    /**
     * WindowHomePage.bottom picks which pair of anim resources to use; fill-after keeps each
     * animation's end state applied once it finishes.
     */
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

    //获取代金券列表
    public void getdata() {
        // Cleared only by the newest request's result, so scroll paging stays blocked until that
        // request returns.
        loading = true;
        // Example: a tab switch while page 2 is loading makes this request 2 and the pending one
        // request 1; when request 1 returns, lastRequest is 2 and its result is dropped.
        final int request = ++lastRequest;
        new AsyncTask<Void, Void, DJqListResult>() {
            @Override
            protected DJqListResult doInBackground(Void... params) {
                // pagecode and status are read here, on the background thread when the task runs,
                // not at the moment getdata is called.
                DJqListResult djqList = GetDataImpl.getInstance(mContext).DJqListResult(pagecode, status);
                return djqList;
            }

            @Override
            protected void onPostExecute(DJqListResult result) {
                if (request != lastRequest) {
                    return;
                }
                loading = false;
                if (result != null) {
                    if (result.getA().equals("1")) {
                        // Reaching the server's last page stops further paging, e.g. last_page 3
                        // sets isOver after page 3 loads.
                        if (result.getC().getLast_page() == pagecode) {
                            isOver = true;
                        }
                        datas.addAll(result.getC().getData());
                        adapter.notifyDataSetChanged();
                        // Needed because the ListView sits inside a ScrollView and would otherwise
                        // not be given its full content height.
                        setListViewHeightBasedOnChildren(djq_list);
                    } else {
                        // The page is asked for again at the next swipe.
                        pagecode--;
                        Toast.makeText(mContext, result.getB(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Undoes the increment from the scroll handler so the same page is retried.
                    pagecode--;
                    Toast.makeText(mContext, "服务器内部错误!", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == close.getId()) {
            // Blocks further clicks during the 500 ms before the panel is reported closed.
            close.setClickable(false);
            sum_lin.setAnimation(an_out);
            sum_lin.setVisibility(View.INVISIBLE);
            // The delay lets the exit animation play before hamePageMessage is told with false.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hamePageMessage.sendMessage(false);
                }
            }, 500);
        }

        if (v.getId() == use_djq.getId()) {
            // Tapping the tab that is already selected returns early and does not reload.
            if (status.equals("1")) {
                return;
            } else {
                use_djq.setTextColor(Color.parseColor("#EF8633"));
                un_djq.setTextColor(Color.parseColor("#000000"));
                status = "1";
                pagecode = 1;
                // The list is cleared and paging reset before the fetch.
                datas.clear();
                adapter.notifyDataSetChanged();
                isOver = false;
                getdata();
                // Also set after getdata starts, since the fetch runs asynchronously.
                image_djq.setImageResource(MResource.getIdByName(mContext, "drawable", "window_djq_im2"));
            }
        }

        if (v.getId() == un_djq.getId()) {
            if (status.equals("0")) {
                return;
            } else {
                use_djq.setTextColor(Color.parseColor("#000000"));
                un_djq.setTextColor(Color.parseColor("#EF8633"));
                status = "0";
                pagecode = 1;
                datas.clear();
                adapter.notifyDataSetChanged();
                isOver = false;
                getdata();
                image_djq.setImageResource(MResource.getIdByName(mContext, "drawable", "window_djq_im3"));
            }
        }
    }

    /**
     * Reads datas and the current status directly, so the tab decides the label and backgrounds of
     * all rows, not each item.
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
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; only their texts and backgrounds are rewritten below.
            if (convertView == null) {
                convertView = ViewGroup.inflate(mContext, MResource.getIdByName(mContext, "layout", "window_djq_item"), null);
            }
            TextView coupon_number = convertView.findViewById(MResource.getIdByName(mContext, "id", "coupon_number"));
            TextView game_name = convertView.findViewById(MResource.getIdByName(mContext, "id", "game_name"));
            TextView type_djq = convertView.findViewById(MResource.getIdByName(mContext, "id", "type_djq"));
            TextView endtime = convertView.findViewById(MResource.getIdByName(mContext, "id", "endtime"));
            LinearLayout lin1 = convertView.findViewById(MResource.getIdByName(mContext, "id", "lin1"));
            LinearLayout lin2 = convertView.findViewById(MResource.getIdByName(mContext, "id", "lin2"));
            coupon_number.setText(datas.get(position).getCoupon());
            game_name.setText(datas.get(position).getGame_name());
            endtime.setText(datas.get(position).getEnd_time());
            if (status.equals("1")) {
                type_djq.setText("可用代金券");
                lin1.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "window_djq_im5"));
                lin2.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "window_djq_im4"));
            } else {
                type_djq.setText("不可用代金券");
                lin1.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "windw_djq_im6"));
                lin2.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "windw_djq_im7"));
            }
            return convertView;
        }
    }

    /**
     * 根据所有子项的高度设置ListView的高度，使其在ScrollView中完整显示
     *
     * @param listView ListView
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        try {
            // This casts to the inner ListAdapter class, not to the Android ListAdapter interface.
            ListAdapter listAdapter = (ListAdapter) listView.getAdapter();
            if (listAdapter == null) {
                return;
            }
            int totalHeight = 0;
            for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度
            params.height = totalHeight
                    + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
        } catch (Exception e) {

        }
    }
}
