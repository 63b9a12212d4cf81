/*
 * Uses the same tip layout as GetHourTipDialog, but its taps are not gated by config flags. The
 * first choice only dismisses. The second always shows the loading dialog and loads a Rewarded
 * with slot 0. Once that ad is loaded, it opens a Get2HourEndDialog with isDialog false, so no
 * follow-up Pop is offered. The reward callback adds two hours to the stored expire time.
 */
package com.melnovio.libra.gox;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.melnovio.libra.R;
import com.melnovio.libra.faa.AdListener;
import com.melnovio.libra.faa.Rewarded;
import com.melnovio.libra.hrmo.SysConfig;
import com.melnovio.libra.ptqotd.DbUtils;

public class RewardHourTipDialog extends BaseDialog {

    public RewardHourTipDialog(Context context) {
        super(context);
        setCancelable(false);
        view = LayoutInflater.from(context).inflate(R.layout.res_akicer, null, false);
        initWindow(context);
        setContentView(view);

        findViewById(R.id.res_tavx).setOnClickListener(this);
        findViewById(R.id.res_wjtaldcix).setOnClickListener(this);

        SysConfig sysConfig = DbUtils.getConfig();
        View hourButton = findViewById(R.id.res_vnnkyyi);
        // The third view appears only when tipVisible is exactly 1; GONE removes it from the
        // layout.
        hourButton.setVisibility(sysConfig.getTipVisible() == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.res_tavx) {
            dismiss();
        } else if (v.getId() == R.id.res_wjtaldcix) {
            dismiss();
            // 播放激励广告
            showLoading();
            new Rewarded((Activity) context, false, new AdListener() {
                @Override
                public void onRewardedLoaded(Rewarded rewarded) {
                    super.onRewardedLoaded(rewarded);
                    closeLoading();
                    // A null rewarded closes the loader without opening the countdown dialog.
                    if (rewarded != null) {
                        new Get2HourEndDialog(context, rewarded, false).show();
                    }
                }

                @Override
                public void onRewarded(Rewarded rewarded, boolean complete) {
                    super.onRewarded(rewarded, complete);
                    // Time is granted only here: a fresh config read, plus 7,200,000 ms, saved
                    // back through DbUtils.
                    SysConfig config = DbUtils.getConfig();
                    config.setExpireTime(config.getExpireTime() + 2 * 60 * 60 * 1000);
                    DbUtils.updateSystemConfig(config);
                }
            }).load(0);
        }
    }
}
