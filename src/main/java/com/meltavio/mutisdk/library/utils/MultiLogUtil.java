/*
 * Writes info-level messages to Android's Log under the caller's tag.
 */
package com.meltavio.mutisdk.library.utils;

import android.util.Log;

public class MultiLogUtil {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
