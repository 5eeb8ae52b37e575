/*
 * Shows a full-screen carousel of images from noticeJumpResult. createPhoto inflates one 300 × 300
 * dp page per entry into a horizontal scroll and adds one indicator dot for each. The field select
 * holds the current page, shared by the swipe handler, the auto-advance timer and Select(), which
 * scrolls to that page and repaints the dots. A Timer advances the page every 3 s by posting to
 * the main looper, and closing the dialog cancels it. Tapping an image runs jump, which reports
 * the entry through sendnotice and either opens it through FloatViewImpl or sends a Bundle through
 * Util.sendmessage, then closes.
 */
package com.valnonor.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valnonor.sdk.domain.NoticeJumpResult;
import com.valnonor.sdk.floatwindow.FloatViewImpl;
import com.valnonor.sdk.util.GetDataImpl;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class JumpPhotaDialog extends AlertDialog {
    private NoticeJumpResult noticeJumpResult;
    /**
     * Screen density, the number of pixels per dp. A page is 300 * scale wide both here and in
     * createPhoto, so scroll offsets land on page edges.
     */
    private float scale;
    private HorizontalScrollView scroll;
    private ImageView clear;
    private LinearLayout content;
    private LinearLayout lin_indicator;
    private List<RelativeLayout> Viewdatas = new ArrayList<>();
    private int select = 0;
    /**
     * X position at ACTION_DOWN, compared with the position at ACTION_UP to detect a swipe.
     */
    private float move;
    /**
     * Time in ms of the last swipe release.
     */
    private long time = 0;
    private Timer timer;

    public JumpPhotaDialog(Context context, NoticeJumpResult noticeJumpResult) {
        super(context, MResource.getIdByName(context, "style", "MyDialogPriva"));
        this.noticeJumpResult = noticeJumpResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        scale = getContext().getResources().getDisplayMetrics().density;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        setContentView(MResource.getIdByName(getContext(), "layout", "dialog_jump_photo"));
        // The window is 300 × 330 dp; at density 2.0 that is 600 × 660 px.
        lp.width = (int) (300 * scale);
        lp.height = (int) (330 * scale);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(lp);
        findViewById(MResource.getIdByName(getContext(), "id", "clear")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        scroll = findViewById(MResource.getIdByName(getContext(), "id", "scroll"));
        content = findViewById(MResource.getIdByName(getContext(), "id", "content"));
        lin_indicator = findViewById(MResource.getIdByName(getContext(), "id", "lin_indicator"));

        scroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        move = event.getX();
                        Log.e("wsdk", "" + move);
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.e("wsdk", "" + event.getX());
                        // The threshold is 200 raw pixels. Down at 500 and up at 250 gives 250 >
                        // 200, so the next page is shown; a move of more than 200 to the right
                        // shows the previous one. Swipes stop at the first and last pages instead
                        // of wrapping.
                        if (event.getX() - move > 200) {
                            select = select == 0 ? 0 : select - 1;
                        }
                        if (move - event.getX() > 200) {
                            select = select == Viewdatas.size() - 1 ? select : select + 1;
                        }
                        // Called even when select is unchanged, so a short drag snaps back to the
                        // current page.
                        Select();
                        time = System.currentTimeMillis();
                    // There is no break above, so ACTION_UP reaches this check with time just set
                    // and returns true, consuming the up event.
                    case MotionEvent.ACTION_MOVE:
                        // swallow touch events shortly after a page switch
                        if (System.currentTimeMillis() - time < 100) {
                            return true;
                        }
                }
                // Returning false lets the HorizontalScrollView follow the finger during a drag.
                return false;
            }
        });

        createPhoto(1);


        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread, so the views are changed only
                // through a Handler on the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike swipes, the timer wraps around: with 3 pages it goes 0, 1, 2, 0.
                        select = select == Viewdatas.size() - 1 ? 0 : select + 1;

                        Select();
                    }
                });
            }
        };
        // First run after 3000 ms, then every 3000 ms.
        timer.schedule(timerTask, 3000, 3000);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                timer.cancel();
            }
        });
    }

    protected void Select() {
        // Example: select 2 at scale 3.0 scrolls to 1800 px.
        scroll.smoothScrollTo((int) (select * 300 * scale), 0);
        for (int x = 0; x < lin_indicator.getChildCount(); x++) {
            lin_indicator.getChildAt(x).setBackgroundResource(MResource.getIdByName(getContext(), "drawable", "indicator_bg1"));
        }
        // Every dot is reset first, then the dot at select is marked, relying on createPhoto
        // adding exactly one dot per page.
        lin_indicator.getChildAt(select).setBackgroundResource(MResource.getIdByName(getContext(), "drawable", "indicator_bg2"));
    }

    protected void createPhoto(int status) {
        for (int x = 0; x < noticeJumpResult.getC().size(); x++) {
            // Inflated with no parent; the cast params below exist because content.addView
            // assigned LinearLayout params.
            RelativeLayout inflate = (RelativeLayout) getLayoutInflater().inflate(MResource.getIdByName(getContext(), "layout", "item_photo"), null);
            final ImageView photo = inflate.findViewById(MResource.getIdByName(getContext(), "id", "photo"));
            Util.loadImage(noticeJumpResult.getC().get(x).getImg(), photo, 0);
            content.addView(inflate);
            Viewdatas.add(inflate);
            // A final copy of the index for the click listener.
            int index = x;
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jump(index);
                }
            });

            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) inflate.getLayoutParams();
            layoutParams1.width = (int) (scale * 300);
            layoutParams1.height = (int) (scale * 300);
            inflate.setLayoutParams(layoutParams1);

            // Each dot is a 7 dp square with a 5 dp gap on its right; the first dot starts marked
            // because select starts at 0.
            View view = new View(getContext());
            lin_indicator.addView(view);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.height = (int) (scale * 7);
            layoutParams.width = (int) (scale * 7);
            layoutParams.rightMargin = (int) (scale * 5);
            view.setLayoutParams(layoutParams);
            if (x == 0) {
                view.setBackgroundResource(MResource.getIdByName(getContext(), "drawable", "indicator_bg2"));
            } else {
                view.setBackgroundResource(MResource.getIdByName(getContext(), "drawable", "indicator_bg1"));
            }

        }
    }

    private void jump(int x) {
        // Types 1 and 2 take the same path, and any other type does nothing.
        switch (noticeJumpResult.getC().get(x).getType()) {
            case 1:
                sendnotice("" + noticeJumpResult.getC().get(x).getId(), x);
                break;
            case 2:
                sendnotice("" + noticeJumpResult.getC().get(x).getId(), x);
                break;
            case 3:
                Bundle bundle = new Bundle();
                bundle.putInt("activitytype", noticeJumpResult.getC().get(x).getActivitytype());
                bundle.putString("title", noticeJumpResult.getC().get(x).getTitle());
                bundle.putString("url", noticeJumpResult.getC().get(x).getBoxdata());
                Util.sendmessage(getContext(), bundle);
                // -1 tells sendnotice to close the dialog without opening the entry.
                sendnotice("" + noticeJumpResult.getC().get(x).getId(), -1);
                break;
        }
    }

    public void sendnotice(final String id, final int x) {
        new AsyncTask<Void, Void, NoticeJumpResult>() {

            @Override
            protected NoticeJumpResult doInBackground(Void... voids) {
                return GetDataImpl.getInstance(getContext()).getNotice(id);
            }

            @Override
            protected void onPostExecute(NoticeJumpResult noticeJumpResult) {
                // The result parameter hides the field and is not read; the entry is taken from
                // the field through JumpPhotaDialog.this. Both branches close the dialog once the
                // request finishes, whatever it returns, including null.
                if (x == -1) {
                    dismiss();
                } else {
                    FloatViewImpl.getInstance(null).webjump(JumpPhotaDialog.this.noticeJumpResult.getC().get(x));
                    dismiss();
                }
            }
        }.execute();

    }
}
