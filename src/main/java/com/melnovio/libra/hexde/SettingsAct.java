/*
 * A settings menu: loads a banner ad and wires seven buttons. Each button opens another screen, or
 * a share chooser carrying a store link built from this app's package name. The screen keeps no
 * state; each tap simply starts the matching activity.
 */
package com.melnovio.libra.hexde;

import android.content.Intent;
import android.os.Bundle;

import com.melnovio.libra.R;

public class SettingsAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.res_jctx);
        loadBannerAd();

        findViewById(R.id.res_nkjcz).setOnClickListener(v -> {
            // Opens the app list and proxy-mode screen, whose changes are saved as they are made.
            startActivity(new Intent(context, AppFilterAct.class));
        });
        findViewById(R.id.res_wkbnpcuks).setOnClickListener(v -> {
            startActivity(new Intent(context, AboutActivity.class));
        });
        findViewById(R.id.res_xftdnqu).setOnClickListener(v -> {
            startActivity(new Intent(context, HelpActivity.class));
        });
        findViewById(R.id.res_kqixclvc).setOnClickListener(v -> {
            // The same share intent that HomeActivity builds from its drawer, sent as plain text
            // through a chooser.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
            intent.setType("text/plain");
            context.startActivity(Intent.createChooser(intent, "SHARE"));
        });
        findViewById(R.id.res_omjhn).setOnClickListener(v -> {
            startActivity(new Intent(context, FeedbackActivity.class));
        });
        findViewById(R.id.res_dupyp).setOnClickListener(v -> {
            startActivity(new Intent(context, WebViewActivity.class));
        });
        findViewById(R.id.res_qsgl).setOnClickListener(v -> {
            startActivity(new Intent(context, WebActivity.class));
        });
    }
}
