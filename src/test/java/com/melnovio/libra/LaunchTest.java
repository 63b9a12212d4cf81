/*
 * Runs IndexActivity against the backend's config and checks both outcomes of a launch. With a
 * valid config, the remote keys are stored in SysConfig under the app's field names and
 * MainActivity is started, and a second launch starts no extra Volley NetworkDispatcher threads.
 * With config.json missing or unreadable, the launcher shows FinishDialog or LoadFailedDialog and
 * opens nothing.
 */
package com.melnovio.libra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.volley.NetworkDispatcher;
import com.melnovio.libra.gox.FinishDialog;
import com.melnovio.libra.gox.LoadFailedDialog;
import com.melnovio.libra.hexde.IndexActivity;
import com.melnovio.libra.hexde.MainActivity;
import com.melnovio.libra.hrmo.SysConfig;
import com.melnovio.libra.ptqotd.DbUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Rule
    public final Host host = new Host();

    @Test
    public void launcherStoresRemoteConfigAndOpensMain() throws Exception {
        // Merged into this test's copy of config.json; the keys nested under control_ad_pos are
        // stored as fields of their own.
        host.config("{\"libra1\":2,\"libra3\":300,\"libra4\":400,\"libra5\":1,\"isLogs\":1,"
                + "\"control_ad_pos\":{\"cy_3\":1,\"banner_2\":1,\"r_2\":1}}");
        Robolectric.buildActivity(IndexActivity.class).setup();
        Intent[] next = new Intent[1];
        // A one-element array holds the started intent, because the lambda cannot assign a local
        // variable.
        Host.runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);

        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        SysConfig config = DbUtils.getConfig();
        assertEquals(2, config.getAdGroup());
        assertEquals(300, config.getIntervalSeconds());
        assertEquals(400, config.getDelaySeconds());
        assertEquals(1, config.getTipVisible());
        assertEquals(1, config.getIsLogs());
        assertEquals(1, config.getCy_3());
        // cy_4 was not sent, so it stays 0.
        assertEquals(0, config.getCy_4());
        assertEquals(1, config.getBanner_2());
        assertEquals(1, config.getR_2());
        // This value and the pop list come from the copied base data, not from the keys merged
        // above.
        assertEquals("[\"com.android.chrome\",\"org.mozilla.firefox\"]", config.getProxy_pgname());
        // Index 1 of the stored pop list, which is kept as JSON array text.
        assertEquals("ca-app-pub-0000000000000000/2000000002", com.melnovio.libra.ptqotd.AppUtils.jsonArray2List(config.getAdmob_pops()).get(1));

        // The next launch's request goes through the same dispatcher threads.
        long dispatchers = dispatchers();
        Robolectric.buildActivity(IndexActivity.class).setup();
        Host.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
        // Equal counts mean the second request started no new dispatcher threads.
        assertEquals(dispatchers, dispatchers());
    }

    static long dispatchers() {
        // Counts the live threads of Volley's NetworkDispatcher class across the whole JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    @Test
    public void missingConfigShowsFinishDialogAndServerErrorShowsLoadFailed() throws Exception {
        Files.delete(host.data.resolve("config.json"));
        // A launcher left before the answer comes shows nothing.
        Robolectric.buildActivity(IndexActivity.class).create().destroy();
        Robolectric.buildActivity(IndexActivity.class).setup();
        Host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof FinishDialog);
        // Only one dialog was shown, so the launcher destroyed early added none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Text that does not parse as JSON takes the other failure path.
        Files.writeString(host.data.resolve("config.json"), "not json");
        Robolectric.buildActivity(IndexActivity.class).setup();
        Host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof LoadFailedDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Neither failure starts another screen.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
