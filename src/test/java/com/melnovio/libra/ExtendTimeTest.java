/*
 * Drives the screens that lengthen a session and checks what each path writes to the stored
 * config. setUp stores a config with cy_2, cy_5, cy_6 and cy_9 on, pop and reward id lists, and an
 * expiry ahead of now, and then builds MainActivity. Each test clicks through the dialogs, idling
 * the looper by Host.AD_LOAD wherever an ad must load before the next dialog appears. Expected
 * expiries are the starting expiry plus whole hours, so each extension is added to the stored
 * expiry rather than to the current time.
 */
package com.melnovio.libra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.melnovio.libra.gox.Get1HourEndDialog;
import com.melnovio.libra.gox.Get2HourEndDialog;
import com.melnovio.libra.gox.GetHourEndDialog;
import com.melnovio.libra.gox.GetHourTipDialog;
import com.melnovio.libra.gox.LoadingDialog;
import com.melnovio.libra.gox.RemindAddHourDialog;
import com.melnovio.libra.hexde.MainActivity;
import com.melnovio.libra.hrmo.SysConfig;
import com.melnovio.libra.ptqotd.DbUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * More time for the session: an hour, or two through the rewarded ad.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtendTimeTest {
    @Rule
    public final Host host = new Host();

    /**
     * Rebuilt before each test, after that test's config has been stored.
     */
    MainActivity activity;
    /**
     * The expireTime stored in setUp; every expected expiry is this plus whole hours in
     * milliseconds.
     */
    long expiry;

    @Before
    public void setUp() throws Exception {
        // As the launcher stores the remote config, with no cooldown.
        SysConfig config = DbUtils.getConfig();
        config.setAd_mode(2);
        config.setAd_mode2(1);
        config.setCy_2(1);
        config.setCy_5(1);
        config.setCy_6(1);
        config.setCy_9(1);
        config.setAdmob_pops("[\"p0\",\"p1\",\"p2\",\"p3\",\"p4\",\"p5\",\"p6\",\"p7\",\"p8\"]");
        config.setAdmob_rewards("[\"r0\",\"r1\"]");
        // 5,000,000 ms is about 83 minutes, so the session is still running when the dialogs add
        // time to it.
        expiry = System.currentTimeMillis() + 5000000;
        config.setExpireTime(expiry);
        DbUtils.updateSystemConfig(config);
        // Built only once the config is in storage, so the activity starts with these settings.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void hourButtonAddsAnHourAndCountsTheAd() throws Exception {
        // The hour button; its end dialog is expected only after the ad has had its load time.
        activity.findViewById(R.id.res_vnnkyyi).performClick();
        Host.idleFor(Host.AD_LOAD);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GetHourEndDialog);
        assertEquals(activity.getString(R.string.res_yrfxslv), ((TextView) dialog.findViewById(R.id.res_uugorny)).getText().toString());
        dialog.findViewById(R.id.res_vjgczzeyi).performClick();
        // Read straight after the click, with no idling, so the hour (3,600,000 ms) and the show
        // count are written during the click itself.
        SysConfig config = DbUtils.getConfig();
        assertEquals(expiry + 3600000, config.getExpireTime());
        assertEquals(1, config.getShowCount());
    }

    @Test
    public void hourTipLeadsToTheRemindDialogWhichAddsAnHour() throws Exception {
        new GetHourTipDialog(activity).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.res_tavx).performClick();
        // AD_LOAD + 500 gives 3,500 ms of clock before the remind dialog is expected.
        Host.idleFor(Host.AD_LOAD + 500);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RemindAddHourDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.got_it).performClick();
        Host.idleFor(Host.AD_LOAD);
        assertEquals(expiry + 3600000, DbUtils.getConfig().getExpireTime());
    }

    @Test
    public void hourTipWithoutRewardAddsTwoHoursThenTheOneHourDialogAnother() throws Exception {
        new GetHourTipDialog(activity).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.res_wjtaldcix).performClick();
        // Checked with no idling: this button adds two hours (7,200,000 ms) at once and then opens
        // the two-hour end dialog.
        assertEquals(expiry + 7200000, DbUtils.getConfig().getExpireTime());
        assertTrue(ShadowDialog.getLatestDialog() instanceof Get2HourEndDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.res_vjgczzeyi).performClick();
        Host.idleFor(Host.AD_LOAD);
        assertTrue(ShadowDialog.getLatestDialog() instanceof Get1HourEndDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.got_it).performClick();
        // Two hours and then one more: expiry + 10,800,000 ms.
        assertEquals(expiry + 3 * 3600000, DbUtils.getConfig().getExpireTime());
    }

    @Test
    public void twoHourDialogLeavesNoLoadingWhenItsPopIsOffOrFails() throws Exception {
        SysConfig config = DbUtils.getConfig();
        // First round with cy_5 at 0: pressing the two-hour dialog's button must leave no
        // LoadingDialog on screen.
        config.setCy_5(0);
        DbUtils.updateSystemConfig(config);
        new GetHourTipDialog(activity).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.res_wjtaldcix).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.res_vjgczzeyi).performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof LoadingDialog && ShadowDialog.getLatestDialog().isShowing());

        // AdMob alone, with no pop for slot 4.
        config.setCy_5(1);
        // The same config object is reused, so cy_5 is 1 again and only adGroup and the pop list
        // differ; the list has five entries, and the one at index 4 is empty.
        config.setAdGroup(2);
        config.setAdmob_pops("[\"p0\",\"p1\",\"p2\",\"p3\",\"\"]");
        DbUtils.updateSystemConfig(config);
        new GetHourTipDialog(activity).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.res_wjtaldcix).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.res_vjgczzeyi).performClick();
        Host.idleFor(Host.AD_LOAD);
        // A LoadingDialog was the last one shown, but after the load time it must be closed.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rewardedAdAddsTwoHours() throws Exception {
        // The rewarded button, checked through its two-hour end dialog.
        activity.findViewById(R.id.res_kgbsysupg).performClick();
        Host.idleFor(Host.AD_LOAD);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof Get2HourEndDialog);
        dialog.findViewById(R.id.res_vjgczzeyi).performClick();
        SysConfig config = DbUtils.getConfig();
        assertEquals(expiry + 7200000, config.getExpireTime());
        // One reward counted for the one rewarded ad.
        assertEquals(1, config.getRewardCount());
    }
}
