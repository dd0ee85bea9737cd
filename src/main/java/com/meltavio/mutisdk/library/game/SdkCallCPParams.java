package com.meltavio.mutisdk.library.game;

/**
 * Bundle keys of the login result handed to the game (CP).
 */
public class SdkCallCPParams {

    public static final String ACCOUNTID = "accountId";
    public static final String PLATFORMID = "platformId";
    public static final String TOKEN = "token";
    public static final String USERNAME = "username";
}
