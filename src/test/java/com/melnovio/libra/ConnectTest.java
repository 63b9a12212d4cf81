package com.melnovio.libra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.melnovio.libra.gox.ConnectedSuccessfullyDialog;
import com.melnovio.libra.gox.GetHourTipDialog;
import com.melnovio.libra.hexde.MainActivity;
import com.melnovio.libra.hrmo.SysConfig;
import com.melnovio.libra.ptqotd.DbUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TunnelDevice.ShadowBuilder.class, TunnelDevice.ShadowService.class})
public class ConnectTest {
    Path data;

    @Before
    public void setUp() throws Exception {
        data = Host.setUp();
    }

    @After
    public void tearDown() throws Exception {
        Host.tearDown();
    }

    @Test
    public void connectStoresLineAsksPermissionAndStartsTheService() throws Exception {
        Host.stored("{\"cy_3\":0}");
        Intent permission = new Intent("android.net.VpnService.prepare");
        ShadowVpnService.setPrepareResult(permission);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.res_fvdfqlcvk).performClick();
        Host.runUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        SysConfig config = DbUtils.getConfig();
        assertEquals("US-Line 1", config.getLineName());
        assertEquals("1080", config.getSocks5());
        assertEquals("libra", config.getUsername());
        assertEquals("libra-exit", config.getPassword());
        assertEquals("127.0.0.1", config.getProxyAddress());
        assertEquals(7200000, config.getExpireTime() - System.currentTimeMillis(), 5000);
        assertEquals(permission, shadowOf(activity).getNextStartedActivityForResult().intent);

        ShadowVpnService.setPrepareResult(null);
        shadowOf(activity).receiveResult(permission, Activity.RESULT_OK, null);
        Host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof ConnectedSuccessfullyDialog);
        assertTrue(Host.service.isRunning());
        ShadowDialog.getLatestDialog().findViewById(R.id.got_it).performClick();
        Host.idleFor(500);
        assertTrue(ShadowDialog.getLatestDialog() instanceof GetHourTipDialog);
    }
}
