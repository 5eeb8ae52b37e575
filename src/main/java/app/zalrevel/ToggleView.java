package app.zalrevel;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Start/pause button of the wyss panel. Selected means stopped, so it offers to start.
 */
public class ToggleView extends TextView {

    public ToggleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        getPaint().setFakeBoldText(true);
        // Sets the text straight away; the button starts unselected, showing 暂停.
        setSelected(false);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The text follows the state: selected (stopped) offers 开始, and unselected offers 暂停.
        setText(selected ? "开始" : "暂停");
    }
}
