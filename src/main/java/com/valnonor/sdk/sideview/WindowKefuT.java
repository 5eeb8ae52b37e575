/*
 * Builds a simpler customer-service side panel with a copy button and a back button. As with the
 * other panels, each getInstance call creates a fresh instance. Its constructor inflates the
 * layout, loads the in/out animations chosen by WindowHomePage.bottom, plays the in animation and
 * wires the listeners. The copy button puts a fixed text on the clipboard and confirms with a
 * toast. Back slides the panel out and reports false through HamePageMessage after 500 ms.
 */
package com.valnonor.sdk.sideview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.util.MResource;

import java.util.List;

public class WindowKefuT implements View.OnClickListener {

    private static WindowKefuT windowKeFu;
    /**
     * Each constructor call overwrites this static root, and getInstance returns it.
     */
    private static LinearLayout containerView;
    private LayoutInflater inflater;
    private ImageView back;
    private Animation an_in;
    private Animation an_out;
    private LinearLayout sum_lin;
    /**
     * Handler on the constructing thread; it holds back the close callback for 500 ms while the
     * out animation plays.
     */
    private Handler handler = new Handler();
    private HamePageMessage hamePageMessage;
    private Context mContext;

    WindowKefuT(Context context, HamePageMessage hamePageMessage) {
        this.hamePageMessage = hamePageMessage;
        this.mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the caller must attach the returned view to its own
        // container.
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "fragment_ke_fu_t"), null);
        // Animations load before sumli because sumli plays an_in at once; back and the copy button
        // are looked up only after containerView is set.
        initanimation();
        sumli();
        back = containerView.findViewById(MResource.getIdByName(mContext, "id", "back"));
        back.setOnClickListener(this);
        init();
    }

    /**
     * Both branches build a new instance, so the returned root is always the freshly inflated one
     * and any earlier panel is dropped.
     */
    public static LinearLayout getInstance(Context context, HamePageMessage HamePageMessage) {
        if (containerView == null) {
            windowKeFu = new WindowKefuT(context, HamePageMessage);
        } else {
            windowKeFu = null;
            containerView = null;
            windowKeFu = new WindowKefuT(context, HamePageMessage);
        }
        return containerView;
    }

    public void init() {
        // The view with id "jump" is the copy button. Each tap replaces the clipboard's primary
        // clip with the same fixed text under the label "simple text", then shows a toast.
        containerView.findViewById(MResource.getIdByName(mContext, "id", "jump")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText("simple text", "示例游戏中心");
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);
                Toast.makeText(mContext, "复制成功", Toast.LENGTH_LONG).show();
            }
        });
    }

    public void sumli() {
        sum_lin = containerView.findViewById(MResource.getIdByName(mContext, "id", "sum_lin"));
        // Setting the animation and then making the panel visible starts the slide-in when it is
        // first laid out.
        sum_lin.setAnimation(an_in);
        sum_lin.setVisibility(View.VISIBLE);
    }

    private void initanimation() {
        // When WindowHomePage.bottom is false the plain animation names are used; when it is true
        // the names ending in 2 are used.
        if (!WindowHomePage.bottom) {
            an_in = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim", "homepage_in"));
            an_out = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim", "homepage_out"));
        } else {
            an_in = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim", "homepage_in2"));
            an_out = AnimationUtils.loadAnimation(mContext, MResource.getIdByName(mContext, "anim", "homepage_out2"));
        }
        // Fill-after holds each animation's last frame so the panel does not snap back when the
        // animation ends.
        an_in.setFillEnabled(true);
        an_in.setFillAfter(true);

        an_out.setFillEnabled(true);
        an_out.setFillAfter(true);

    }

    @Override
    public void onClick(View v) {
        // Back is the only view using this listener, so every click closes the panel. It is made
        // unclickable so that only one false message is sent.
        back.setClickable(false);
        sum_lin.setAnimation(an_out);
        sum_lin.setVisibility(View.INVISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hamePageMessage.sendMessage(false);
            }
        }, 500);
    }

    public boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        // Checks every installed package name, ignoring case, against the two listed names and
        // returns at the first match; a null list or no match gives false.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equalsIgnoreCase("com.tencent.qqlite") || pn.equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }
}
