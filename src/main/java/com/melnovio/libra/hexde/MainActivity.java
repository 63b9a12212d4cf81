/*
 * The main connection screen. It fetches a proxy profile, saves it into SysConfig and starts the
 * VPN, then handles connect and disconnect callbacks by redrawing the UI and showing ads.
 * countdownTask runs on the shared handler and redraws the remaining session time once a second.
 * It also enables or disables the hour and rewarded buttons from cooldowns stored in SysConfig.
 * The static bannerPending flag links loadData to vpnConnected, so the banner and connect ads
 * follow only a connection that loadData started. Binding in onResume is paired with unbinding in
 * onPause.
 */
package com.melnovio.libra.hexde;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.melnovio.libra.R;
import com.melnovio.libra.cusqa.IpLoadListener;
import com.melnovio.libra.faa.AdListener;
import com.melnovio.libra.faa.Banner;
import com.melnovio.libra.faa.Pop;
import com.melnovio.libra.faa.Rewarded;
import com.melnovio.libra.gox.ConnectedSuccessfullyDialog;
import com.melnovio.libra.gox.Get2HourEndDialog;
import com.melnovio.libra.gox.GetHourEndDialog;
import com.melnovio.libra.gox.LoadFailedDialog;
import com.melnovio.libra.hrmo.SysConfig;
import com.melnovio.libra.hrmo.VPNProfile;
import com.melnovio.libra.ptqotd.AppUtils;
import com.melnovio.libra.ptqotd.DbUtils;
import com.melnovio.libra.ptqotd.VPNUtils;

public class MainActivity extends BaseActivity {

    TextView locationText;
    TextView timerText;
    DrawerLayout drawer;
    TextView secondCountText;
    TextView hourCountText;
    /**
     * Set in onCreate when a line name is already stored; loadData does not update it.
     */
    boolean hasLocation;
    /**
     * Static, so every MainActivity instance shares it. loadData sets it just before startVpn, and
     * vpnConnected clears it after handling the ads.
     */
    public static boolean bannerPending=false;
    Banner bannerAd;
    // Ticks once a second while connected: remaining session time and button cooldowns
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            try {
                SysConfig sysConfig = DbUtils.getConfig();
                long time = System.currentTimeMillis();
                long remaining = sysConfig.getExpireTime() - time;
                // When the expire time has passed but the service is still up, the VPN is stopped
                // and the report screen opens one second later.
                if (remaining <= 0 && isServiceRunning()) {
                    stopVpnService();
                    handler.postDelayed(() -> {
                        startActivity(new Intent(context, SessionReportAct.class));
                    }, 1000);
                }
                if (remaining < 0) remaining = 0;
                remaining /= 1000;
                // For example, 3725 s left gives hour 1, second 5, and minute (3720 % 3600) / 60 =
                // 2, shown as 01:02:05. Hours are not wrapped, so 100 hours shows as 100.
                int hour = (int) (remaining / 3600);
                int second = (int) (remaining % 60);
                int minute = (int) ((remaining - second) % 3600) / 60;
                String hourStr = hour < 10 ? "0" + hour : String.valueOf(hour);
                String minStr = minute < 10 ? "0" + minute : String.valueOf(minute);
                String secondStr = second < 10 ? "0" + second : String.valueOf(second);
                timerText.setText(hourStr + ":" + minStr + ":" + secondStr);
                // The loop re-posts itself only while the service runs, so it ends on its own
                // after a stop.
                if (isServiceRunning()) handler.postDelayed(this, 1000);
                findViewById(R.id.res_vdnept).setVisibility(isServiceRunning() ? View.VISIBLE : View.GONE);
                findViewById(R.id.res_emstb).setVisibility(isServiceRunning() ? View.GONE : View.VISIBLE);

                // Cooldown in seconds before the hour button can be used again
                remaining = sysConfig.getIntervalSeconds() - (time - sysConfig.getStartTime()) / 1000;
                // The hour cooldown only applies once getShowCount reaches 3; below that the
                // buttons stay enabled and 0 is shown.
                if (sysConfig.getShowCount()  < 3) remaining = 0;
                findViewById(R.id.res_vnnkyyi).setEnabled(remaining <= 0);
                findViewById(R.id.res_daqr).setEnabled(remaining <= 0);
                hourCountText.setText(String.valueOf(remaining));
                findViewById(R.id.res_dwxhub).setVisibility(remaining > 0 ? View.VISIBLE : View.GONE);

                // Cooldown in seconds before the rewarded button can be used again
                remaining = sysConfig.getDelaySeconds() - (time - sysConfig.getEndTime()) / 1000;
                // Same rule for the rewarded button, keyed on getRewardCount; loadData resets it to
                // 0 together with getShowCount.
                if (sysConfig.getRewardCount()  < 3) remaining = 0;
                findViewById(R.id.res_kgbsysupg).setEnabled(remaining <= 0);
                findViewById(R.id.res_vozogpa).setEnabled(!(remaining > 0));
                secondCountText.setText(String.valueOf(remaining));
                findViewById(R.id.res_qntv).setVisibility(remaining > 0 ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.res_lswsm);

        bannerAd=findViewById(R.id.res_yytv);
        drawer = findViewById(R.id.drawerLayout);
        locationText = findViewById(R.id.res_xchntjugo);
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
        hourCountText = findViewById(R.id.res_kvpixaauw);
        secondCountText = findViewById(R.id.res_ebmtg);
        SysConfig sysConfig =DbUtils.getConfig();
        // The hour button is shown only when getTipVisible is 1.
        findViewById(R.id.res_vnnkyyi).setVisibility(sysConfig.getTipVisible()==1?View.VISIBLE:View.GONE);
        if (!TextUtils.isEmpty(sysConfig.getLineName())) hasLocation = true;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unbindVpnService in onPause, so each visible period gets one bind and one
        // unbind.
        bindVpnService();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SysConfig sysConfig = DbUtils.getConfig();
        // Coming back to this screen while connected shows a pop ad only when ad_mode is 2 and
        // cy_1 is 1. The loading indicator is closed in the ad's loaded callback.
        if(sysConfig.getAd_mode() == 2 && isServiceRunning()) {
            if(sysConfig.getCy_1()  == 1) {
                showLoading();
                loadPopAD();
            }
        }
    }

