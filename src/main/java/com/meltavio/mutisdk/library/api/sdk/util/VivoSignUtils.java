/*
 * Computes an order signature with Md5 over the sorted, non-empty parameters.
 */
package com.meltavio.mutisdk.library.api.sdk.util;

import android.text.TextUtils;

import com.meltavio.sdk.library.utils.AppUtil_OuterAccess;

import java.util.Map;
import java.util.TreeMap;

public class VivoSignUtils {

    /**
     * vivo 订单签名：去掉空值，按 key 升序拼接 key=value&...&md5(appKey)，再取 md5
     */
    public static String getVivoSign(Map<String, String> params, String appKey) {
        StringBuilder sb = new StringBuilder();
        // Example: {b=2, a=1, c=} with appKey K gives Md5("a=1&b=2&" + Md5(K)); c drops out as
        // empty, and the TreeMap copy sorts the keys without touching the caller's map.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (!TextUtils.isEmpty(entry.getValue())) {
                sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        sb.append(AppUtil_OuterAccess.Md5(appKey));
        return AppUtil_OuterAccess.Md5(sb.toString());
    }
}
