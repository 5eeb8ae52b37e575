/*
 * Builds a panel that lists the user's accounts from the server and marks the one matching the
 * current trumpetusername. The user can add an account or rename any listed one. getInstance makes
 * a new instance on every call and returns its root view from the static containerView. getdata
 * loads the list into datas, which ListAdapter renders; addTrumpet posts a new name and, on
 * success, clears datas and calls getdata again. The close and login_out buttons both play the
 * exit animation and, after 500 ms, call hamePageMessage.sendMessage with false and true
 * respectively.
 */
package com.valnonor.sdk.sideview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.dialog.ChangeTrumpetName;
import com.valnonor.sdk.domain.FloatTrumpetResult;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WindowTrumpet implements View.OnClickListener {
    private static WindowManager mWindowManager;
    private static WindowTrumpet windowTrumpet;
    private static WindowManager.LayoutParams wmParams;

    private Context mContext;
    private static LinearLayout containerView;
    private LayoutInflater inflater;
    private HamePageMessage hamePageMessage;
    private Animation an_in;//进入动画
    private Animation an_out;//退出动画
    private LinearLayout sum_lin;
    private Handler handler = new Handler();


    private ImageView close;
    private ImageView icon;
    private TextView trumpet_name;
    private ListView trumpet_list;
    private ListAdapter adapter;

    /**
     * Rows shown by ListAdapter. getdata fills it, and it is emptied before each reload after an
     * add.
     */
    private List<FloatTrumpetResult.CBean> datas = new ArrayList<>();

    //    初始化View
    WindowTrumpet(Context context, HamePageMessage sendmessage) {
        // initanimation must run before sumli, which starts an_in on sum_lin, and init needs
        // containerView already inflated.
        hamePageMessage = sendmessage;
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "window_trumpet"), null);

//        处理页面动画
        initanimation();
        sumli();

        close = containerView.findViewById(MResource.getIdByName(mContext, "id", "close"));
        close.setOnClickListener(this);

        init();

