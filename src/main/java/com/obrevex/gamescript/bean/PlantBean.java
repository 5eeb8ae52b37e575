package com.obrevex.gamescript.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * An auto-click plan: its points, played in order, repeat times (0: until stopped) with interval
 * ms between rounds.
 */
public class PlantBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<ClickPointBean> clickPointBeans;
    public String plantName;
    public int interval;
    public int repeat;
    public int num;

    /** True when other holds the same plan, point by point. */
    public boolean beEquals(PlantBean other) {
        // Name, interval, repeat and num must all match. Two null names count as equal, as
        // TextUtils.equals treats them.
        if (other == null || !TextUtils.equals(plantName, other.plantName) || interval != other.interval
                || repeat != other.repeat || num != other.num) {
            return false;
        }
        // Two null lists are equal, but a null list and an empty list are not.
        if (clickPointBeans == null || other.clickPointBeans == null) {
            return clickPointBeans == other.clickPointBeans;
        }
        if (clickPointBeans.size() != other.clickPointBeans.size()) {
            return false;
        }
        // Order matters: the same points in a different order make a different plan.
        for (int i = 0; i < clickPointBeans.size(); i++) {
            if (!clickPointBeans.get(i).sameAs(other.clickPointBeans.get(i))) {
                return false;
            }
        }
        return true;
    }
}
