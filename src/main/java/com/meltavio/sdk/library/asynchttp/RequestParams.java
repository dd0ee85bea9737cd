/*
 * Keeps form fields in insertion order and renders them as a UTF-8 URL-encoded body.
 */
package com.meltavio.sdk.library.asynchttp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form fields of a POST; null values are left out.
 */
public class RequestParams {

    /**
     * Putting an existing key again replaces its value but keeps its first position in the body.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    public void put(String key, Object value) {
        if (key != null && value != null) {
            params.put(key, value.toString());
        }
    }

    /**
     * The fields as an application/x-www-form-urlencoded body.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Ampersands go only between pairs; with no fields the body is an empty string.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Example: put("n", "a b") then put("x", "&") renders as n=a+b&x=%26.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
