/*
 * Gson target for the arena answer; only percentage is read from it.
 */
package com.lormevio.data;

public class GjjQueryArenaModel {
    private float percentage;

    public float getPercentage() {
        return percentage;
    }
}
