/*
 * The promo client's log: android.util.Log under the "Promo" tag, written only while
 * setLogEnabled(true) is in force. Off until then.
 */
package com.quarito.promo;

import android.util.Log;

final class L {
    private static final String TAG = "Promo";
    private static boolean isLogEnabled = false;

    static void setLogEnabled(boolean enabled) {
        isLogEnabled = enabled;
    }

    static boolean isLoggingEnabled() {
        return isLogEnabled;
    }

    static void e(String msg) {
        if (isLogEnabled) Log.e(TAG, msg);
    }

    static void e(String tag, String msg, Throwable t) {
        if (isLogEnabled) Log.e(tag, msg, t);
    }
}
