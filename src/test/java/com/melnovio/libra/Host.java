package com.melnovio.libra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.melnovio.libra.hrmo.SysConfig;
import com.melnovio.libra.ptqotd.DbUtils;
import com.melnovio.libra.vpn.LocalVpnService;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Does the host's part for the tests: the backend stand-in with data that each test makes, the
 * VPN service as the system binds and starts it, and the main looper run until replies arrive.
 */
public final class Host extends ExternalResource {
    public static LocalVpnService service;
    /**
     * The backend's data for this test: a copy of the data in stubs/backend.
     */
    public Path data;
    /**
     * Time enough for an ad to load: the app reports a load no earlier than two seconds on.
     */
    public static final long AD_LOAD = 3000;

    /**
     * Starts the backend with a copy of its data, and binds the VPN service.
     */
    @Override
    protected void before() throws Exception {
        Backend.start();
        data = Files.createTempDirectory("backend");
        for (String name : new String[]{"config.json", "servers.json"}) {
            Files.copy(Path.of(System.getProperty("backend.dir"), name), data.resolve(name));
        }
        System.setProperty("backend.data", data.toString());
        // VPN permission was granted before.
        ShadowVpnService.setPrepareResult(null);
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(LocalVpnService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocalVpnService.class), service.onBind(null));
    }

    @Override
    protected void after() {
        service.kill();
        TunnelDevice.reset();
    }

    /**
     * Changes keys of the remote config in the test's data.
     */
    public void config(String json) throws Exception {
        Path file = data.resolve("config.json");
        Files.writeString(file, merge(new JSONObject(Files.readString(file)), json).toString());
    }

    /**
     * Changes keys of the stored config, such as those that the app only reads.
     */
    public static void stored(String json) throws Exception {
        DbUtils.updateSystemConfig(new SysConfig().parser(merge(DbUtils.getConfig().toJson(), json).toString()));
    }

    private static JSONObject merge(JSONObject into, String json) throws Exception {
        JSONObject change = new JSONObject(json);
        for (Iterator<String> keys = change.keys(); keys.hasNext(); ) {
            String key = keys.next();
            into.put(key, change.get(key));
        }
        return into;
    }

    /**
     * Runs the main looper, hands the service what the app starts it with, until the condition
     * holds; fails after 20 s.
     */
    public static void runUntil(BooleanSupplier condition) throws Exception {
        // Counted in rounds, since the app's clock may be the looper's, which stands still here.
        for (int round = 0; ; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent start;
            while ((start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                service.onStartCommand(start, 0, 1);
            }
            if (condition.getAsBoolean()) return;
            if (round == 1000) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /**
     * Advances the clock, running what falls due, then as runUntil.
     */
    public static void idleFor(long millis) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        runUntil(() -> true);
    }
}
