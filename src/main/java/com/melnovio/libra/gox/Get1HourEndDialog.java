/*
 * Shows a caller-given title in a dialog the user cannot cancel. Tapping got-it dismisses it and,
 * in both branches, adds one hour to the stored expire time. When an ad was passed, it also shows
 * the Pop and, if logging is on, submits chaping_5 data with pops index 4 and value 2.
 */
package com.melnovio.libra.gox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melnovio.libra.R;
import com.melnovio.libra.faa.Pop;
import com.melnovio.libra.hrmo.SysConfig;
import com.melnovio.libra.ptqotd.AppUtils;
import com.melnovio.libra.ptqotd.DbUtils;
import com.melnovio.libra.ptqotd.VPNUtils;

public class Get1HourEndDialog extends BaseDialog {
    TextView add_time_title;
    Pop adPop;

    public Get1HourEndDialog(Context context, Pop adPop, String msg) {
        super(context);
        this.adPop = adPop;
        view = LayoutInflater.from(context).inflate(R.layout.dialog_get_hour_end, null, false);
        initWindow(context);
        setContentView(view);

        add_time_title = findViewById(R.id.add_time_title);
        add_time_title.setText(msg);

        findViewById(R.id.got_it).setOnClickListener(this);
        setCancelable(false);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.got_it) {
            dismiss();
            if (adPop != null) {
                adPop.show();
                SysConfig sysConfig = DbUtils.getConfig();
                // 60 * 60 * 1000 is 3,600,000 ms; for example, an expire time of 1,000,000 becomes
                // 4,600,000 and is written back through DbUtils.
                sysConfig.setExpireTime(sysConfig.getExpireTime() + 60 * 60 * 1000);
                DbUtils.updateSystemConfig(sysConfig);

                try {
                    if (sysConfig.getIsLogs() == 1) {
                        VPNUtils.SubmitAdData(context, "chaping_5", AppUtils.indexList(AppUtils.jsonArray2List(sysConfig.getAdmob_pops()), 4), 2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                SysConfig config = DbUtils.getConfig();
                config.setExpireTime(config.getExpireTime() + 60 * 60 * 1000);
                DbUtils.updateSystemConfig(config);
            }
        }
    }

}
