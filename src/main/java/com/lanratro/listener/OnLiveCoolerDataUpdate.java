/*
 * Callback with no arguments, fired to signal a live cooler data update.
 */
package com.lanratro.listener;

public interface OnLiveCoolerDataUpdate {
    void onLiveCoolerDataUpdate();
}
