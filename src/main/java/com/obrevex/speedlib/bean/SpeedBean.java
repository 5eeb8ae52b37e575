package com.obrevex.speedlib.bean;

import org.json.JSONObject;

/**
 * The feature switches the config server sends in "data". A missing object or key is off.
 */
public class SpeedBean {

    private final boolean engineOpen;
    private final boolean dayTimeOpen;
    private final boolean clockTimeOpen;
    private final boolean h5Open;
    private final boolean scriptOpen;

    /**
     * Null data turns every switch off. optBoolean reads a missing key as false, reads a
     * non-boolean as false, and reads the string "true" as true.
     */
    public SpeedBean(JSONObject data) {
        this(data != null && data.optBoolean("engine"),
                data != null && data.optBoolean("dayTime"),
                data != null && data.optBoolean("clockTime"),
                data != null && data.optBoolean("h5"),
                data != null && data.optBoolean("script"));
    }

    /**
     * The switches cannot change once set, so a new config needs a new SpeedBean.
     */
    public SpeedBean(boolean engineOpen, boolean dayTimeOpen, boolean clockTimeOpen, boolean h5Open, boolean scriptOpen) {
        this.engineOpen = engineOpen;
        this.dayTimeOpen = dayTimeOpen;
        this.clockTimeOpen = clockTimeOpen;
        this.h5Open = h5Open;
        this.scriptOpen = scriptOpen;
    }

    public boolean isEngineOpen() {
        return engineOpen;
    }

    public boolean isDayTimeOpen() {
        return dayTimeOpen;
    }

    public boolean isClockTimeOpen() {
        return clockTimeOpen;
    }

    public boolean isH5Open() {
        return h5Open;
    }

    public boolean isScriptOpen() {
        return scriptOpen;
    }
}
