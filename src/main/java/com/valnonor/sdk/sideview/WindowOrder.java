/*
 * Builds a sliding order-history panel and returns its root view to the caller through
 * getInstance. The constructor inflates the layout, picks the in and out animations, slides the
 * panel in, wires the close button, and then init sets up the list and requests page 1. Scrolling
 * to the last row and letting the list come to rest requests the next page. Each reply is appended
 * to datas and the adapter redraws from that list. Closing plays the out animation and, 500 ms
 * later, reports false through the HamePageMessage callback.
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

import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.OrderListResult;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

class WindowOrder implements View.OnClickListener{
    private Context mContext;
    private Handler handler = new Handler();
    private Animation an_in;
    private Animation an_out;
    private HamePageMessage hamePageMessage;

    private LinearLayout sum_lin;
    private LayoutInflater inflater;

    private static WindowManager mWindowManager;
    private static WindowManager.LayoutParams wmParams;

    /**
     * Shared by every instance. Each constructor overwrites it with a freshly inflated layout, and
     * getInstance returns whatever it holds at the end.
     */
    private static LinearLayout containerView;

    private ImageView close;

    /**
     * Holds the most recent instance, which getInstance replaces on every call.
     */
    private static WindowOrder windowOrder;

    private ListAdapter adapter;
    private ListView listView;
    /**
     * Backing list for ListAdapter. Each successful load appends one page to it, and nothing here
     * removes entries.
     */
    private List<OrderListResult.CBean.DataBean> datas = new ArrayList<>();
    /**
     * Page last requested, starting at 1. The scroll listener raises it before a request, and a
     * failed reply lowers it again so that the same page is asked for next time.
     */
    private int pagecode = 1;
    private boolean isOver = false;
    /**
     * True from the start of a request until its reply is handled, so that a second scroll to the
     * end cannot start an overlapping request.
     */
    private boolean loading = false;

    /**
     * Order matters here: containerView must be inflated before sumli, the close lookup and init
     * search it, and initanimation must run before sumli because sumli uses an_in.
     */
    WindowOrder(Context context, HamePageMessage hamePageMessage){
        this.hamePageMessage = hamePageMessage;
        mContext = context;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext,"layout","window_order"), null);
        initanimation();
        sumli();
        close = containerView.findViewById(MResource.getIdByName(mContext,"id","close"));
        close.setOnClickListener(this);
        init();
    }

    /**
     * Both branches build a new instance, so every call returns a newly inflated panel whose list
     * starts again at page 1. The else branch only clears the old static references first.
     */
    public static LinearLayout getInstance(Context context, HamePageMessage hamePageMessage) {
        if (containerView == null) {
            windowOrder = new WindowOrder(context,hamePageMessage);
        }else{
            windowOrder = null;
            containerView = null;
            windowOrder = new WindowOrder(context,hamePageMessage);
        }
        return containerView;
    }


    /**
     * WindowHomePage.bottom selects the second pair of animation resources. Fill-after on both
     * animations keeps the panel in its end position once an animation finishes.
     */
    private void initanimation() {
        if (!WindowHomePage.bottom) {
            an_in = AnimationUtils.loadAnimation(mContext,MResource.getIdByName(mContext,"anim","homepage_in"));
            an_out = AnimationUtils.loadAnimation(mContext,MResource.getIdByName(mContext,"anim","homepage_out"));
        } else {
            an_in = AnimationUtils.loadAnimation(mContext,MResource.getIdByName(mContext,"anim","homepage_in2"));
            an_out = AnimationUtils.loadAnimation(mContext,MResource.getIdByName(mContext,"anim","homepage_out2"));
        }

        an_in.setFillEnabled(true);
        an_in.setFillAfter(true);
        an_out.setFillEnabled(true);
        an_out.setFillAfter(true);
    }

    /**
     * Loads page pagecode and appends it to datas. isOver is set once pagecode reaches last_page;
     * with last_page 3, loading stops after page 3. A code other than "1" shows the server's
     * message, and a null result shows a generic error toast; after either the page is asked for
     * again at the next scroll to the end.
     */
    private void getdata(){
        // Set on the calling thread before the task starts, so the guard in onScrollStateChanged
        // already sees it during the request.
        loading = true;
        new AsyncTask<Void,Void,OrderListResult>(){
            @Override
            protected OrderListResult doInBackground(Void... voids) {
                return GetDataImpl.getInstance(mContext).OrderList(pagecode);
            }

            @Override
            protected void onPostExecute(OrderListResult orderListResult) {
                // onPostExecute runs on the main thread, so datas and the adapter are changed only
                // there and never from the background call.
                loading = false;
                if(orderListResult != null){
                    if(orderListResult.getA().equals("1")){
                        if(pagecode >= orderListResult.getC().getLast_page()){
                            isOver = true;
                        }
                        datas.addAll(orderListResult.getC().getData());
                        // Without this call the ListView keeps its old row count and the new rows
                        // would not appear.
                        adapter.notifyDataSetChanged();
                    }else {
                        pagecode--;
                        Toast.makeText(mContext,orderListResult.getB(),Toast.LENGTH_SHORT).show();
                    }
                }else {
                    // If page 1 fails, pagecode drops to 0 and the list stays empty. Because
                    // onScroll needs a total above 0, no scroll can then mark the end, so nothing
                    // requests the page again.
                    pagecode--;
                    Toast.makeText(mContext,"服务错误",Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    public void init(){
        adapter = new ListAdapter();
        listView = containerView.findViewById(MResource.getIdByName(mContext,"id","order_list"));
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set by onScroll and consumed by onScrollStateChanged, which clears it after acting
            // on it.
            boolean isLastRow = false;
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // When the first visible row and the visible count add up to the total, the last
                // row is on screen. Requiring total > 0 keeps an empty list from counting as the end.
                if(firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0){
                    isLastRow = true;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Acting only when the list comes to rest means one request per scroll to the end,
                // rather than one for each onScroll event.
                if(isLastRow && scrollState == SCROLL_STATE_IDLE) {
                    if (isOver == false) {
                        if (!loading) {
                            pagecode = pagecode + 1;
                            getdata();
                        }
                    }else{
                        Toast.makeText(mContext,"沒有更多数据",Toast.LENGTH_SHORT).show();
                    }
                    // Cleared in every case, so a later idle that has not reached the end again
                    // starts nothing.
                    isLastRow = false;
                }
            }
        });


        containerView.findViewById(MResource.getIdByName(mContext,"id","kefu")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the WindowKefuT panel through WindowHomePage. Its callback removes the
                // view whatever value it receives.
                WindowHomePage.addView(WindowKefuT.getInstance(mContext, new HamePageMessage() {
                            @Override
                            public void sendMessage(boolean command) {
                                WindowHomePage.remove();
                            }
                        }));
            }
        });

        // First request, for page 1. The scroll listener above triggers every later one.
        getdata();
    }

    public void sumli(){
        sum_lin = containerView.findViewById(MResource.getIdByName(mContext,"id","sum_lin"));
        sum_lin.setAnimation(an_in);
        sum_lin.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == close.getId()){
            // Disabled so that repeated taps during the 500 ms delay cannot post the callback more
            // than once.
            close.setClickable(false);
            sum_lin.setAnimation(an_out);
            sum_lin.setVisibility(View.INVISIBLE);
            // The delay leaves time for an_out to play before the caller is told to close the
            // panel.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hamePageMessage.sendMessage(false);
                }
            }, 500);
        }
    }

    class ListAdapter extends BaseAdapter{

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
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call, so the recycled view passed in is never reused.
            View v = ViewGroup.inflate(mContext,MResource.getIdByName(mContext,"layout","window_order_item"),null);
            TextView name = v.findViewById(MResource.getIdByName(mContext,"id","name"));
            // Every row shows the same fixed title; only money, payment name, order id and date
            // come from the row's data.
            name.setText("消费记录");
            TextView money = v.findViewById(MResource.getIdByName(mContext,"id","money"));
            money.setText(datas.get(position).getMoney());
            TextView order = v.findViewById(MResource.getIdByName(mContext,"id","order"));
            TextView pay_type = v.findViewById(MResource.getIdByName(mContext,"id","pay_type"));
            TextView time = v.findViewById(MResource.getIdByName(mContext,"id","time"));
            pay_type.setText("支付方式 : " + datas.get(position).getPayName());
            order.setText("订单号 : " + datas.get(position).getOrderId());
            time.setText(datas.get(position).getDateline());
            return v;
        }
    }
}
