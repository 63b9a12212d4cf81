/*
 * Shows a finished session: the time since the stored start time, the line name and, when banner_2
 * is 1, a banner loaded with index 1. When isLogs is 1 it also sends a report with index 1 on the
 * banner list.
 */
package com.melnovio.libra.hexde;

import android.os.Bundle;
import android.widget.TextView;

import com.melnovio.libra.R;
import com.melnovio.libra.faa.Banner;
import com.melnovio.libra.hrmo.SysConfig;
import com.melnovio.libra.ptqotd.AppUtils;
import com.melnovio.libra.ptqotd.DbUtils;
import com.melnovio.libra.ptqotd.VPNUtils;

public class SessionReportAct extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.res_zrmvscn);
        updateElapsedTime();
        try {
            SysConfig sysConfig = DbUtils.getConfig();

            Banner banner=findViewById(R.id.ad_x);

            if (banner != null && sysConfig.getBanner_2() == 1) {
                banner.load(1);
            }


            // The report is sent whenever isLogs is 1, even when banner_2 has turned the banner
            // off.
            if (sysConfig.getIsLogs() == 1) {
                VPNUtils.SubmitAdData(context, "bannner_2", AppUtils.indexList(AppUtils.jsonArray2List(sysConfig.getAdmob_banners()), 1), 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final void updateElapsedTime() {
        try {
            SysConfig sysConfig = DbUtils.getConfig();
            long elapsed = System.currentTimeMillis() - sysConfig.getStartTime();
            // A start time in the future is clamped to 00:00:00 instead of showing negative parts.
            if (elapsed < 0) elapsed = 0;
            elapsed /= 1000;
            // Same split as MainActivity's countdown, so 3725 s reads as 01:02:05.
            int hour = (int) (elapsed / 3600);
            int second = (int) (elapsed % 60);
            int minute = (int) ((elapsed - second) % 3600) / 60;
            String hourStr = hour < 10 ? "0" + hour : String.valueOf(hour);
            String minStr = minute < 10 ? "0" + minute : String.valueOf(minute);
            String secondStr = second < 10 ? "0" + second : String.valueOf(second);
            ((TextView) findViewById(R.id.res_rrjzpswrq)).setText(hourStr + ":" + minStr + ":" + secondStr);
            ((TextView) findViewById(R.id.profile)).setText(sysConfig.getLineName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
