/*
 * A tip dialog the user cannot cancel, with two choices and a third view that is visible only when
 * tipVisible is 1; each choice dismisses the dialog first. The first choice acts only when ad_mode
 * is 2 and cy_6 is 1. It loads a Pop with slot 5, submits chaping_6 on load and on show, and, if
 * ad_mode2 is at least 1, opens a RemindAddHourDialog 500 ms after the show. The second choice,
 * when r_2 is 1, loads a Rewarded with slot 1; once loaded it opens a Get2HourEndDialog, and it
 * adds two hours when the reward callback fires. Otherwise it opens Get2HourEndDialog at once and
 * adds two hours immediately.
 */
package com.melnovio.libra.gox;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.melnovio.libra.R;
import com.melnovio.libra.faa.AdListener;
import com.melnovio.libra.faa.Pop;
import com.melnovio.libra.faa.Rewarded;
import com.melnovio.libra.hrmo.SysConfig;
import com.melnovio.libra.ptqotd.AppUtils;
import com.melnovio.libra.ptqotd.DbUtils;
import com.melnovio.libra.ptqotd.VPNUtils;

public class GetHourTipDialog extends BaseDialog {

    public GetHourTipDialog(Context context) {
        super(context);
        setCancelable(false);
        view = LayoutInflater.from(context).inflate(R.layout.res_akicer, null, false);
        initWindow(context);
        setContentView(view);

        findViewById(R.id.res_tavx).setOnClickListener(this);
        findViewById(R.id.res_wjtaldcix).setOnClickListener(this);

        SysConfig sysConfig = DbUtils.getConfig();
        View hourButton = findViewById(R.id.res_vnnkyyi);
        // GONE rather than INVISIBLE, so the hidden view takes no space in the layout.
        hourButton.setVisibility(sysConfig.getTipVisible() == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.res_tavx) {
            dismiss();
            // Read at tap time; the anonymous listeners below capture this copy for their flag
            // checks.
            SysConfig sysConfig = DbUtils.getConfig();

            if (sysConfig.getAd_mode() == 2) {
                if(sysConfig.getCy_6() == 1){
                    showLoading();
                    new Pop((Activity) context, false, new AdListener() {
                        @Override
                        public void loaded(Pop pop) {
                            super.loaded(pop);
                            // The loader is closed before any check, so it disappears even when no
                            // pop is delivered.
                            closeLoading();
                            try{
                                if(sysConfig.getIsLogs() == 1){
                                    // Value 1 is submitted before the null check, so it is sent
                                    // even when pop is null; value 2 follows only after an actual
                                    // show.
                                    VPNUtils.SubmitAdData(context,"chaping_6", AppUtils.indexList(AppUtils.jsonArray2List(sysConfig.getAdmob_pops()),5),1);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            if(pop != null){
                                pop.show();

                                try{
                                    if(sysConfig.getIsLogs() == 1){
                                        VPNUtils.SubmitAdData(context,"chaping_6", AppUtils.indexList(AppUtils.jsonArray2List(sysConfig.getAdmob_pops()),5),2);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                // An ad_mode2 value of 0 or less skips the reminder dialog
                                // entirely.
                                if(sysConfig.getAd_mode2() >= 1){
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            new RemindAddHourDialog(context).show();
                                        }
                                    },500);
                                }
                            }
                        }
                    }).load(5);
                }
            }

        } else if (v.getId() == R.id.res_wjtaldcix) {
            dismiss();
            SysConfig sysConfig = DbUtils.getConfig();
            if (sysConfig.getR_2() == 1) {
                // 播放激励广告
                showLoading();
                // The cast requires an Activity context and throws ClassCastException otherwise.
                new Rewarded((Activity) context, false, new AdListener() {
                    @Override
                    public void onRewardedLoaded(Rewarded rewarded) {
                        super.onRewardedLoaded(rewarded);
                        closeLoading();
                        try{
                            if(sysConfig.getIsLogs() == 1){
                                VPNUtils.SubmitAdData(context,"reward_2", AppUtils.indexList(AppUtils.jsonArray2List(sysConfig.getAdmob_rewards()),1),1);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        if (rewarded != null) {
                            // Passing true only for ad_mode 2 lets the countdown dialog offer its
                            // extra one-hour Pop on confirm; both branches hand over the loaded
                            // rewarded ad.
                            if (sysConfig.getAd_mode() == 2) {
                                new Get2HourEndDialog(context, rewarded, true).show();
                            } else {
                                new Get2HourEndDialog(context, rewarded, false).show();
                            }
                        }
                    }

                    @Override
                    public void onRewarded(Rewarded rewarded, boolean complete) {
                        super.onRewarded(rewarded, complete);
                        try{
                            if(sysConfig.getIsLogs() == 1){
                                VPNUtils.SubmitAdData(context,"reward_2", AppUtils.indexList(AppUtils.jsonArray2List(sysConfig.getAdmob_rewards()),1),2);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // A fresh config is read here instead of the captured copy, so values
                        // saved since the tap are kept; 2 * 60 * 60 * 1000 is 7,200,000 ms.
                        SysConfig config = DbUtils.getConfig();
                        config.setExpireTime(config.getExpireTime() + 2 * 60 * 60 * 1000);
                        DbUtils.updateSystemConfig(config);
                    }
                }).load(1);
            } else {
                // Without a rewarded ad the two hours are granted at once, and the countdown
                // dialog receives null, so its confirm shows nothing.
                new Get2HourEndDialog(context, null, sysConfig.getAd_mode() == 2).show();
                // This uses the copy read at tap time; for example, an expire time of 1,000,000
                // becomes 7,201,000.
                sysConfig.setExpireTime(sysConfig.getExpireTime() + 2 * 60 * 60 * 1000);
                DbUtils.updateSystemConfig(sysConfig);
            }
        }
    }
}
