package com.obrevex.gamescript.bean;

import java.io.Serializable;

/**
 * One tap of a plan: where (the marker's top-left corner), how long it is held (ms), how often it
 * repeats and how long it waits between repeats (ms).
 */
public class ClickPointBean implements Serializable {

    /**
     * A fixed version number, so saved points still deserialize after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    public float pointX;
    public float pointY;
    public int duration;
    public int interval;
    public int num;
    public int repeat;

    /**
     * Compares every field exactly, floats with ==, so a point moved by any fraction counts as
     * different.
     */
    boolean sameAs(ClickPointBean other) {
        return other != null && pointX == other.pointX && pointY == other.pointY && duration == other.duration
                && interval == other.interval && num == other.num && repeat == other.repeat;
    }
}
