/*
 * Callback receiving one coordinate pair as latitude and longitude doubles.
 */
package com.lanratro.listener;

public interface LocationInterface {
    void LocationValue(double latitude, double longitude);
}
