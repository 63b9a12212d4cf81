/*
 * Shows a caller-given message in a dialog the user cannot cancel. Confirm shows the passed Pop,
 * if any, and, when logging is on, submits chaping_2 data with pops index 1 and value 2. It then
 * always adds one hour to the stored expire time and dismisses.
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

public class GetHourEndDialog extends BaseDialog {
    TextView messageText;
    Pop popAd;

    public GetHourEndDialog(Context context, Pop adPop, String msg) {
        super(context);
        this.popAd = adPop;

        view = LayoutInflater.from(context).inflate(R.layout.res_foeqxeyhu, null, false);
        initWindow(context);
        setContentView(view);

        messageText = findViewById(R.id.res_uugorny);
        messageText.setText(msg);

        findViewById(R.id.res_vjgczzeyi).setOnClickListener(this);
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.res_vjgczzeyi) {
            if(popAd != null){
                popAd.show();

                try{
                    // This config copy serves only the logging; the extension below reads the
                    // config again, whether or not an ad was shown.
                    SysConfig config = DbUtils.getConfig();
                    if(config.getIsLogs() == 1){
                        VPNUtils.SubmitAdData(context,"chaping_2", AppUtils.indexList(AppUtils.jsonArray2List(config.getAdmob_pops()),1),2);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            SysConfig config2 = DbUtils.getConfig();
            // 3,600,000 ms is added even when popAd is null, so the hour does not depend on an ad.
            config2.setExpireTime(config2.getExpireTime() + 60 * 60 * 1000);
            DbUtils.updateSystemConfig(config2);

            dismiss();
        }
    }
}
