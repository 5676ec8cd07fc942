package com.google.android.gms.gcm;

/**
 * Stand-in for Google Cloud Messaging (play-services-gcm), which is not served. The app only keeps
 * a reference of this type and never registers, so no member is needed.
 */
public class GoogleCloudMessaging {
}
