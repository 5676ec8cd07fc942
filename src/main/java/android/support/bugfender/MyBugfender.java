package android.support.bugfender;

import android.content.Context;

import com.bugfender.sdk.Bugfender;

/**
 * The app's logging wrapper: every line goes to android.util.Log and, once {@link #init} has been
 * given a real Bugfender key, to Bugfender as well. The placeholder key ("YOUR_…") keeps the logs local.
 */
public class MyBugfender {

    private static boolean remote;

    public static void init(Context context, String key, boolean debug) {
        remote = key != null && !key.isEmpty() && !key.startsWith("YOUR_");
        if (remote) {
            Bugfender.init(context.getApplicationContext(), key, debug);
        }
    }

    public static class Log {

        public static void d(String tag, String message) {
            android.util.Log.d(tag, String.valueOf(message));
            if (remote) Bugfender.d(tag, message);
        }

        public static void w(String tag, String message) {
            android.util.Log.w(tag, String.valueOf(message));
            if (remote) Bugfender.w(tag, message);
        }

        public static void e(String tag, String message) {
            android.util.Log.e(tag, String.valueOf(message));
            if (remote) Bugfender.e(tag, message);
        }

        public static void e(String tag, Throwable error) {
            e(tag, android.util.Log.getStackTraceString(error));
        }

        public static void e(String tag, String message, Throwable error) {
            e(tag, message + "\n" + android.util.Log.getStackTraceString(error));
        }
    }
}