//        退出登录
        containerView.findViewById(MResource.getIdByName(mContext, "id", "login_out")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button is disabled so only one exit is reported. It sends true, which sets
                // this exit apart from the close button's false.
                containerView.findViewById(MResource.getIdByName(mContext, "id", "login_out")).setClickable(false);
                sum_lin.setAnimation(an_out);
                sum_lin.setVisibility(View.INVISIBLE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hamePageMessage.sendMessage(true);
                    }
                }, 500);


            }
        });

    }

    /**
     * Both branches build a new WindowTrumpet, and the returned view belongs to that newest
     * instance.
     */
    public static LinearLayout getInstance(Context context, HamePageMessage sendmessage) {
        if (containerView == null) {
            windowTrumpet = new WindowTrumpet(context, sendmessage);
        } else {
            windowTrumpet = null;
            containerView = null;
            windowTrumpet = new WindowTrumpet(context, sendmessage);
        }
        return containerView;
    }

    /**
     * The adapter is bound before getdata starts, so the reply can notify it. The header shows the
     * current trumpetusername from ValnonorSDKAppService.userinfo.
     */
    public void init() {
        trumpet_list = containerView.findViewById(MResource.getIdByName(mContext, "id", "trumpet_list"));
        adapter = new ListAdapter();
        trumpet_list.setAdapter(adapter);

        getdata();
        icon = containerView.findViewById(MResource.getIdByName(mContext, "id", "icon"));
        Util.loadImage("https://oss.sdkhost.example/images/collect.png", icon, 0);

        trumpet_name = containerView.findViewById(MResource.getIdByName(mContext, "id", "trumpet_name"));

        trumpet_name.setText(ValnonorSDKAppService.userinfo.trumpetusername);

        containerView.findViewById(MResource.getIdByName(mContext, "id", "add_trumpet")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's EditText is read and trimmed when the positive button is pressed. A
                // valid name goes to addTrumpet; an invalid one only shows a toast as the dialog
                // closes.
                final EditText et = new EditText(mContext);
                new AlertDialog.Builder(mContext).setTitle("添加小号")
                        .setView(et)
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String input = et.getText().toString().trim();
                                // Names are checked after trimming. Empty names are rejected, and
                                // so are names of more than 8 characters, so 1 to 8 characters are
                                // accepted.
                                if (input.equals("")) {
                                    Toast.makeText(mContext, "昵称不能为空", Toast.LENGTH_SHORT).show();
                                } else if (input.length() > 8)                {

                                    Toast.makeText(mContext, "昵称长度不能超过8位", Toast.LENGTH_SHORT).show();

                                } else {
                                    addTrumpet(input);
                                }

                            }
                        })
                        .create().show();
            }
        });

    }

    /**
     * Fetches the account list in the background and appends it only when the reply's A field is
     * "1" and its C list is non-empty. A null reply or any other code leaves the list unchanged.
     * Rows are appended, so callers clear datas first when reloading.
     */
    private void getdata() {
        new AsyncTask<Void, Void, FloatTrumpetResult>() {
            @Override
            protected FloatTrumpetResult doInBackground(Void... voids) {
                return GetDataImpl.getInstance(mContext).GetTrumpetList();
            }

            @Override
            protected void onPostExecute(FloatTrumpetResult floatTrumpetResult) {
                super.onPostExecute(floatTrumpetResult);
                if (floatTrumpetResult != null) {
                    if (floatTrumpetResult.getA().equals("1")) {
                        if (floatTrumpetResult.getC() != null && floatTrumpetResult.getC().size() > 0) {
                            datas.addAll(floatTrumpetResult.getC());
                            adapter.notifyDataSetChanged();
                        }

                    }
                }
            }
        }.execute();
    }


    /**
     * Starts an_in on sum_lin and shows it, so the panel animates in as soon as it is built.
     */
    public void sumli() {
        sum_lin = containerView.findViewById(MResource.getIdByName(mContext, "id", "sum_lin"));
        sum_lin.setAnimation(an_in);
        sum_lin.setVisibility(View.VISIBLE);
    }


    /**
     * Uses the same animation choice as the home page: the in2/out2 pair when
     * WindowHomePage.bottom is set. Fill-after holds the final frame.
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

    @Override
    public void onClick(View v) {
        // Gives the same exit as login_out but reports false. The button is disabled so only one
        // report is queued.
        if (v.getId() == close.getId()) {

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

    /**
     * Reuses convertView when one is given and looks up the row's views on each bind.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = ViewGroup.inflate(mContext, MResource.getIdByName(mContext, "layout", "trumpet_item"), null);
            }

            final TextView trumpet_name = convertView.findViewById(MResource.getIdByName(mContext, "id", "trumpet_name"));
            final TextView trumpet_now = convertView.findViewById(MResource.getIdByName(mContext, "id", "trumpet_now"));
            final TextView trumpet_id = convertView.findViewById(MResource.getIdByName(mContext, "id", "trumpet_id"));
            final ImageView change_nickname = convertView.findViewById(MResource.getIdByName(mContext, "id", "change_nickname"));

            trumpet_name.setText(datas.get(position).getName());


            // The account id is turned into a string and compared with userinfo.trumpetusername. A
            // match shows the trumpet_now label and every other row hides it, which also resets
            // recycled rows.
            if (("" + datas.get(position).getAccountId()).equals(ValnonorSDKAppService.userinfo.trumpetusername)) {
                trumpet_now.setVisibility(View.VISIBLE);
            } else {
                trumpet_now.setVisibility(View.GONE);
            }

            trumpet_id.setText("小号ID:" + datas.get(position).getAccountId());

            change_nickname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The callback writes the new name into the bound DataBean and into the row's
                    // TextView, so the row changes without reloading the list.
                    final ChangeTrumpetName name = new ChangeTrumpetName(mContext,new sendMessage() {

                        @Override
                        public void send(String message) {
                            datas.get(position).setName(message);
                            trumpet_name.setText(message);
                        }
                    },""+ datas.get(position).getAccountId());
                    name.show();
                    name.setCanceledOnTouchOutside(false);
                    name.setCancelable(false);
                    // Clearing these two flags after show lets the dialog window take focus and
                    // bring up the soft keyboard for text input.
                    name.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

                }
            });
            return convertView;
        }

    }


    /**
     * Callback used by ChangeTrumpetName to hand back the new name.
     */
    public interface sendMessage {
        public void send(String message);
    }


    /**
     * Sends the name together with the user, game, agent and app identifiers as a JSON string. If
     * a JSONException occurs while building it, the exception is printed and the partly filled
     * object is still sent.
     */
    public void addTrumpet(final String in) {
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {

                JSONObject object = new JSONObject();
                try {
                    object.put("z", ValnonorSDKAppService.userinfo.username);
                    object.put("c", ValnonorSDKAppService.gameid);
                    object.put("e", ValnonorSDKAppService.agentid);
                    object.put("f", ValnonorSDKAppService.appid);
                    object.put("x", in);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return GetDataImpl.getInstance(mContext).addtrumpet(object.toString());
            }

            @Override
            protected void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                // Code "1" means the account was added, and the whole list is cleared and
                // reloaded. Any other code shows the server's message; no reply shows nothing.
                if (resultCode != null && resultCode.datas.getCode() != null) {
                    if (resultCode.datas.getCode().equals("1")) {
                        Toast.makeText(mContext, "添加成功", Toast.LENGTH_SHORT).show();
                        // Clearing before getdata matters because getdata appends; without it
                        // every existing row would appear twice after an add.
                        datas.clear();
                        adapter.notifyDataSetChanged();
                        getdata();
                    } else {
                        Toast.makeText(mContext, resultCode.datas.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();
    }
}
