package com.obrevex.speedlib.style;

/**
 * Host customisation of the speed panel, set through AiShouYou.setCustomSpeedInterface. An empty
 * notice, or a stepping or maximum that is not above 0, keeps the default.
 */
public interface CustomSpeedInterface {

    String notice();

    /**
     * A float, so one step can be a fraction of a level.
     */
    float stepping();

    /**
     * The highest level the panel offers.
     */
    int maxSpeed();
}
