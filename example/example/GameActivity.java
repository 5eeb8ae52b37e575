package example;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevex.speedlib.api.AiShouYou;
import com.obrevex.speedlib.api.InitConfigCallback;
import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.floatwindow.FloatViewImpl;

import java.util.Collections;
import java.util.Map;

/**
 * The host's part: a game screen that starts the speed SDK and the game platform SDK as a game
 * does.
 */
public class GameActivity extends Activity {

    /** The speed config of this game, at the stand-in server. */
    public static final String CONFIG_URL = "http://127.0.0.1:18765/speedconfig?";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView game = new TextView(this);
        game.setText("Card Hero");
        game.setTextSize(32);
        game.setGravity(Gravity.CENTER);
        game.setBackgroundColor(Color.parseColor("#203040"));
        game.setTextColor(Color.WHITE);
        setContentView(game);

        // CONFIG_URL ends with '?' because the query built from getParams (here game=card-hero) is
        // appended to it as it is.
        AiShouYou.init(new InitConfigCallback() {
            @Override
            public String getConfigUrl() {
                return CONFIG_URL;
            }

            @Override
            public Map<String, String> getParams() {
                return Collections.singletonMap("game", "card-hero");
            }
        });
        // The floating ball appears later, which is why ExampleStart idles the looper before its
        // first capture.
        AiShouYou.showFloatingViewDelay(this);

        // Runs once the game SDK is ready; here it only shows a toast.
        ValnonorSDKManager.getInstance(this, () -> Toast.makeText(this, "SDK ready", Toast.LENGTH_SHORT).show());
        // This is a static field: the last activity to set it wins, and the lambda holds on to
        // this activity.
        FloatViewImpl.logoutlistener = callBack ->
                Toast.makeText(this, callBack.username + " logged out", Toast.LENGTH_SHORT).show();
    }
}