    private void loadPopAD() {
        new Pop(this,new AdListener() {
            @Override
            public void loaded(Pop pop) {
                closeLoading();
                // A null pop sends no report; otherwise the report goes out only when isLogs is 1.
                if (pop != null) {
                    try {
                        SysConfig sysConfig = DbUtils.getConfig();
                        if (sysConfig.getIsLogs() == 1) {
                            // Passes index 0 on the list parsed from getAdmob_pops, the same index
                            // given to load below.
                            VPNUtils.SubmitAdData(context, "chaping_1", AppUtils.indexList(AppUtils.jsonArray2List(sysConfig.getAdmob_pops()), 0), 2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).load(0);
    }

    @Override
    void onConnect() {
        initUI();
    }

    @Override
    void onDisConnect() {
        initUI();
    }

    @Override
    void vpnConnected() {
        initUI();
        // When bannerPending is false, only the spinner is closed and no banner or connect pop is
        // shown.
        if(!bannerPending) {
            closeLoading();
            return;
        }
        SysConfig sysConfig=DbUtils.getConfig();
        // banner_1 equal to 1 loads the banner with index 0, the same index used in its report on
        // the banner list.
        if (bannerAd != null && sysConfig.getBanner_1() == 1) {
            bannerAd.load(0);
            if (sysConfig.getIsLogs() == 1) {
                try {
                    VPNUtils.SubmitAdData(context, "bannner_1", AppUtils.indexList(AppUtils.jsonArray2List(sysConfig.getAdmob_banners()), 0), 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Cleared before the pop step, so a later vpnConnected does not load the banner or pop
        // again.
        bannerPending=false;
        // With cy_3 equal to 1, the success dialog waits for pop index 2 and opens only if a pop
        // comes back. Otherwise it opens at once with no ad.
        if (sysConfig.getCy_3()  == 1) {
            new Pop(this, false,new AdListener() {
                @Override
                public void loaded(Pop pop) {
                    closeLoading();
                    // This report comes before the null check, so it is sent whenever isLogs is 1.
                    try { if (sysConfig.getIsLogs() == 1) VPNUtils.SubmitAdData(context, "chaping_3", AppUtils.indexList(AppUtils.jsonArray2List(sysConfig.getAdmob_pops()), 2), 1); } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (pop != null) {
                        new ConnectedSuccessfullyDialog(context, pop).show();
                    }
                }
            }).load(2);
        }else {
            closeLoading();
            new ConnectedSuccessfullyDialog(context,null).show();
        }
    }

    /**
     * Runs for connect, disconnect and connected events. It shows the stored line name, switches
     * between the two status views and restarts countdownTask.
     */
    private final void initUI() {
        try {
            SysConfig sysConfig = DbUtils.getConfig();
            // An empty line name leaves the previous text in place.
            if (!TextUtils.isEmpty(sysConfig.getLineName())) {
                locationText.setText(sysConfig.getLineName());
            }
            findViewById(R.id.res_vdnept).setVisibility(isServiceRunning() ? View.VISIBLE : View.GONE);
            findViewById(R.id.res_emstb).setVisibility(isServiceRunning() ? View.GONE : View.VISIBLE);
            // Starts the countdown, or starts it over; it re-posts itself every second while the
            // service runs.
            handler.removeCallbacks(countdownTask);
            if (isServiceRunning()) handler.post(countdownTask);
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
     * Counts loadData attempts; each caller resets it to 0 before the first call.
     */
    int retryCount=0;



    /**
     * Requests a US profile for the stored uid. On success it saves the profile, resets both
     * counters, sets the session to end two hours from now and calls startVpn. A null result is
     * retried once: the click sets retryCount to 0, the first call makes it 1, the retry makes it
     * 2, and a second null opens LoadFailedDialog.
     */
    private final void loadData(boolean showLoading) {
        retryCount++;
        if (showLoading) showLoading();
        try {
            SysConfig sysConfig=DbUtils.getConfig();
            String uid=sysConfig.getUid();
            VPNUtils.loadIPDatas(context, "US",uid, new IpLoadListener() {
                @Override
                public void onResult(VPNProfile vpnProfile) {
                    if (vpnProfile == null) {
                        handler.post(() -> {
                            // The retry passes false, so showLoading is not called again and the
                            // spinner from the first call stays up.
                            if (retryCount < 2) loadData(false);
                            else {
                                closeLoading();
                                new LoadFailedDialog(context).show();
                            }
                        });

                    } else {
                        SysConfig config = DbUtils.getConfig();


                        config.setLineName(vpnProfile.getCountry_code()+"-Line 1");
                        config.setSocks5(vpnProfile.getSocks5());
                        config.setUsername(vpnProfile.getUsername());
                        config.setPassword(vpnProfile.getPassword());
                        config.setProxyAddress(vpnProfile.getProxy_address());
                        // Resetting both counters puts them below the threshold of 3 in
                        // countdownTask, so both buttons start enabled in the new session.
                        config.setShowCount(0);
                        config.setRewardCount(0);
                        // 7200000 ms is two hours; countdownTask counts down to this time and
                        // stops the VPN when it passes.
                        config.setExpireTime(System.currentTimeMillis()+7200000);
                        DbUtils.updateSystemConfig(config);
                        Log.i("TAG1", "onResult1: "+ DbUtils.getConfig().getLineName()+">>>"+config.getSocks5()+">>>"+config.getUsername()+">>>"+config.getProxyAddress());
                        // Set before startVpn so the vpnConnected that follows shows the banner
                        // and connect ads.
                        bannerPending=true;
                        startVpn();
                    }
                }
            });
        } catch (Exception e) {
            // An exception thrown on this thread before or during the request shows
            // LoadFailedDialog at once, with no retry.
            e.printStackTrace();
            handler.post(()->{
                closeLoading();
                new LoadFailedDialog(context).show();
            });

        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.menus:
                drawer.open();
                break;
            case R.id.res_xftdnqu:
                drawer.closeDrawers();
                startActivity(new Intent(context, HelpActivity.class));
                break;
            case R.id.res_oqtrr:
                drawer.closeDrawers();
                startActivity(new Intent(context, SettingsAct.class));
                break;
            case R.id.res_dupyp:
                try {
                    startActivity(new Intent(context, WebViewActivity.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.res_omjhn:
                drawer.closeDrawers();
                startActivity(new Intent(context, FeedbackActivity.class));
                break;
            case R.id.res_qsgl:
                drawer.closeDrawers();
                startActivity(new Intent(context, AboutActivity.class));
                break;
            case R.id.res_kqixclvc:
                drawer.closeDrawers();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="+getPackageName());
                intent.setType("text/plain");
                context.startActivity(Intent.createChooser(intent, "SHARE"));
                break;
           
            case R.id.res_fvdfqlcvk:
                // Resetting retryCount gives this attempt its full two tries.
                retryCount = 0;
                loadData(true);
                break;
            case R.id.res_pvxm:
                showLoading();
                // The fresh profile is fetched one second after the stop request, without a second
                // spinner. The spinner shown above is closed by the connect or failure path.
                stopVpnService();
                handler.postDelayed(() -> {
                    retryCount = 0;
                    loadData(false);
                }, 1000);
                break;
            case R.id.res_xchntjugo:
            case R.id.res_jteuhlc:
                startActivity(new Intent(context, ServerListAct.class));
                break;
            case R.id.res_adwvk:
                // The report screen opens one second after the stop request, the same delay the
                // countdown uses when time runs out.
                stopVpnService();
                handler.postDelayed(() -> {
                    startActivity(new Intent(context, SessionReportAct.class));
                }, 1000);
                break;
            case R.id.res_vnnkyyi:
                showLoading();
                SysConfig sysConfig = DbUtils.getConfig();
                // With cy_2 equal to 1, GetHourEndDialog opens only if pop index 1 loads;
                // otherwise it opens right away with no ad.
                if (sysConfig.getCy_2() == 1) {
                    new Pop(this, false, true, new AdListener() {
                        @Override
                        public void loaded(Pop pop) {
                            closeLoading();
                            if (pop != null) {
                                try {
                                    if (sysConfig.getIsLogs() == 1) {
                                        VPNUtils.SubmitAdData(context, "chaping_2", AppUtils.indexList(AppUtils.jsonArray2List(sysConfig.getAdmob_pops()), 1), 1);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                new GetHourEndDialog(context, pop, getString(R.string.res_yrfxslv)).show();
                            }
                        }
                    }).load(1);
                } else {
                    new GetHourEndDialog(context, null, getString(R.string.res_yrfxslv)).show();
                }
                break;
            case R.id.res_kgbsysupg:
                showLoading();
                // Get2HourEndDialog opens when the rewarded ad loads. Only a completed reward adds
                // 2 * 3600000 ms (two hours) to the stored expire time, which countdownTask picks
                // up on its next tick.
                new Rewarded(this, false, true, new AdListener() {
                    @Override
                    public void onRewardedLoaded(Rewarded rewarded) {
                        closeLoading();
                        if (rewarded != null)
                            new Get2HourEndDialog(context, rewarded, false).show();
                    }

                    @Override
                    public void onRewarded(Rewarded rewarded, boolean isRewarded) {
                        if (isRewarded) {
                            SysConfig sysConfig = DbUtils.getConfig();
                            sysConfig.setExpireTime(sysConfig.getExpireTime() + 2 * 3600000);
                            DbUtils.updateSystemConfig(sysConfig);
                        }
                    }
                }).load(0);
                break;
        }

    }
}
