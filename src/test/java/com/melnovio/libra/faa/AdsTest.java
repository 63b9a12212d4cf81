/*
 * Checks which ad network fills a Banner, Pop or Rewarded for a given ad group, with HelpActivity
 * as the host activity. Each test writes the group and AdMob unit lists into SysConfig, starts a
 * load, lets Host run for AD_LOAD or until a condition holds, and then inspects which network's
 * object was set. loadPop and loadRewarded assert that their listener was called, so a null result
 * means the listener was told there was no ad.
 */
package com.melnovio.libra.faa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melnovio.libra.Host;
import com.melnovio.libra.hexde.HelpActivity;
import com.melnovio.libra.hrmo.SysConfig;
import com.melnovio.libra.ptqotd.DbUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Banner, Pop and Rewarded: AdMob first, then the network that the ad group falls back to.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Rule
    public final Host host = new Host();

    Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
    }

    @Test
    public void bannerTriesAdMobThenFacebookForGroupOne() throws Exception {
        ads(1, "[\"b0\"]");
        Banner banner = new Banner(activity);
        banner.load(0);
        Host.runUntil(() -> banner.loaded);
        assertTrue(banner.getChildAt(0) instanceof com.google.android.gms.ads.AdView);

        ads(1, "[]");
        Banner fallback = new Banner(activity);
        fallback.load(0);
        Host.runUntil(() -> fallback.loaded);
        assertTrue(fallback.getChildAt(0) instanceof com.facebook.ads.AdView);

        // Group 2 with an empty list is expected never to load, yet the banner's first child is
        // still an AdMob view.
        ads(2, "[]");
        Banner none = new Banner(activity);
        none.load(0);
        Host.idleFor(Host.AD_LOAD);
        assertFalse(none.loaded);
        assertTrue(none.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
    }

    @Test
    public void popTriesAdMobThenFacebookForGroupOneAndElseGivesNull() throws Exception {
        ads(1, "[\"p0\"]");
        Pop adMob = loadPop(false);
        assertNotNull(adMob.adMobInterstitial);
        assertNull(adMob.facebookInterstitial);

        ads(1, "[]");
        Pop facebook = loadPop(false);
        assertNotNull(facebook.facebookInterstitial);
        assertNull(facebook.adMobInterstitial);

        ads(2, "[]");
        // In group 2 with no AdMob units the listener is still called, with null.
        assertNull(loadPop(false));
    }

    @Test
    public void countedPopWaitsForTheIntervalAfterEachShow() throws Exception {
        ads(1, "[\"p0\"]");
        SysConfig config = DbUtils.getConfig();
        config.setIntervalSeconds(600);
        DbUtils.updateSystemConfig(config);
        Pop pop = loadPop(true);
        pop.show();
        assertEquals(1, DbUtils.getConfig().getShowCount());
        // Right after a show, a counted pop is expected to yield null within the 600 s interval.
        assertNull(loadPop(true));

        config = DbUtils.getConfig();
        // A start time 601 s back is 1 s past the 600 s interval, so a counted pop is offered
        // again.
        config.setStartTime(System.currentTimeMillis() - 601000);
        DbUtils.updateSystemConfig(config);
        assertNotNull(loadPop(true));
    }

    @Test
    public void rewardedTriesAdMobThenFacebookAndBothReward() throws Exception {
        SysConfig config = DbUtils.getConfig();
        config.setAdmob_rewards("[\"r0\"]");
        DbUtils.updateSystemConfig(config);
        Rewarded adMob = loadRewarded();
        assertNotNull(adMob.adMobRewarded);
        assertTrue(rewards(adMob));

        config.setAdmob_rewards("[]");
        DbUtils.updateSystemConfig(config);
        Rewarded facebook = loadRewarded();
        assertNotNull(facebook.facebookRewarded);
        assertNull(facebook.adMobRewarded);
        assertTrue(rewards(facebook));

        // config still holds the empty reward list from above, so group 2 is expected to have no
        // ad at all.
        config.setAdGroup(2);
        DbUtils.updateSystemConfig(config);
        assertNull(loadRewarded());
    }

    /**
     * One JSON list feeds both banners and pops, so a single call sets up either kind of test.
     */
    static void ads(int group, String pops) {
        SysConfig config = DbUtils.getConfig();
        config.setAdGroup(group);
        config.setAdmob_banners(pops);
        config.setAdmob_pops(pops);
        DbUtils.updateSystemConfig(config);
    }

    Pop loadPop(boolean counted) throws Exception {
        // One-element arrays let the anonymous listener hand back its result; told separates a
        // listener called with null from one never called.
        Pop[] result = new Pop[1];
        boolean[] told = new boolean[1];
        new Pop(activity, false, counted, new AdListener() {
            @Override
            public void loaded(Pop pop) {
                result[0] = pop;
                told[0] = true;
            }
        }).load(0);
        Host.idleFor(Host.AD_LOAD);
        assertTrue(told[0]);
        return result[0];
    }

    /**
     * Set by loadRewarded's onRewarded and cleared by rewards before each show.
     */
    boolean earned;

    Rewarded loadRewarded() throws Exception {
        Rewarded[] result = new Rewarded[1];
        boolean[] told = new boolean[1];
        new Rewarded(activity, false, new AdListener() {
            @Override
            public void onRewardedLoaded(Rewarded rewarded) {
                result[0] = rewarded;
                told[0] = true;
            }

            @Override
            public void onRewarded(Rewarded rewarded, boolean isRewarded) {
                earned = isRewarded;
            }
        }).load(0);
        Host.idleFor(Host.AD_LOAD);
        assertTrue(told[0]);
        return result[0];
    }

    boolean rewards(Rewarded rewarded) throws Exception {
        earned = false;
        rewarded.show();
        // The condition is true from the start; earned is read right after this call returns.
        Host.runUntil(() -> true);
        return earned;
    }
}
