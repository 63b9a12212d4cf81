/*
 * Acts as a start screen: it posts an empty JSON body to a remote config endpoint, then opens
 * MainActivity. On a response with retCode 0 it copies ad switches, cooldowns and ad unit lists
 * from the data object into the stored SysConfig and saves it. MainActivity and SessionReportAct
 * later read these values back through DbUtils.getConfig. Any response that arrives leads to
 * goToMain, whether or not it is valid, while a network error leaves the user on a dialog. The
 * destroyed flag guards both callbacks, since they can fire after the activity is gone.
 */
package com.melnovio.libra.hexde;

import android.content.Intent;
import android.os.Bundle;

import com.melnovio.libra.IConstant;
import com.melnovio.libra.R;
import com.melnovio.libra.gox.LoadFailedDialog;
import com.melnovio.libra.gox.FinishDialog;
import com.melnovio.libra.hrmo.BaseRsp;
import com.melnovio.libra.hrmo.SysConfig;
import com.melnovio.libra.ptqotd.DbUtils;
import com.melnovio.libra.ptqotd.HttpUtils;

import org.json.JSONObject;

public class IndexActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.res_jdpz);
        fetchConfig();
    }

    /**
     * The destroyed check stops a late response from launching MainActivity after this screen has
     * closed. finish then takes the start screen off the back stack.
     */
    private final void goToMain() {
        if (destroyed) return;
        startActivity(new Intent(context, MainActivity.class));
        finish();
    }
    private final void fetchConfig() {
        try {
            HttpUtils.newPostStringRequest(this, "https://api.vpnservice.example/config.php",
                    new JSONObject(), response -> {
                        try {
                            // The stored config is loaded first, and the setters below replace
                            // only these fields, so values written elsewhere, such as the line
                            // name saved by MainActivity, are kept.
                            SysConfig sysConfig = DbUtils.getConfig();
                            BaseRsp baseRsp = new BaseRsp().parser(response);
                            // A null parse or a non-zero retCode skips the update and leaves the
                            // old config in place, but goToMain still runs below.
                            if (baseRsp != null && baseRsp.getRetCode() == 0) {
                                JSONObject resJson = new JSONObject(baseRsp.getData());

                                // The numbered keys come from INIT_KEY formatted with 1 to 7.
                                // optInt and optLong return 0 for a missing or non-numeric key, so
                                // an absent setting is stored as 0 rather than kept from before.
                                int  adGroup= resJson.optInt(String.format(IConstant.INIT_KEY, 1));
                                int  sleep_seconds = resJson.optInt(String.format(IConstant.INIT_KEY, 2));
                                long hourCooldown  = resJson.optLong(String.format(IConstant.INIT_KEY, 3));
                                long rewardCooldown= resJson.optLong(String.format(IConstant.INIT_KEY, 4));
                                int libra5= resJson.optInt(String.format(IConstant.INIT_KEY, 5));
                                int libra6= resJson.optInt(String.format(IConstant.INIT_KEY, 6));
                                int libra7= resJson.optInt(String.format(IConstant.INIT_KEY, 7));
                                String proxy_pgname = resJson.optString("proxy_pgname");
                                JSONObject admob_ads = resJson.optJSONObject("admob_ads");
                                int ad_mode = resJson.optInt("ad_mode");
                                int ad_mode2 = resJson.optInt("ad_mode2");
                                int isLogs = resJson.optInt("isLogs");

                                // An absent "control_ad_pos" object becomes empty, so each of
                                // these reads as 0 and the other values are still stored.
                                if (resJson.optJSONObject("control_ad_pos") == null) resJson.put("control_ad_pos", new JSONObject());
                                int cy_1 = resJson.optJSONObject("control_ad_pos").optInt("cy_1");
                                int cy_2 = resJson.optJSONObject("control_ad_pos").optInt("cy_2");
                                int cy_3 = resJson.optJSONObject("control_ad_pos").optInt("cy_3");
                                int cy_4 = resJson.optJSONObject("control_ad_pos").optInt("cy_4");
                                int cy_5 = resJson.optJSONObject("control_ad_pos").optInt("cy_5");
                                int cy_6 = resJson.optJSONObject("control_ad_pos").optInt("cy_6");
                                int cy_7 = resJson.optJSONObject("control_ad_pos").optInt("cy_7");
                                int cy_8 = resJson.optJSONObject("control_ad_pos").optInt("cy_8");
                                int cy_9 = resJson.optJSONObject("control_ad_pos").optInt("cy_9");
                                int banner_1 = resJson.optJSONObject("control_ad_pos").optInt("banner_1");
                                int banner_2 = resJson.optJSONObject("control_ad_pos").optInt("banner_2");
                                int banner_3 = resJson.optJSONObject("control_ad_pos").optInt("banner_3");
                                int r_1 = resJson.optJSONObject("control_ad_pos").optInt("r_1");
                                int r_2 = resJson.optJSONObject("control_ad_pos").optInt("r_2");
                                int r_3 = resJson.optJSONObject("control_ad_pos").optInt("r_3");


                                // A missing admob_ads object is swapped for an empty one, so the
                                // three ad unit values below are stored as empty strings instead
                                // of throwing.
                                if (admob_ads == null) admob_ads = new JSONObject();
                                sysConfig.setAdGroup(adGroup);
                                sysConfig.setLibra2(sleep_seconds);
                                // hourCooldown goes into IntervalSeconds and rewardCooldown into
                                // DelaySeconds. MainActivity subtracts elapsed seconds from each
                                // to time its two button cooldowns, so both are in seconds.
                                sysConfig.setIntervalSeconds(hourCooldown);
                                sysConfig.setDelaySeconds(rewardCooldown);
                                // libra5 becomes TipVisible, which MainActivity compares with 1 to
                                // show or hide its hour button.
                                sysConfig.setTipVisible(libra5);
                                sysConfig.setLibra6(libra6);
                                sysConfig.setLibra7(libra7);
                                sysConfig.setAd_mode(ad_mode);
                                sysConfig.setAd_mode2(ad_mode2);
                                // isLogs equal to 1 turns on the SubmitAdData reports sent from
                                // MainActivity and SessionReportAct.
                                sysConfig.setIsLogs(isLogs);
                                sysConfig.setProxy_pgname(proxy_pgname);
                                sysConfig.setAdmob_banners(admob_ads.optString("banner"));
                                sysConfig.setAdmob_pops(admob_ads.optString("pop"));
                                sysConfig.setAdmob_rewards(admob_ads.optString("rewarded"));

                                // These switches are compared with 1 elsewhere; for example, cy_1,
                                // cy_2 and cy_3 gate the pop ads in MainActivity, and banner_1 and
                                // banner_2 gate its banner and the report screen's banner.
                                sysConfig.setCy_1(cy_1);
                                sysConfig.setCy_2(cy_2);
                                sysConfig.setCy_3(cy_3);
                                sysConfig.setCy_4(cy_4);
                                sysConfig.setCy_5(cy_5);
                                sysConfig.setCy_6(cy_6);
                                sysConfig.setCy_7(cy_7);
                                sysConfig.setCy_8(cy_8);
                                sysConfig.setCy_9(cy_9);
                                sysConfig.setBanner_1(banner_1);
                                sysConfig.setBanner_2(banner_2);
                                sysConfig.setBanner_3(banner_3);
                                sysConfig.setR_1(r_1);
                                sysConfig.setR_2(r_2);
                                sysConfig.setR_3(r_3);

                                // Everything is written to storage in this one call, so if any
                                // earlier line throws, nothing is saved.
                                DbUtils.updateSystemConfig(sysConfig);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        goToMain();

                    }, volleyError -> {
                        // As on success, nothing is shown once the activity is destroyed.
                        if (destroyed) return;
                        // An HTTP 404 opens FinishDialog. Any other status, or no response at all,
                        // opens LoadFailedDialog. Neither path calls goToMain.
                        if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 404) {
                            new FinishDialog(this).show();
                        } else  new LoadFailedDialog(this).show();
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
