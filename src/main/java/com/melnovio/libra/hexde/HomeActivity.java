/*
 * Main screen of the VPN client. While visible it stays bound to the VPN service, connects by
 * downloading server profiles and picking one, and runs a once-a-second timer that counts the
 * session down and ends it at expiry. The session length is kept in the shared config as an
 * absolute expiry timestamp. Connecting sets it two hours ahead, and the one-hour and two-hour
 * buttons extend it after an interstitial or rewarded ad. The static pendingConnect flag ties
 * loadAndConnect to vpnConnected, so the post-connect ad runs only for a connection started here.
 * Drawer items and other buttons are dispatched through onClick.
 */
package com.melnovio.libra.hexde;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.melnovio.libra.R;
import com.melnovio.libra.faa.AdListener;
import com.melnovio.libra.faa.Banner;
import com.melnovio.libra.faa.Pop;
import com.melnovio.libra.faa.Rewarded;
import com.melnovio.libra.gox.LoadFailedDialog;
import com.melnovio.libra.gox.Get2HourEndDialog;
import com.melnovio.libra.gox.GetHourEndDialog;
import com.melnovio.libra.gox.GetHourTipDialog;
import com.melnovio.libra.gox.PopTextDialog;
import com.melnovio.libra.hrmo.SysConfig;
import com.melnovio.libra.hrmo.VPNProfile;
import com.melnovio.libra.ptqotd.DbUtils;
import com.melnovio.libra.ptqotd.VPNUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity {

    TextView profileNameText;
    DrawerLayout drawerLayout;
    TextView timerText;
    TextView freeCountdownText;
    TextView rewardCountdownText;

    /**
     * Counts connection attempts within one loadAndConnect chain. Each caller in onClick resets it
     * to 0 before starting a chain.
     */
    int retryCount = 0;
    // Updates the session countdown and the cooldowns of the extra-time buttons every second.
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                SysConfig sysConfig = DbUtils.getConfig();
                long now = System.currentTimeMillis();
                long endTime = sysConfig.getExpireTime();

                // Remaining session time in milliseconds. Once it reaches zero while the service
                // is running, the VPN is stopped and the session report opens one second later.
                long time = endTime - now;
                if (time <= 0 && isServiceRunning()) {
                    stopVpnService();
                    handler.postDelayed(() -> startActivity(new Intent(context, SessionReportAct.class)), 1000);
                }
                // Clamping keeps the display at 00:00:00 instead of going negative. The value is
                // then converted to whole seconds.
                time = time < 0 ? 0 : time;
                time /= 1000;

                // Example: 3725 s gives hour 1, second 5, and minute (3720 % 3600) / 60 = 2, shown
                // as "01:02:05". Hours are not wrapped, so they can reach 02 after a fresh
                // two-hour session.
                int hour = (int) (time / 3600);
                int second = (int) (time % 60);
                int minute = (int) ((time - second) % 3600) / 60;

                String hour_s = hour < 10 ? "0" + hour : String.valueOf(hour);
                String min_s = minute < 10 ? "0" + minute : String.valueOf(minute);
                String second_s = second < 10 ? "0" + second : String.valueOf(second);
                timerText.setText(hour_s + ":" + min_s + ":" + second_s);

                // The timer reschedules itself only while the service runs, so the loop ends on
                // the first tick after a disconnect. refreshVpnState starts it again.
                if (isServiceRunning())
                    handler.postDelayed(this, 1000);

                // Switches between the connected panel and the disconnected panel.
                findViewById(R.id.res_vdnept).setVisibility(isServiceRunning() ? View.VISIBLE : View.GONE);
                findViewById(R.id.res_emstb).setVisibility(isServiceRunning() ? View.GONE : View.VISIBLE);

                // Cooldown of the one-hour button in seconds: getIntervalSeconds minus the seconds since
                // getStartTime. Example: delay 300, started 120 s ago, leaves 180.
                long delayTime = sysConfig.getIntervalSeconds();
                long startTime = sysConfig.getStartTime();

                time = delayTime - (now - startTime) / 1000;
                // While getShowCount is below 3, the cooldown is forced to zero and the one-hour
                // button stays enabled. loadAndConnect resets this count to 0 on each new
                // connection.
                if (sysConfig.getShowCount() < 3) {
                    time = 0;
                }
                findViewById(R.id.res_vnnkyyi).setEnabled(time <= 0);
                findViewById(R.id.res_daqr).setEnabled(time <= 0);
                // The number can go negative once the cooldown has passed, but its container is
                // hidden whenever time is at most zero.
                freeCountdownText.setText(String.valueOf(time));
                findViewById(R.id.res_dwxhub).setVisibility(time > 0 ? View.VISIBLE : View.GONE);

                // Same cooldown for the two-hour button, based on getDelaySeconds and getEndTime
                // and gated on getRewardCount.
                delayTime = sysConfig.getDelaySeconds();
                startTime = sysConfig.getEndTime();

                time = delayTime - (now - startTime) / 1000;
                // Same gate for the two-hour button, driven by getRewardCount. That count is also
                // zeroed by loadAndConnect.
                if (sysConfig.getRewardCount() < 3) {
                    time = 0;
                }
                findViewById(R.id.res_kgbsysupg).setEnabled(time <= 0);
                findViewById(R.id.res_vozogpa).setEnabled(time <= 0);

                rewardCountdownText.setText(String.valueOf(time));
                findViewById(R.id.res_qntv).setVisibility(time > 0? View.VISIBLE: View.GONE);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Reloaded in vpnConnected, but only for a connection this screen started.
     */
    Banner adBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.res_lswsm);

        adBanner = findViewById(R.id.res_yytv);
        drawerLayout = findViewById(R.id.drawerLayout);
        profileNameText = findViewById(R.id.res_xchntjugo);
        timerText = findViewById(R.id.res_rrjzpswrq);

        findViewById(R.id.menus).setOnClickListener(this);
        findViewById(R.id.res_oqtrr).setOnClickListener(this);
        findViewById(R.id.res_dupyp).setOnClickListener(this);
        findViewById(R.id.res_xftdnqu).setOnClickListener(this);
        findViewById(R.id.res_qsgl).setOnClickListener(this);
        findViewById(R.id.res_kqixclvc).setOnClickListener(this);
        findViewById(R.id.res_omjhn).setOnClickListener(this);
        findViewById(R.id.res_jteuhlc).setOnClickListener(this);
        findViewById(R.id.res_adwvk).setOnClickListener(this);
        findViewById(R.id.res_fvdfqlcvk).setOnClickListener(this);
        findViewById(R.id.res_vnnkyyi).setOnClickListener(this);
        findViewById(R.id.res_kgbsysupg).setOnClickListener(this);
        findViewById(R.id.res_xchntjugo).setOnClickListener(this);
        findViewById(R.id.res_pvxm).setOnClickListener(this);
        freeCountdownText = findViewById(R.id.res_kvpixaauw);
        rewardCountdownText = findViewById(R.id.res_ebmtg);

        SysConfig sysConfig = DbUtils.getConfig();
        // The one-hour button is shown only when getTipVisible is 1.
        findViewById(R.id.res_vnnkyyi).setVisibility(sysConfig.getTipVisible() == 1 ? View.VISIBLE : View.GONE);
        // A saved line name means a profile was chosen earlier, so a popup ad is queued for the
        // first service callback.
        if (!TextUtils.isEmpty(sysConfig.getLineName()))
            showPopOnConnect = true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Binding on every resume pairs with the unbind in onPause. onConnect and onDisConnect
        // then refresh the screen.
        bindVpnService();
    }

    @Override
    void onConnect() {
        refreshVpnState();

        // The flag is cleared before loading, so the popup ad is requested at most once per
        // instance and only while the VPN is off.
        if (showPopOnConnect && !isServiceRunning()) {
            showPopOnConnect = false;
            new Pop(this, false, new AdListener() {
                @Override
                public void loaded(Pop pop) {
                    if (pop != null) {
                        new PopTextDialog(context, pop).show();
                    }
                }
            }).load(0);
        }
    }

    @Override
    void onDisConnect() {
        refreshVpnState();
    }

    /**
     * Set in onCreate and consumed by onConnect.
     */
    boolean showPopOnConnect;

    @Override
    void vpnConnected() {
        refreshVpnState();

        // pendingConnect is true only after loadAndConnect has started the VPN. Any other
        // vpnConnected call just closes the loading indicator.
        if (pendingConnect) {
            if (adBanner != null) {
                adBanner.load(0);
            }
            pendingConnect = false;
            SysConfig sysConfig = DbUtils.getConfig();
            // An ad type of 1 selects a rewarded ad, and any other value an interstitial Pop. When
            // getForceReward is 1, the VPN is stopped if the rewarded ad fails to load or ends
            // without a reward.
            if (sysConfig.getAdType() == 1) {
                new Rewarded(this, new AdListener() {
                    @Override
                    public void onRewardedLoaded(Rewarded rewarded) {
                        super.onRewardedLoaded(rewarded);
                        closeLoading();
                        if (rewarded != null) {
                            new GetHourTipDialog(context).show();
                        } else {
                            if (sysConfig.getForceReward() == 1)
                                stopVpnService();
                        }
                    }

                    @Override
                    public void onRewarded(Rewarded rewarded, boolean isRewarded) {
                        super.onRewarded(rewarded, isRewarded);
                        if (sysConfig.getForceReward() == 1) {
                            if (!isRewarded)
                                stopVpnService();
                        }
                    }
                }).load(0);
            } else {
                new Pop(this, new AdListener() {
                    @Override
                    public void loaded(Pop pop) {
                        closeLoading();
                        if (pop != null) {
                            new GetHourTipDialog(context).show();
                        }
                    }
                }).load(0);
            }
        } else {
            closeLoading();
        }
    }

    private void refreshVpnState() {
        try {
            SysConfig sysConfig = DbUtils.getConfig();
            if (!TextUtils.isEmpty(sysConfig.getLineName())) {
                profileNameText.setText(sysConfig.getLineName());
            }
            findViewById(R.id.res_vdnept).setVisibility(isServiceRunning() ? View.VISIBLE : View.GONE);
            findViewById(R.id.res_emstb).setVisibility(isServiceRunning() ? View.GONE : View.VISIBLE);
            // Removing the callback before posting keeps repeated refreshes from running two timer
            // loops side by side.
            handler.removeCallbacks(timerRunnable);
            if (isServiceRunning())
                handler.post(timerRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        unbindVpnService();
    }

    /**
     * Downloads profiles grouped by country code and picks the saved country, or else the first
     * one available. It stores the first usable profile as the active line with a two-hour
     * session, then starts the VPN. A null profile is retried once; a failed download or an
     * exception shows the failure dialog.
     */
    private void loadAndConnect(boolean showLoading) {
        // Every call counts, including the retry. After a reset, the first call makes the count 1
        // and the retry makes it 2, which stops further retries and shows the failure dialog
        // instead.
        retryCount++;
        if (showLoading) {
            showLoading();
        }
        try {
            VPNUtils.loadVPNDatas(context, map -> {
                if (map == null || map.isEmpty()) {
                    handler.post(() -> {
                        closeLoading();
                        new LoadFailedDialog(context).show();
                    });
                } else {
                    String countryCode = VPNUtils.getCountryCode();
                    List<VPNProfile> profiles = null;
                    if (!TextUtils.isEmpty(countryCode)) {
                        profiles = map.get(countryCode);
                    }
                    // If the country code is empty or not in the map, the code falls back to
                    // whichever key the map's keySet yields first.
                    if (profiles == null) {
                        countryCode = new ArrayList<>(map.keySet()).get(0);
                        profiles = map.get(countryCode);
                    }
                    VPNUtils.selectFirstProfile(profiles, profile -> {
                        if (profile == null) {
                            handler.post(() -> {
                                if (retryCount < 2) {
                                    loadAndConnect(false);
                                } else {
                                    closeLoading();
                                    new LoadFailedDialog(context).show();
                                }
                            });
                        } else {
                            SysConfig sysConfig = DbUtils.getConfig();
                            sysConfig.setLineName(profile.getCountry_code() + "-Line 1");
                            sysConfig.setSocks5(profile.getSocks5());
                            sysConfig.setUsername(profile.getUsername());
                            sysConfig.setPassword(profile.getPassword());
                            sysConfig.setProxyAddress(profile.getProxy_address());
                            sysConfig.setShowCount(0);
                            sysConfig.setRewardCount(0);
                            sysConfig.setExpireTime(System.currentTimeMillis() + 2 * 3600 * 1000);
                            DbUtils.updateSystemConfig(sysConfig);

                            // The flag must be set before startVpn so that vpnConnected sees it.
                            pendingConnect = true;
                            startVpn();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            handler.post(() -> {
                closeLoading();
                new LoadFailedDialog(context).show();
            });
        }

    }

    /**
     * Static, so a single value is shared by every HomeActivity instance and lasts as long as the
     * process.
     */
    public static boolean pendingConnect;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.menus: {
                drawerLayout.open();
                break;
            }
            // Tapping the shown line name and tapping the server-list item both open the server
            // list.
            case R.id.res_xchntjugo:
            case R.id.res_jteuhlc: {
                startActivity(new Intent(context, ServerListAct.class));
                break;
            }
            // Manual disconnect opens the same delayed session report that the timer opens at
            // expiry.
            case R.id.res_adwvk: {
                stopVpnService();
                handler.postDelayed(() -> startActivity(new Intent(context, SessionReportAct.class)), 1000);
                break;
            }
            case R.id.res_fvdfqlcvk: {
                // Clearing the count gives this chain its full two attempts.
                retryCount = 0;
                loadAndConnect(true);
                break;
            }
            case R.id.res_vnnkyyi: {
                showLoading();
                // Once the interstitial loads, one hour (3,600,000 ms) is added to the current
                // expiry, before the dialog is shown.
                new Pop(this, false, true, new AdListener() {
                    @Override
                    public void loaded(Pop pop) {
                        closeLoading();
                        if (pop != null) {
                            SysConfig sysConfig = DbUtils.getConfig();
                            sysConfig.setExpireTime(sysConfig.getExpireTime() + 3600 * 1000);
                            DbUtils.updateSystemConfig(sysConfig);
                            String tip = getString(R.string.res_yrfxslv);
                            new GetHourEndDialog(context, pop, tip).show();
                        }
                    }
                }).load(0);
                break;
            }
            case R.id.res_kgbsysupg: {
                showLoading();
                new Rewarded(this, false, true, new AdListener() {
                    @Override
                    public void onRewardedLoaded(Rewarded rewarded) {
                        closeLoading();
                        if (rewarded != null) {
                            new Get2HourEndDialog(context, rewarded, false).show();
                        }
                    }

                    @Override
                    public void onRewarded(Rewarded rewarded, boolean isRewarded) {
                        if (isRewarded) {
                            SysConfig sysConfig = DbUtils.getConfig();
                            // Two hours are added only when onRewarded reports that the reward was
                            // earned. Merely loading or closing the ad adds nothing.
                            sysConfig.setExpireTime(sysConfig.getExpireTime() + 2 * 3600 * 1000);
                            DbUtils.updateSystemConfig(sysConfig);
                        }
                    }
                }).load(0);
                break;
            }
            case R.id.res_qsgl: {
                drawerLayout.closeDrawers();
                startActivity(new Intent(context, WebActivity.class));
                break;
            }
            case R.id.res_xftdnqu: {
                drawerLayout.closeDrawers();
                startActivity(new Intent(context, HelpActivity.class));
                break;
            }
            case R.id.res_kqixclvc:
                drawerLayout.closeDrawers();
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The shared text is a store listing link built from this app's package name.
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                intent.setType("text/plain");
                context.startActivity(Intent.createChooser(intent, "SHARE"));
                break;
            case R.id.res_omjhn:
                drawerLayout.closeDrawers();
                startActivity(new Intent(context, FeedbackActivity.class));
                break;
            case R.id.res_oqtrr:
                drawerLayout.closeDrawers();
                startActivity(new Intent(context, SettingsAct.class));
                break;
            case R.id.res_dupyp:
                try {
                    startActivity(new Intent(context, WebViewActivity.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.res_pvxm: {
                // The loading indicator is shown here, so loadAndConnect is called with false. The
                // one-second delay lets the stop run before the new chain starts.
                showLoading();
                stopVpnService();
                handler.postDelayed(() -> {
                    retryCount = 0;
                    loadAndConnect(false);
                }, 1000);
                break;
            }

        }
    }
}
