package util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

/**
 * Art is shipped as PNG files in the assets, loaded by file name. A missing file gives null.
 */
public class DrawableFactory {

    public static Drawable createDrawable(Activity activity, String pngName) {
        Bitmap bitmap = getBitmap(activity, pngName);
        return bitmap == null ? null : new BitmapDrawable(activity.getResources(), bitmap);
    }

    public static Bitmap getBitmap(Activity activity, String pngName) {
        try (InputStream in = activity.getAssets().open(pngName)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
