package com.meltavio.sdk.library.storage;

public class CacheHandler {

    private static final CacheHandler instance = new CacheHandler();
    private String wechatLoginCode;

    public static CacheHandler getInstance() {
        return instance;
    }

    /**
     * Keeps the WeChat code for the caller that binds the tourist account.
     */
    public void setWechatLoginCode(String code) {
        wechatLoginCode = code;
    }

    public String getWechatLoginCode() {
        return wechatLoginCode;
    }
}
