package app.script.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.DimensionUtil;
import util.DrawableFactory;

/** An icon above a caption, for the control bar; its selected state reaches both. */
public class IconTextButton extends LinearLayout {

    private final ImageView imageView;
    private final TextView textView;

    public IconTextButton(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        imageView = new ImageView(context);
        // The icon is a 24 dp square, with the caption centred below it.
        int size = DimensionUtil.dp(context, 24);
        addView(imageView, new LayoutParams(size, size));
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * A state-list drawable lets the icon follow the selected state, which LinearLayout passes on
     * to its children.
     */
    public void setStateDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    /** The icon, an asset PNG by file name. */
    public void setImageViewRes(String pngName) {
        // The cast requires the view to be built with an Activity context; any other context
        // throws ClassCastException here.
        imageView.setImageBitmap(DrawableFactory.getBitmap((Activity) getContext(), pngName));
    }

    public TextView getTextView() {
        return textView;
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }
}
