package com.rendanex.android.equipmentlocator;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.rendanex.android.equipmentlocator.data.EL_DBOpenHelper;
import com.rendanex.android.equipmentlocator.data.EL_DataSource;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import keystore.AndroidKeyStoreStandIn;
import server.CompanyServer;

/**
 * Gives each test a new install of the app: the process-wide database helper is let go, so the
 * database is copied afresh from the asset. With a server, it also starts the company server
 * stand-in on a free loopback port, points the app at it and installs the keystore stand-in, as
 * the start command does.
 */
public class AppRule extends ExternalResource {

    private final boolean withServer;
    public CompanyServer server;

    public AppRule(boolean withServer) {
        this.withServer = withServer;
    }

    @Override
    protected void before() throws Throwable {
        Field instance = EL_DBOpenHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((EL_DBOpenHelper) instance.get(null)).close();
            instance.set(null, null);
        }
        if (withServer) {
            AndroidKeyStoreStandIn.install();
            server = new CompanyServer();
            server.start(0);
            prefs().edit().putString("apiUrl", "http://127.0.0.1:" + server.getPort() + "/").commit();
        }
    }

    @Override
    protected void after() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The app's database as the main screen sets it up on first start, opened.
     */
    public static EL_DataSource data() throws java.io.IOException {
        Context context = RuntimeEnvironment.getApplication();
        EL_DBOpenHelper.getInstance(context).createDataBase(context);
        EL_DataSource data = new EL_DataSource(context);
        data.open();
        if (data.findDefaultBuilding() == null) {
            data.createDefaultObjects();
        }
        return data;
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
