/*
 * Exercises HomeActivity's connect button and its session countdown, with the tunnel shadows from
 * TunnelDevice in place. setUp replaces servers.json with one US line and two JP lines, so a test
 * can tell which line a connect picks: the first line of the country in the stored line name. Each
 * test waits on the service and the looper through Host. It then checks the dialogs, the stored
 * config, whether the service still runs, and that an expiry seen by a resumed screen opens
 * exactly one SessionReportAct.
 */
package com.melnovio.libra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.melnovio.libra.gox.GetHourTipDialog;
import com.melnovio.libra.gox.PopTextDialog;
import com.melnovio.libra.hexde.HomeActivity;
import com.melnovio.libra.hexde.SessionReportAct;
import com.melnovio.libra.hrmo.SysConfig;
import com.melnovio.libra.ptqotd.DbUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TunnelDevice.ShadowBuilder.class, TunnelDevice.ShadowService.class})
public class HomeTest {
    @Rule
    public final Host host = new Host();

    @Before
    public void setUp() throws Exception {
        // The JP lines carry distinct ports and user names, so the chosen line can be told apart.
        Files.writeString(host.data.resolve("servers.json"), "{\"US\":[{\"country_code\":\"US\",\"socks5\":\"1080\"}],"
                + "\"JP\":[{\"country_code\":\"JP\",\"socks5\":\"2080\",\"username\":\"jp1\",\"password\":\"p1\",\"proxy_address\":\"127.0.0.1\"},"
                + "{\"country_code\":\"JP\",\"socks5\":\"3080\",\"username\":\"jp2\",\"password\":\"p2\",\"proxy_address\":\"127.0.0.1\"}]}");
    }

    @Test
    public void connectTakesTheFirstLineOfTheStoredCountryAndShowsTheConnectAd() throws Exception {
        SysConfig config = DbUtils.getConfig();
        // The second JP line is stored, yet the connect is expected to switch to the first line of
        // that country.
        config.setLineName("JP-Line 2");
        DbUtils.updateSystemConfig(config);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // On opening, a PopTextDialog is expected once the ad load time has passed.
        Host.idleFor(Host.AD_LOAD);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PopTextDialog);

        home.findViewById(R.id.res_fvdfqlcvk).performClick();
        // Waits until the service runs and HomeActivity's pendingConnect flag has cleared, by
        // which time the chosen line is stored.
        Host.runUntil(() -> Host.service.isRunning() && !HomeActivity.pendingConnect);
        config = DbUtils.getConfig();
        assertEquals("JP-Line 1", config.getLineName());
        assertEquals("2080", config.getSocks5());
        assertEquals("jp1", config.getUsername());
        Host.idleFor(Host.AD_LOAD);
        assertTrue(ShadowDialog.getLatestDialog() instanceof GetHourTipDialog);
        assertTrue(Host.service.isRunning());
    }

    @Test
    public void rewardedConnectAdThatCannotLoadStopsTheVpnWhenForced() throws Exception {
        // Merged into the stored config: adType, forceReward and zoqkom.
        Host.stored("{\"adType\":1,\"forceReward\":1,\"zoqkom\":2}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.res_fvdfqlcvk).performClick();
        Host.runUntil(() -> Host.service.isRunning() && !HomeActivity.pendingConnect);
        // No line name is stored in this test, and the first US line is taken.
        assertEquals("US-Line 1", DbUtils.getConfig().getLineName());
        Host.idleFor(Host.AD_LOAD);
        // After the load time the service has stopped, because the forced rewarded ad could not
        // load.
        assertFalse(Host.service.isRunning());
    }

    @Test
    public void countdownGoesOnAsOneAfterAResumeAndItsExpiryOpensOneReport() throws Exception {
        ConnectTest.startSession();
        // The screen ticks half a second after the service does.
        Host.idleFor(500);
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        // After a pause and a resume, the countdown must still run as one, not two.
        screen.pause().resume();
        // Just past the service's tick, so the screen's sees the expiry first.
        Host.idleFor(600);
        SysConfig config = DbUtils.getConfig();
        // Expiry set to now, so the next tick of the countdown finds the session over.
        config.setExpireTime(System.currentTimeMillis());
        DbUtils.updateSystemConfig(config);

        Host.idleFor(2000);
        assertFalse(Host.service.isRunning());
        assertEquals(SessionReportAct.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
        // No second start: only one report opens, although both the service's tick and the
        // screen's follow the expiry.
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }
}
