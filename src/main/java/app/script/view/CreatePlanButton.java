package app.script.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/** The wyss channel's "create plan" button; the caller gives it its background. */
public class CreatePlanButton extends TextView {

    public CreatePlanButton(Context context) {
        // No background is set here, so without one from the caller only the white text shows.
        super(context);
        setText("创建新方案");
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        setGravity(Gravity.CENTER);
        getPaint().setFakeBoldText(true);
    }
}
