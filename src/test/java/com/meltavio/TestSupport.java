/*
 * Gives the Robolectric tests one shared HTTP server and some small helpers. Loading the class
 * runs the static block, which starts SdkServer with a filter that records each request body, then
 * sets the sdk.base.url system property to the value start returns. Class initialization runs once
 * per class loader, so startServer only has to be called for the server to be running. await
 * drives the main looper while background HTTP answers arrive, getStatic and setStatic reach
 * private static fields, and Result records whichever callback fires.
 */
package com.meltavio;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpExchange;

import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

public class TestSupport {

    /**
     * The last form body that reached the server on each path.
     */
    public static final Map<String, String> received = new ConcurrentHashMap<>();

    static {
        try {
            // Reading the whole body drains the exchange's input stream, so the stream is replaced
            // before the chain runs and the handler still reads the same bytes. A null output
            // stream leaves the response stream unchanged.
            System.setProperty("sdk.base.url", SdkServer.start(new Filter() {
                @Override
                public void doFilter(HttpExchange exchange, Chain chain) throws IOException {
                    byte[] body = exchange.getRequestBody().readAllBytes();
                    // Keyed by path, so a later request to the same path replaces the earlier
                    // body.
                    received.put(exchange.getRequestURI().getPath(), new String(body, StandardCharsets.UTF_8));
                    exchange.setStreams(new ByteArrayInputStream(body), null);
                    chain.doFilter(exchange);
                }

                @Override
                public String description() {
                    return "records each form";
                }
            }));
        } catch (Exception e) {
            // A failed start makes class initialization fail, so every use of TestSupport in this
            // class loader throws instead of running against no server.
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Starts the SDK server stand-in once and points the BASE_URL setting at it.
     */
    public static void startServer() {
    }

    /**
     * Runs the main looper until done holds: HTTP answers come back from background threads.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Runs at most 1000 rounds of idling the looper and sleeping 10 ms, about ten seconds, and
        // stops early once done holds. The assert fails the test if done never holds.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    public static Object getStatic(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null receiver works only because the field is static; an instance field would throw
        // here.
        return field.get(null);
    }

    public static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Records what reaches a callback of either SDK layer.
     */
    public static class Result implements com.meltavio.sdk.library.app.SdkResultCallBack,
            com.meltavio.mutisdk.library.game.SdkResultCallBack {

        public Bundle success;
        public String failure;
        /**
         * Stays 0 until onFailture runs, so it is only meaningful when failure is set.
         */
        public int code;

        @Override
        public void onSuccess(Bundle response) {
            success = response;
        }

        @Override
        public void onFailture(int responseCode, String errInfo) {
            code = responseCode;
            failure = errInfo;
        }

        public boolean done() {
            // A success with a null Bundle, or a failure with a null message, leaves this false,
            // so await would time out.
            return success != null || failure != null;
        }
    }
}
