package com.valnonor.sdk.ui;

import com.valnonor.sdk.floatwindow.FloatWebActivity;

/** WeChat H5 pay: as JZWebPayActivity, with the Referer WeChat requires. */
public class WXH5PayActivity extends JZWebPayActivity {

    @Override
    protected String referer() {
        // The same constant FloatWebActivity sends for isrefer, so both WeChat pay paths send one
        // Referer.
        return FloatWebActivity.PAY_REFERER;
    }
}
