/*
 * Shows the about screen with a banner ad and a control that opens WebViewActivity, and writes the
 * installed version name into a string resource.
 */
package com.melnovio.libra.hexde;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.melnovio.libra.R;

public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.res_gtxvjrz);
        loadBannerAd();
        findViewById(R.id.res_pvhzq).setOnClickListener(view -> startActivity(new Intent(context, WebViewActivity.class)));
        try {

            // The lookup reads this app's own package with flags 0; if it throws, the stack trace
            // is printed and the text keeps its value from the layout.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),0);
            ((TextView)findViewById(R.id.res_rpcqb)).setText(getString(R.string.res_avtnge,packageInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }
}
