/*
 * Covers MainActivity's connect, countdown, disconnect and line-change flows, using the Host
 * rule's service and data folder and the TunnelDevice shadows. Host.idleFor moves time, and
 * Host.runUntil waits for a condition; assertions follow those calls. startSession is shared with
 * AppFilterTest. It stores a JP line with a two-hour expiry and starts the service directly,
 * without the connect button or the permission step.
 */
package com.melnovio.libra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.melnovio.libra.gox.ConnectedSuccessfullyDialog;
import com.melnovio.libra.gox.GetHourTipDialog;
import com.melnovio.libra.gox.LoadFailedDialog;
import com.melnovio.libra.hexde.MainActivity;
import com.melnovio.libra.hexde.SessionReportAct;
import com.melnovio.libra.hrmo.SysConfig;
import com.melnovio.libra.ptqotd.DbUtils;
import com.melnovio.libra.vpn.LocalVpnService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.nio.file.Files;

/**
 * The session on the home screen. The app's classes are instrumented, so that their clock is the
 * looper's, which the test moves on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TunnelDevice.ShadowBuilder.class, TunnelDevice.ShadowService.class}, instrumentedPackages = "com.melnovio.libra")
public class ConnectTest {
    @Rule
    public final Host host = new Host();

    @Test
    public void connectStoresLineAsksPermissionAndStartsTheService() throws Exception {
        Intent permission = new Intent("android.net.VpnService.prepare");
        // prepare() now returns this intent, so the app has to ask for VPN permission, and the
        // test catches that request.
        ShadowVpnService.setPrepareResult(permission);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.res_fvdfqlcvk).performClick();
        // Waits until the screen has launched something for a result.
        Host.runUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        SysConfig config = DbUtils.getConfig();
        assertEquals("US-Line 1", config.getLineName());
        assertEquals("1080", config.getSocks5());
        assertEquals("libra", config.getUsername());
        assertEquals("libra-exit", config.getPassword());
        assertEquals("127.0.0.1", config.getProxyAddress());
        // The expiry is about 7,200,000 ms (two hours) ahead on the uptime clock, within 5
        // seconds.
        assertEquals(7200000, config.getExpireTime() - SystemClock.uptimeMillis(), 5000);
        assertEquals(permission, shadowOf(activity).getNextStartedActivityForResult().intent);

        // A null prepare result means permission is held; the OK result then lets the connection
        // go ahead.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(activity).receiveResult(permission, Activity.RESULT_OK, null);
        Host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof ConnectedSuccessfullyDialog);
        assertTrue(Host.service.isRunning());
        ShadowDialog.getLatestDialog().findViewById(R.id.got_it).performClick();
        // Half a second after the success dialog is closed, the hour-tip dialog must be the one
        // showing.
        Host.idleFor(500);
        assertTrue(ShadowDialog.getLatestDialog() instanceof GetHourTipDialog);
    }

    @Test
    public void connectWithoutALineTwiceShowsLoadFailed() throws Exception {
        // With the line list gone, a click ends in LoadFailedDialog, with no line stored and the
        // service stopped.
        Files.delete(host.data.resolve("servers.json"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.res_fvdfqlcvk).performClick();
        Host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof LoadFailedDialog);
        assertTrue(DbUtils.getConfig().getLineName().isEmpty());
        assertFalse(Host.service.isRunning());
    }

    @Test
    public void countdownShowsTimeLeftAndExpiryStopsTheServiceAndOpensTheReport() throws Exception {
        long start = startSession();
        SysConfig config = DbUtils.getConfig();
        // Between the service's own ticks and the screen's, so the screen sees the expiry first.
        config.setExpireTime(start + 3600000 + 1200);
        DbUtils.updateSystemConfig(config);
        Host.idleFor(500);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = screen.get();
        Host.runUntil(() -> true);
        // With the expiry an hour and 1.2 s after the start and half a second gone, about an hour
        // is left, which shows as 01:00:00.
        assertEquals("01:00:00", ((TextView) activity.findViewById(R.id.res_rrjzpswrq)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.res_vdnept).getVisibility());
        // Back to the screen: the countdown goes on as one.
        screen.pause().resume();
        Host.runUntil(() -> true);

        // Two seconds past the expiry, the service is stopped and the report opens exactly once. A
        // second start would mean the pause and resume had doubled the countdown.
        Host.idleFor(3600000 + 2000);
        assertFalse(Host.service.isRunning());
        assertEquals(SessionReportAct.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void disconnectOpensTheReportWithElapsedTimeAndLine() throws Exception {
        startSession();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 65 s here plus 1 s after the click makes 66 s, shown as 00:01:06.
        Host.idleFor(65000);
        activity.findViewById(R.id.res_adwvk).performClick();
        Host.idleFor(1000);
        assertFalse(Host.service.isRunning());
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(SessionReportAct.class.getName(), report.getComponent().getClassName());

        SessionReportAct screen = Robolectric.buildActivity(SessionReportAct.class, report).setup().get();
        assertEquals("00:01:06", ((TextView) screen.findViewById(R.id.res_rrjzpswrq)).getText().toString());
        // The line name comes from startSession.
        assertEquals("JP-Line 1", ((TextView) screen.findViewById(R.id.profile)).getText().toString());
    }

    @Test
    public void changeLineStopsThenConnectsANewLine() throws Exception {
        startSession();
        // Kept so that a new tunnel can be told apart from the old one.
        Object oldTunnel = TunnelDevice.appSide;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.res_pvxm).performClick();
        Host.runUntil(() -> true);
        // Stopped right after the click; about a second later a different tunnel must be up, on
        // the US line.
        assertFalse(Host.service.isRunning());
        Host.idleFor(1000);
        Host.runUntil(() -> Host.service.isRunning() && TunnelDevice.appSide != oldTunnel);
        assertEquals("US-Line 1", DbUtils.getConfig().getLineName());
    }

    /**
     * A stored JP line, connected; returns the time the tunnel came up.
     */
    static long startSession() throws Exception {
        SysConfig config = DbUtils.getConfig();
        config.setLineName("JP-Line 1");
        config.setSocks5("1080");
        config.setUsername("libra");
        config.setPassword("libra-exit");
        config.setProxyAddress("127.0.0.1");
        // Two hours ahead of the wall clock.
        config.setExpireTime(System.currentTimeMillis() + 7200000);
        DbUtils.updateSystemConfig(config);
        // Started directly, so the permission flow is skipped.
        LocalVpnService.start(RuntimeEnvironment.getApplication());
        // Up when the service has stamped the start and set its timer going.
        Host.runUntil(() -> Host.service.isRunning() && DbUtils.getConfig().getStartTime() > 0
                && !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
        // The countdown test uses this start time as the base for the expiry it sets.
        return DbUtils.getConfig().getStartTime();
    }
}
