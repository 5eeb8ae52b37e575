package asset;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

public class AssetTextReader {

    public static final String TAG = "AA";

    /**
     * 读取asset中一个数据文件的内容
     */
    public static String readAssetText(Context context, String fileName) {
        StringBuilder text = new StringBuilder();
        BufferedReader bufferedReader = null;
        InputStreamReader inputStreamReader = null;
        try {
            AssetManager assetManager = context.getAssets();
            inputStreamReader = new InputStreamReader(assetManager.open(fileName));
            bufferedReader = new BufferedReader(inputStreamReader);
            String textLine;
            while ((textLine = bufferedReader.readLine()) != null) {
                text.append(textLine);
                text.append("\n");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeQuietly(inputStreamReader);
            closeQuietly(bufferedReader);
        }
        return text.toString();

    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
