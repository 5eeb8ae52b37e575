package com.obrevex.gamescript.bean;

import java.io.Serializable;

/** A saved plan's entry in the plan list. */
public class PlantNameBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String plantName;
    public int num;

    /**
     * The num travels with the name; PlanDialog announces a rename as the new name with the same
     * num.
     */
    public PlantNameBean(String plantName, int num) {
        this.plantName = plantName;
        this.num = num;
    }
}
