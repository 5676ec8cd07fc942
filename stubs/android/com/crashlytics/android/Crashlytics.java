package com.crashlytics.android;

import io.fabric.sdk.android.Fabric;

/**
 * Stand-in for Crashlytics, which is not served: a kit that Fabric.with takes and that reports nothing.
 */
public class Crashlytics extends Fabric.Kit {
}
