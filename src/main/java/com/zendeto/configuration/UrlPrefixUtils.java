/*
 * Reads an optional environment prefix (stg:, qa:, dev: or test:) from the start of a username and
 * uses it in two ways. getUserNameWithoutPrefix strips it to leave the plain name, and
 * getValidPrefixIndex turns it into a PrefixIndex number that getServerURL maps to a server base
 * address. Each check trims and lowercases the username first, so "  QA:Bob" counts as the qa:
 * prefix. No state is kept, and every method works only from its argument.
 */
package com.zendeto.configuration;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlPrefixUtils {

    private static final String TAG = UrlPrefixUtils.class.getCanonicalName();

    /**
     * Prefixes are matched after lowercasing, so they must stay lowercase. Each also serves as a
     * regular expression in getUserNameWithoutPrefix, where its colon matches literally.
     */
    public final static class PrefixName {
        public final static String STAGING = "stg:";
        public final static String PRODUCTION_QA = "qa:";
        public final static String PRODUCTION_DEVELOPMENT = "dev:";
        public final static String TEST = "test:";
    }

    /**
     * Index 0 is left for no prefix, and these numbers must match the cases in getServerURL.
     */
    public final static class PrefixIndex {
        public final static int STAGING = 1;
        public final static int PRODUCTION_QA = 2;
        public final static int PRODUCTION_DEVELOPMENT = 3;
        public final static int TEST = 4;
    }

    public static String getUserNameWithoutPrefix(String username) {

        // Null or empty input comes back unchanged, so null stays null.
        if (!TextUtils.isEmpty(username)) {

            if (username.trim().toLowerCase().startsWith(UrlPrefixUtils.PrefixName.STAGING)) {

                // A prefix with nothing after it, such as "stg:" or "stg:  ", yields an empty
                // string, since the trimmed length must exceed the prefix length.
                if (username.trim().length() > UrlPrefixUtils.PrefixName.STAGING.length()) {

                    Pattern rePos2 = Pattern.compile(UrlPrefixUtils.PrefixName.STAGING);
                    // The search runs on the untrimmed, lowercased text, so end counts any leading
                    // spaces and the substring keeps the original case: "  Stg:Bob" gives end 6
                    // and returns "Bob".
                    Matcher reMatcher = rePos2.matcher(username.toLowerCase());

                    if (reMatcher.find()) {

                        int end = reMatcher.end();
                        return username.substring(end);
                    } else {

                        return "";
                    }
                } else {

                    return "";
                }
            } else if (username.trim().toLowerCase().startsWith(UrlPrefixUtils.PrefixName.PRODUCTION_QA)) {

                if (username.trim().length() > UrlPrefixUtils.PrefixName.PRODUCTION_QA.length()) {

                    Pattern rePos2 = Pattern.compile(UrlPrefixUtils.PrefixName.PRODUCTION_QA);
                    Matcher reMatcher = rePos2.matcher(username.toLowerCase());

                    if (reMatcher.find()) {

                        int end = reMatcher.end();
                        return username.substring(end);
                    } else {

                        return "";
                    }
                } else {

                    return "";
                }
            } else if (username.trim().toLowerCase().startsWith(UrlPrefixUtils.PrefixName.PRODUCTION_DEVELOPMENT)) {

                if (username.trim().length() > UrlPrefixUtils.PrefixName.PRODUCTION_DEVELOPMENT.length()) {

                    Pattern rePos2 = Pattern.compile(UrlPrefixUtils.PrefixName.PRODUCTION_DEVELOPMENT);
                    Matcher reMatcher = rePos2.matcher(username.toLowerCase());

                    if (reMatcher.find()) {

                        int end = reMatcher.end();
                        return username.substring(end);
                    } else {

                        return "";
                    }
                } else {

                    return "";
                }
            } else if (username.trim().toLowerCase().startsWith(UrlPrefixUtils.PrefixName.TEST)) {

                if (username.trim().length() > UrlPrefixUtils.PrefixName.TEST.length()) {

                    Pattern rePos2 = Pattern.compile(UrlPrefixUtils.PrefixName.TEST);
                    Matcher reMatcher = rePos2.matcher(username.toLowerCase());

                    if (reMatcher.find()) {

                        int end = reMatcher.end();
                        return username.substring(end);
                    } else {

                        return "";
                    }
                } else {

                    return "";
                }
            } else {

                // Usernames without a known prefix are returned as given, untrimmed.
                return username;
            }

        } else {

            return username;
        }
    }

    /**
     * Returns the PrefixIndex of the username's prefix, or 0 when it is null, empty or unprefixed.
     * Unlike getUserNameWithoutPrefix, a bare prefix such as "qa:" still counts and returns 2.
     */
    public static int getValidPrefixIndex(String username) {

        if (!TextUtils.isEmpty(username)) {

            if (username.trim().toLowerCase().startsWith(UrlPrefixUtils.PrefixName.STAGING)) {

                return PrefixIndex.STAGING;
            } else if (username.trim().toLowerCase().startsWith(UrlPrefixUtils.PrefixName.PRODUCTION_QA)) {

                return PrefixIndex.PRODUCTION_QA;
            } else if (username.trim().toLowerCase().startsWith(UrlPrefixUtils.PrefixName.PRODUCTION_DEVELOPMENT)) {

                return PrefixIndex.PRODUCTION_DEVELOPMENT;
            } else if (username.trim().toLowerCase().startsWith(UrlPrefixUtils.PrefixName.TEST)) {

                return PrefixIndex.TEST;
            } else {

                return 0;
            }
        } else {

            return 0;
        }
    }

    /**
     * Maps a PrefixIndex to a base address ending in a slash; 0 from getValidPrefixIndex and any
     * other unlisted value fall to the default address.
     */
    public static String getServerURL(int index) {

        switch (index) {

            case PrefixIndex.STAGING:

                return "https://portal-stg.vendor.example/";
            case PrefixIndex.PRODUCTION_QA:

                return "https://portal-qa.vendor.example/";
            case PrefixIndex.PRODUCTION_DEVELOPMENT:

                return "https://portal-dev.vendor.example/";
            case PrefixIndex.TEST:

                return "https://test.devices.example/";
            default:

                return "https://portal.vendor.example/";
        }
    }
}
