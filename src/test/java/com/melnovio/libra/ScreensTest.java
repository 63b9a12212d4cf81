/*
 * Walks through the menu screens, the pages they open, and the feedback, rating and ad-log posts.
 * Row clicks are checked through assertOpens and assertShares, which read the next intent the
 * activity started. Posts are checked by reading the backend's log for the endpoint, which fresh
 * deletes first so only this test's requests count. Empty feedback and zero stars must send
 * nothing and keep the screen open, and ad logs must reach the server only once isLogs is on.
 */
package com.melnovio.libra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.melnovio.libra.hexde.AboutActivity;
import com.melnovio.libra.hexde.AppFilterAct;
import com.melnovio.libra.hexde.FeedbackActivity;
import com.melnovio.libra.hexde.HelpActivity;
import com.melnovio.libra.hexde.MainActivity;
import com.melnovio.libra.hexde.RateActivity;
import com.melnovio.libra.hexde.ServerListAct;
import com.melnovio.libra.hexde.SessionReportAct;
import com.melnovio.libra.hexde.SettingsAct;
import com.melnovio.libra.hexde.WebActivity;
import com.melnovio.libra.hexde.WebViewActivity;
import com.melnovio.libra.hrmo.SysConfig;
import com.melnovio.libra.ptqotd.DbUtils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;

import backend.Backend;

/**
 * The menus and the pages they open, feedback, rating and the ad logs.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Rule
    public final Host host = new Host();

    @Test
    public void drawerAndSettingsRowsOpenTheirScreens() throws Exception {
        // Made visible so that its window has a decor view to draw.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.menus).performClick();
        // The host draws frames, which moves the drawer along.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms each, about a second of clock, with a draw after each, let the
        // drawer's animation finish.
        for (int frame = 0; frame < 60; frame++) {
            Host.idleFor(16);
            main.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawerLayout)).isOpen());
        // Each click is checked against the next started activity, one row at a time.
        assertOpens(main, R.id.res_oqtrr, SettingsAct.class);
        assertOpens(main, R.id.res_xftdnqu, HelpActivity.class);
        assertOpens(main, R.id.res_qsgl, AboutActivity.class);
        assertOpens(main, R.id.res_dupyp, WebViewActivity.class);
        assertOpens(main, R.id.res_omjhn, FeedbackActivity.class);
        assertOpens(main, R.id.res_jteuhlc, ServerListAct.class);
        assertShares(main);

        SettingsAct settings = Robolectric.buildActivity(SettingsAct.class).setup().get();
        assertOpens(settings, R.id.res_nkjcz, AppFilterAct.class);
        assertOpens(settings, R.id.res_wkbnpcuks, AboutActivity.class);
        assertOpens(settings, R.id.res_xftdnqu, HelpActivity.class);
        assertOpens(settings, R.id.res_omjhn, FeedbackActivity.class);
        assertOpens(settings, R.id.res_dupyp, WebViewActivity.class);
        // The same row id opens AboutActivity from the drawer but WebActivity from settings.
        assertOpens(settings, R.id.res_qsgl, WebActivity.class);
        assertShares(settings);
        settings.findViewById(R.id.btn_back).performClick();
        // The back button finishes settings.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndThePagesOpen() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0.15", ((TextView) about.findViewById(R.id.res_rpcqb)).getText().toString());
        assertOpens(about, R.id.res_pvhzq, WebViewActivity.class);
        // Built only to check that the help screen sets up without failing.
        Robolectric.buildActivity(HelpActivity.class).setup();

        WebActivity terms = Robolectric.buildActivity(WebActivity.class).setup().get();
        // The two web screens each load a page address of their own.
        assertEquals("http://www.vpn-service.example/page.html", shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());
        WebViewActivity privacy = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertEquals("http://www.service.example/page.html", shadowOf((WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void feedbackIsPostedAndEmptyTextSendsNothing() throws Exception {
        // Deleted first, so the log holds only this test's post.
        Path log = fresh("submit");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.findViewById(R.id.res_emec).performClick();
        // With no text, the submit click leaves the screen open.
        assertFalse(feedback.isFinishing());
        ((EditText) feedback.findViewById(R.id.res_icdsgjd)).setText("Fast line");
        feedback.findViewById(R.id.res_emec).performClick();
        // The log is read only after the screen has finished; its content field must hold the
        // typed text.
        Host.runUntil(feedback::isFinishing);
        assertEquals("Fast line", new JSONObject(Files.readString(log)).getString("content"));
    }

    @Test
    public void ratingIsPostedAndZeroStarsSendNothing() throws Exception {
        Path log = fresh("rate");
        RateActivity rate = Robolectric.buildActivity(RateActivity.class).setup().get();
        rate.findViewById(R.id.btn_submit).performClick();
        // With zero stars, the submit click leaves the screen open.
        assertFalse(rate.isFinishing());
        ((RatingBar) rate.findViewById(R.id.rating_bar)).setRating(4);
        rate.findViewById(R.id.btn_submit).performClick();
        Host.runUntil(rate::isFinishing);
        // The four stars set on the bar arrive as the stars field.
        assertEquals(4, new JSONObject(Files.readString(log)).getInt("stars"));
    }

    @Test
    public void adLogsReachTheServerOnlyWhenLogsAreOn() throws Exception {
        Path log = fresh("api");
        SysConfig config = DbUtils.getConfig();
        config.setBanner_2(1);
        config.setAdmob_banners("[\"b0\",\"b1\"]");
        DbUtils.updateSystemConfig(config);
        // First report screen, with isLogs still off; it must post no ad log.
        Robolectric.buildActivity(SessionReportAct.class).setup();
        config.setIsLogs(1);
        DbUtils.updateSystemConfig(config);
        Robolectric.buildActivity(SessionReportAct.class).setup();
        Host.runUntil(() -> Files.exists(log));
        JSONObject entry = new JSONObject(Files.readString(log));
        assertEquals("adlogs", entry.getString("act"));
        assertEquals(config.getUid(), entry.getString("userid"));
        // name and adid as the app sends them; adid b1 is index 1 of the banner list.
        assertEquals("bannner_2", entry.getString("name"));
        assertEquals("b1", entry.getString("adid"));
        assertEquals(2, entry.getInt("action"));
        // One line only: the screen built with logs off posted nothing.
        assertEquals(1, Files.readAllLines(log).size());
    }

    static Path fresh(String endpoint) throws Exception {
        // Backend.logFile gives the file where the backend records posts to the named endpoint.
        Path log = Backend.logFile(endpoint);
        Files.deleteIfExists(log);
        return log;
    }

    static void assertOpens(Activity activity, int row, Class<? extends Activity> screen) {
        activity.findViewById(row).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so the next call starts
        // from the following click.
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    static void assertShares(Activity activity) {
        activity.findViewById(R.id.res_kqixclvc).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share intent is wrapped inside a chooser as its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the store page for the app's package name.
        assertEquals("https://play.google.com/store/apps/details?id=com.melnovio.libra", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
