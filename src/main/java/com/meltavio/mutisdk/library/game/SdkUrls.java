package com.meltavio.mutisdk.library.game;

import com.meltavio.sdk.library.config.AppConfig;

public class SdkUrls {

    // the same server as AppConfig.BASE_URL: one setting serves both
    public static String BASE_URL = AppConfig.BASE_URL;
}
