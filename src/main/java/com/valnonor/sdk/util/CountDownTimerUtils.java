package com.valnonor.sdk.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

/** Counts down the seconds on a "get code" button, which stays disabled until the end. */
public class CountDownTimerUtils extends CountDownTimer {

    private final TextView button;

    public CountDownTimerUtils(Context context, TextView button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // CountDownTimer's first tick comes right at start(), so the button is disabled from the
        // start.
        button.setEnabled(false);
        // Integer division truncates: 59,800 ms left shows 59.
        button.setText(millisUntilFinished / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        button.setEnabled(true);
        button.setText("重新获取");
    }
}
