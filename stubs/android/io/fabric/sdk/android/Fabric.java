package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric's Fabric, which is not served: it takes the kits it is given and sends nothing.
 */
public class Fabric {

    public static abstract class Kit {
    }

    public static void with(Context context, Kit... kits) {
        // nothing to start: crash reports stay on the device's log
    }
}
