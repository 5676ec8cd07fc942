/*
 * Defines a static configure step that reads the application's secure preferences, cast to
 * SPreferences, into a local variable only.
 */
package com.lanratro.virtualhub;

import android.content.Context;

import com.lanratro.main.LanratroApplication;
import com.zendeto.configuration.SPreferences;

public class ConfigureLog4J {
    public static void configure(Context context) {
        SPreferences preferences = (SPreferences) LanratroApplication
                .get().getSecurePreferences();
    }
}
