package com.meltavio.sdk.library.config;

public class AppConfig {

    // The SDK server; the system property sdk.base.url points it elsewhere (tests, the start).
    public static String BASE_URL = System.getProperty("sdk.base.url", "http://sdk.example");
}
