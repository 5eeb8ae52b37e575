package com.valnonor.sdk.ui;

import android.support.v4.app.FragmentActivity;

/** The base of the SDK's own activities: support fragments (the coupon picker) need it. */
public class BaseActivity extends FragmentActivity {
}
