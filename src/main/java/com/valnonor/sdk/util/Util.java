package com.valnonor.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class Util {

    /** The companion box app that takes the SDK's actions. */
    public static final String COMPANION_PACKAGE = "com.cy.yyjia.zhe28";

    /**
     * Any failure, including a package not found, counts as not installed.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Hands the action in bundle to the companion app, or opens its download page when it is missing. */
    public static void sendmessage(Context context, Bundle bundle) {
        // Null when the package is missing or has no launcher activity. The download page then
        // opens, and the bundle is not passed on.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(COMPANION_PACKAGE);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(UConstants.COMPANION_DOWNLOAD));
        } else {
            intent.putExtras(bundle);
        }
        // NEW_TASK lets a context that is not an activity start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Loads the image at url off the main thread into the view: style 0 as it is, 1 round, 2 with
     * rounded corners. Nothing happens for an empty url or a failed load.
     */
    public static void loadImage(String url, ImageView view, int style) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Bound to the main looper, so the drawable is set on the main thread whichever thread
        // calls.
        Handler main = new Handler(Looper.getMainLooper());
        ThreadPoolManager.getInstance().addTask(() -> {
            Bitmap bitmap;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                return;
            }
            // decodeStream gives null for data it cannot decode.
            if (bitmap == null) {
                return;
            }
            main.post(() -> {
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(view.getResources(), bitmap);
                // Any other style, 0 included, leaves the image square.
                if (style == 1) {
                    drawable.setCircular(true);
                } else if (style == 2) {
                    // An 8dp radius, which is 24px at density 3.0.
                    drawable.setCornerRadius(dpToPx(view.getContext(), 8));
                }
                view.setImageDrawable(drawable);
            });
        });
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 1dp at density 1.5 is 1.5 +
        // 0.5, which gives 2 rather than 1.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
