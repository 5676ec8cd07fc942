package com.lanratro.main;

/**
 * Build settings the code reads (in a Gradle build, the generated BuildConfig).
 */
public final class BuildConfig {
    /**
     * Which brand of the app this build is.
     */
    public static final String APP_TYPE = "acme";
}
