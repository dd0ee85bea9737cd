package com.meltavio.sdk.library.data;

/**
 * Holds the data that the attribution SDK hands in. None is handed in here, so nothing is uploaded.
 */
public class YiTianUtils {

    private static String ytData;

    public static boolean isUpload() {
        return ytData != null;
    }

    public static String ytData() {
        return ytData;
    }
}
