/*
 * Drives the server list screen under Robolectric. setUp builds the activity, takes its expandable
 * list and hands Host.runUntil the condition that the adapter holds a group. Each test then works
 * through the adapter's group and child views. They check the grouping and labels, and that
 * picking a line saves it to the config, starts the VPN service and closes the screen. They also
 * check that a failed line request ends with the load-failed dialog and no loading dialog showing,
 * and that a line's test button opens the connect status dialog.
 */
package com.melnovio.libra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.melnovio.libra.gox.ConnectStatusDialog;
import com.melnovio.libra.gox.LoadFailedDialog;
import com.melnovio.libra.gox.LoadingDialog;
import com.melnovio.libra.hexde.ServerListAct;
import com.melnovio.libra.hrmo.SysConfig;
import com.melnovio.libra.ptqotd.DbUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TunnelDevice.ShadowBuilder.class, TunnelDevice.ShadowService.class})
public class ServerListTest {
    @Rule
    public final Host host = new Host();

    ServerListAct activity;
    ExpandableListView list;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(ServerListAct.class).setup().get();
        list = activity.findViewById(R.id.server_list);
        // The list fills after the activity is set up, so every test reads the adapter only after
        // the condition that it holds at least one group.
        Host.runUntil(() -> list.getExpandableListAdapter().getGroupCount() > 0);
    }

    @Test
    public void serversAreGroupedByCountryWithTheFirstGroupOpen() {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(4, adapter.getGroupCount());
        assertEquals("US", adapter.getGroup(0));
        assertEquals("GB", adapter.getGroup(3));
        assertEquals(6, adapter.getChildrenCount(0));
        assertTrue(list.isGroupExpanded(0));
        assertFalse(list.isGroupExpanded(1));
        // Passing null as the convertView makes the adapter build fresh views for these label
        // checks.
        View group = adapter.getGroupView(1, false, null, list);
        assertEquals("Japan", ((TextView) group.findViewById(R.id.item_country)).getText().toString());
        assertEquals("(2)", ((TextView) group.findViewById(R.id.item_size)).getText().toString());
        View line = adapter.getChildView(1, 1, false, null, list);
        assertEquals("JP-Line 2", ((TextView) line.findViewById(R.id.item_name)).getText().toString());
    }

    @Test
    public void pickingALineStoresItStartsTheVpnAndClosesTheList() throws Exception {
        list.getExpandableListAdapter().getChildView(2, 1, false, null, list).performClick();
        Host.runUntil(() -> Host.service.isRunning());
        SysConfig config = DbUtils.getConfig();
        assertEquals("DE-Line 1", config.getLineName());
        assertEquals("127.0.0.1", config.getProxyAddress());
        assertEquals("1080", config.getSocks5());
        // The expiry is expected two hours ahead (7200000 ms); the 5000 ms delta absorbs the time
        // between the save and this read.
        assertEquals(7200000, config.getExpireTime() - System.currentTimeMillis(), 5000);
        Host.idleFor(1000);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedLineRequestClosesTheLoadingAndShowsLoadFailed() throws Exception {
        // servers.json is removed only after setUp's list has loaded, so the list is still shown
        // but the click's line request is expected to fail.
        Files.delete(host.data.resolve("servers.json"));
        list.getExpandableListAdapter().getChildView(2, 1, false, null, list).performClick();
        Host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof LoadFailedDialog);
        // Every dialog shown so far is checked, so a loading dialog left open behind the failure
        // dialog fails the test.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof LoadingDialog && dialog.isShowing());
        }
        assertFalse(Host.service.isRunning());
    }

    @Test
    public void testButtonShowsTheLineStatus() throws Exception {
        list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.item_test).performClick();
        Host.idleFor(Host.AD_LOAD);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConnectStatusDialog);
        assertEquals(activity.getString(R.string.res_zbjgigzrp),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.res_nokcxkb)).getText().toString());
    }
}
