package com.rendanex.android.equipmentlocator;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

import keystore.AndroidKeyStoreStandIn;
import server.CompanyServer;

/**
 * Starts the company server stand-in on a free loopback port, points the app at it and installs
 * the keystore stand-in, as the start command does.
 */
public class ServerRule extends ExternalResource {

    public CompanyServer server;

    @Override
    protected void before() throws Throwable {
        AndroidKeyStoreStandIn.install();
        server = new CompanyServer();
        server.start(0);
        prefs().edit().putString("apiUrl", "http://127.0.0.1:" + server.getPort() + "/").commit();
    }

    @Override
    protected void after() {
        server.stop();
    }

    public static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    /**
     * Runs the main looper until the condition holds, for at most 20 seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
