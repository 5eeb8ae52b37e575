/*
 * Fetches the body of a URL off the main thread and hands it back as one string, and joins a map
 * into a query string. fetch opens the connection inside an AsyncTask and reads it line by line
 * into a StringBuilder. It then delivers whatever was read to the Callback from onPostExecute,
 * which AsyncTask runs on the main thread. Errors are only printed, so the caller sees an empty or
 * partial string rather than an exception. buildQuery is independent of fetch; the caller appends
 * its result to a URL if needed.
 */
package app.net;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

public class UrlFetcher {
    public static final String TAG = "AAA";


    public interface Callback {
        void onResult(String result);
    }

    /**
     * Returns "" for a null or empty map. Otherwise keys and values are appended as given, in the
     * map's iteration order, and the trailing "&" is removed: {a=1, b=2} gives "a=1&b=2". A null
     * value becomes the text "null".
     */
    public static String buildQuery(Map<String, String> map) {
        if (null == map || map.keySet().size() <= 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();

        for (String key : map.keySet()) {
            String value = map.get(key);
            sb.append(key).append("=").append(value).append("&");
        }

        if (sb.toString().length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * callback is called without a null check. It always receives a string, "" when nothing could
     * be read.
     */
    public static void fetch(String url, Callback callback) {
        Log.e(TAG, "get : " + url);
        final StringBuilder builder = new StringBuilder();
        new AsyncTask<Void, Void, String>() {
            @Override
            public String doInBackground(Void... params) {
                InputStreamReader isr = null;
                BufferedReader br = null;
                String content = "";
                try {
                    URLConnection conn = new URL(url).openConnection();
                    conn.connect();
                    isr = new InputStreamReader(conn.getInputStream());
                    br = new BufferedReader(isr);
                    String result;
                    // readLine drops line breaks, so a body of "x\ny" arrives as "xy".
                    while ((result = br.readLine()) != null) {
                        builder.append(result);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (br != null) {
                            br.close();
                            isr.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    content = builder.toString();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return content;
            }

            @Override
            public void onPostExecute(String res) {
                super.onPostExecute(res);
                callback.onResult(res);
            }
        }.execute();
    }
}
