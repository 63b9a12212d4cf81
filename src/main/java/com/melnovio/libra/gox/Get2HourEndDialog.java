/*
 * Shows a live hh:mm:ss countdown to the stored expire time, with a close button and a confirm
 * button, in a dialog the user cannot cancel. The countdown task is posted once at construction
 * and reposts itself every second while the dialog is showing and time remains. Confirm shows the
 * passed Rewarded, if any, and dismisses the dialog. When isDialog is true and cy_5 is 1, it then
 * shows the loading dialog and loads a Pop with slot 4. If a Pop loads, it opens a
 * Get1HourEndDialog with that Pop.
 */
package com.melnovio.libra.gox;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melnovio.libra.R;
import com.melnovio.libra.faa.AdListener;
import com.melnovio.libra.faa.Pop;
import com.melnovio.libra.faa.Rewarded;
import com.melnovio.libra.hrmo.SysConfig;
import com.melnovio.libra.ptqotd.AppUtils;
import com.melnovio.libra.ptqotd.DbUtils;
import com.melnovio.libra.ptqotd.VPNUtils;

public class Get2HourEndDialog extends BaseDialog {
    Rewarded rewardedAd;
    boolean isDialog;
    TextView countdownText;

    /**
     * Created on the constructing thread, so every tick runs on that thread's looper and may touch
     * countdownText.
     */
    private final Handler handler = new Handler();
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            try {
                SysConfig sysConfig = DbUtils.getConfig();
                long systemTimes = System.currentTimeMillis();
                // Remaining milliseconds, clamped at 0 so that an expired time shows 00:00:00 and
                // stops the reposting.
                long lastTimes = sysConfig.getExpireTime() - systemTimes;
                if (lastTimes < 0) {
                    lastTimes = 0;
                }
                long seconds = lastTimes / 1000;
                // For 3725 s: hour is 1, second is 5, (3725 - 5) % 3600 is 120, minute is 2, and
                // the text is 01:02:05. Hours are not capped, so 100 hours shows as 100.
                int hour = (int) (seconds / 3600);
                int second = (int) (seconds % 60);
                long totalMinute = (seconds - second) % 3600;
                int minute = (int) totalMinute / 60;
                String hourStr = hour < 10 ? "0" + hour : String.valueOf(hour);
                String minuteStr = minute < 10 ? "0" + minute : String.valueOf(minute);
                String secondStr = second < 10 ? "0" + second : String.valueOf(second);
                String time = hourStr + ":" + minuteStr + ":" + secondStr;
                countdownText.setText(time);
                // Once the dialog is no longer showing, or no whole seconds remain, the task stops
                // rescheduling itself.
                if (isShowing()) {
                    if (seconds > 0) {
                        handler.postDelayed(this, 1000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public Get2HourEndDialog(Context context, Rewarded rewardedAd, boolean isDialog) {
        super(context);
        this.rewardedAd = rewardedAd;
        this.isDialog = isDialog;
        view = LayoutInflater.from(context).inflate(R.layout.res_ftzueeubd, null, false);
        initWindow(context);
        setContentView(view);

        findViewById(R.id.res_vjgczzeyi).setOnClickListener(this);
        findViewById(R.id.res_kftykdp).setOnClickListener(this);

        countdownText = findViewById(R.id.res_rrjzpswrq);
        setCancelable(false);

        // Posted rather than run inline, so the first tick happens after the constructing code
        // returns to the looper.
        handler.post(countdownTask);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.res_kftykdp) {
            dismiss();
        } else if (v.getId() == R.id.res_vjgczzeyi) {
            if (rewardedAd != null) {
                rewardedAd.show();
            }
            dismiss();
            // isDialog decides whether confirm is followed by the extra one-hour Pop offer; false
            // ends the flow after dismiss.
            if (isDialog) {
                SysConfig sysConfig = DbUtils.getConfig();
                if (sysConfig.getCy_5() == 1) {
                    showLoading();
                    // The cast requires an Activity context and throws otherwise.
                    new Pop((Activity) context, false, new AdListener() {
                        @Override
                        public void loaded(Pop pop) {
                            super.loaded(pop);
                            closeLoading();
                            if (pop != null) {
                                // The follow-up dialog opens only for a non-null pop; the
                                // chaping_5 submit with value 1 is sent after it is shown.
                                new Get1HourEndDialog(context, pop, context.getString(R.string.res_yrfxslv)).show();

                                try {
                                    if (sysConfig.getIsLogs() == 1) {
                                        VPNUtils.SubmitAdData(context, "chaping_5", AppUtils.indexList(AppUtils.jsonArray2List(sysConfig.getAdmob_pops()), 4), 1);

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).load(4);
                }
            }
        }
    }
}
