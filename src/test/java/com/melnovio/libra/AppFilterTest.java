/*
 * Tests the app-filter screen against a shadowed package manager and the app's config store. Three
 * packages are installed before each test. The first test checks the list order and how each
 * switch edits the stored comma-separated selection. The second checks that the saved proxy mode
 * reaches the tunnel's allowed and disallowed lists.
 */
package com.melnovio.libra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.RadioButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melnovio.libra.adapter.AppListAdapter;
import com.melnovio.libra.hexde.AppFilterAct;
import com.melnovio.libra.hrmo.AppItem;
import com.melnovio.libra.hrmo.SysConfig;
import com.melnovio.libra.ptqotd.DbUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The TunnelDevice shadows stand in for the tunnel builder and service; their static allowed and
 * disallowed lists are what the second test reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TunnelDevice.ShadowBuilder.class, TunnelDevice.ShadowService.class})
public class AppFilterTest {
    @Rule
    public final Host host = new Host();

    // The selection stored when each test starts; every expected value is written relative to it.
    String selected;

    @Before
    public void setUp() throws Exception {
        install("com.example.notes", "Notes");
        install("com.android.chrome", "Chrome");
        // Not selected, though its name is part of the selected "com.opera.mini.android".
        install("com.opera.mini", "Opera Mini");
        // Read after the installs, before the screen changes anything.
        selected = DbUtils.getConfig().getSelectedApps();
    }

    @Test
    public void appsAreListedSelectedFirstAndTheSwitchAddsAndRemoves() throws Exception {
        AppFilterAct activity = Robolectric.buildActivity(AppFilterAct.class).setup().visible().get();
        Host.runUntil(() -> true);
        RecyclerView recycler = activity.findViewById(R.id.res_pdftgz);
        List<AppItem> items = ((AppListAdapter) recycler.getAdapter()).getItems();
        assertEquals("com.android.chrome", items.get(0).getPackageName());
        assertEquals("Chrome", items.get(0).getTitle().toString());
        // Selected apps come first, and the app's own package counts among them here; the
        // unselected ones follow.
        assertEquals(Arrays.asList("com.android.chrome", "com.melnovio.libra", "com.example.notes", "com.opera.mini"), items.stream().map(AppItem::getPackageName).collect(Collectors.toList()));
        // Opera Mini's row, by the order asserted just above.
        int opera = 3;
        SwitchCompat operaSwitch = recycler.findViewHolderForAdapterPosition(opera).itemView.findViewById(R.id.item_switch);
        assertFalse(operaSwitch.isChecked());

        operaSwitch.performClick();
        // Switching on appends the package at the end, after a comma.
        assertEquals(selected + ",com.opera.mini", DbUtils.getConfig().getSelectedApps());
        Host.runUntil(() -> true);
        // The view holder is looked up again, because the rows may have been rebound after the
        // looper ran. Switching off removes exactly the appended entry.
        recycler.findViewHolderForAdapterPosition(opera).itemView.findViewById(R.id.item_switch).performClick();
        assertEquals(selected, DbUtils.getConfig().getSelectedApps());
        // The first entry goes with the comma after it.
        recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_switch).performClick();
        assertEquals(selected.substring("com.android.chrome,".length()), DbUtils.getConfig().getSelectedApps());
    }

    @Test
    public void proxyModeIsSavedAndDecidesWhichAppsTheTunnelTakes() throws Exception {
        SysConfig config = DbUtils.getConfig();
        // A JSON array holding only Chrome is stored as the app list for the tunnel.
        config.setProxy_pgname("[\"com.android.chrome\"]");
        DbUtils.updateSystemConfig(config);
        AppFilterAct activity = Robolectric.buildActivity(AppFilterAct.class).setup().get();
        // This button stores mode 2, and res_zdkjtw stores mode 1.
        activity.findViewById(R.id.res_cypia).performClick();
        assertEquals(2, DbUtils.getConfig().getProxyMode());
        activity.findViewById(R.id.res_zdkjtw).performClick();
        assertEquals(1, DbUtils.getConfig().getProxyMode());
        // A fresh screen has to show the stored mode, not a default.
        activity = Robolectric.buildActivity(AppFilterAct.class).setup().get();
        assertTrue(((RadioButton) activity.findViewById(R.id.res_zdkjtw)).isChecked());

        // Under mode 1 the tunnel allows only the app itself and then Chrome, and disallows none.
        ConnectTest.startSession();
        assertEquals(Arrays.asList("com.melnovio.libra", "com.android.chrome"), TunnelDevice.allowed);
        assertTrue(TunnelDevice.disallowed.isEmpty());
    }

    // Gives the package a label through nonLocalizedLabel, so the list can show a title without
    // any resources.
    static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
