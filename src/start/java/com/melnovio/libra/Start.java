/*
 * The test builds the app's activities one after another, as each asks for the next. Every pass
 * first idles the main looper, because the app starts activities from queued work. It then takes
 * the next started intent, or sleeps when there is none. The stored config is printed at the end
 * and checked by no assertion.
 */
package com.melnovio.libra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.melnovio.libra.hexde.IndexActivity;
import com.melnovio.libra.hexde.MainActivity;
import com.melnovio.libra.hrmo.SysConfig;
import com.melnovio.libra.ptqotd.DbUtils;
import com.melnovio.libra.vpn.LocalVpnService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;

/**
 * The start: does the host's part under Robolectric. It brings up the backend stand-in, launches
 * the launcher activity, runs the main looper and opens each activity the app starts, until
 * MainActivity shows, and writes a PNG of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Backend.start();
        // The system's part: a bind to the VPN service reaches the service's own binder.
        LocalVpnService service = Robolectric.buildService(LocalVpnService.class).create().get();
        // Without this binder, a bindService to the VPN service component would get nothing back.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), LocalVpnService.class), service.onBind(null));
        Activity activity = Robolectric.buildActivity(IndexActivity.class).setup().visible().get();
        shoot(activity);
        // The one-minute cap turns a stalled flow into an AssertionError instead of a hang.
        long deadline = System.currentTimeMillis() + 60_000;
        while (!(activity instanceof MainActivity)) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("MainActivity did not show");
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // No start yet: sleep, so work on other threads can post one.
            if (next == null) {
                Thread.sleep(50);
                continue;
            }
            // Built from the intent's class name and given the intent itself, so its extras reach
            // the new activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().visible().get();
            // Idles again, so the new screen's posted work runs before its picture is taken.
            shadowOf(Looper.getMainLooper()).idle();
            shoot(activity);
        }
        SysConfig config = DbUtils.getConfig();
        System.out.println("Stored remote config: ad group " + config.getAdGroup() + ", logs " + config.getIsLogs()
                + ", pop ids " + config.getAdmob_pops());
    }

    private static void shoot(Activity activity) throws Exception {
        View view = activity.getWindow().getDecorView();
        // Uses the decor view's size after visible(); a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Named by the simple class name, so a second visit to the same activity overwrites its
        // earlier picture.
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality value has no effect, since PNG is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file);
    }
}
