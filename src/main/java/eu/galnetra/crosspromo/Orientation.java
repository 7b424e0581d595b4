package eu.galnetra.crosspromo;

import android.content.pm.ActivityInfo;

/**
 * Orientation in which the cross promotion is displayed.
 */
public enum Orientation {
    /**
     * Sensor variants let the screen turn either way within the chosen orientation.
     */
    PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT),
    LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

    // Passed to PromotionActivity, which hands it to setRequestedOrientation.
    final int value;

    Orientation(int value) {
        this.value = value;
    }
}
