/*
 * Callback interface through which a single text message update is delivered.
 */
package com.lanratro.listener;

public interface CommandExecution {
    void onUpdate(String message);
}
