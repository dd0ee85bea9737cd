/*
 * Sends a URL-encoded form POST on a new thread for each call and reports the result to the
 * caller's Handler as one Message.
 */
package com.meltavio.sdk.library.app;

import android.os.Handler;
import android.os.Message;

import com.meltavio.sdk.library.asynchttp.RequestParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class AppHttpClient {

    /**
     * POSTs the params as a form on a background thread. The handler gets what=1 with the body as obj,
     * or what=-1 with the IOException as obj on a network error.
     */
    public static void loginpost(final String url, final RequestParams params, final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                // The message starts as what=-1 and flips to 1 only after post returns a body, so
                // any IOException leaves it marked as an error.
                Message msg = handler.obtainMessage(-1);
                try {
                    msg.obj = post(url, params.toString());
                    msg.what = 1;
                } catch (IOException e) {
                    msg.obj = e;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    private static String post(String url, String form) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Ten seconds each to connect and to read; a timeout throws an IOException and ends as
        // what=-1.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Any other code, including other 2xx codes such as 201, becomes an IOException whose
        // message reads like "HTTP 500".
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + conn.getResponseCode());
        }
        try (InputStream in = conn.getInputStream()) {
            // Reads the whole body into memory and decodes it as UTF-8, whatever charset the
            // server declares.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
