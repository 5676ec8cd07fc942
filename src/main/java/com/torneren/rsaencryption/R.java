package com.torneren.rsaencryption;

/**
 * Generated resource identifiers.
 */
public final class R {
    private R() {
        // prevent instantiation of utility class
    }

    /**
     * String resource IDs
     */
    public static final class string {
        private string() {
            // prevent instantiation of utility class
        }

        /**
         * String resource holding the application's name
         */
        public static final int app_name = 2131623983;
    }
}
