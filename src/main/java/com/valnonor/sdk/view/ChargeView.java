package com.valnonor.sdk.view;

/** Whether the last welfare-coin payment went through. */
public class ChargeView {
    /**
     * Static, so there is one flag for the whole process, kept until it is set again.
     */
    public static boolean ischarge;
}
