/*
 * Holds a public static switch that any code can read or change at runtime.
 */
package com.meltavio.sdk.library.utils;

public class DebugController {

    // 游客绑定微信
    public static boolean testTouristBingingWechat = true;
}
