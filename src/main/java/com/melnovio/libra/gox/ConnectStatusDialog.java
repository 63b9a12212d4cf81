/*
 * Displays one of two status strings, chosen by isDefault, with two buttons that each dismiss the
 * dialog first. The confirm button shows the passed Pop. When logging is on in the stored
 * SysConfig, it also calls VPNUtils.SubmitAdData with chaping_4, the pops entry at index 3 and
 * value 2. The close button acts only when ad_mode is 2 and cy_7 is 1: it shows the loading dialog
 * and loads a new Pop with slot 6. Once that Pop has loaded, it submits chaping_7 with value 1,
 * closes the loader, and shows the Pop, submitting again with value 2.
 */
package com.melnovio.libra.gox;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melnovio.libra.R;
import com.melnovio.libra.faa.AdListener;
import com.melnovio.libra.faa.Pop;
import com.melnovio.libra.hrmo.SysConfig;
import com.melnovio.libra.hrmo.VPNProfile;
import com.melnovio.libra.ptqotd.AppUtils;
import com.melnovio.libra.ptqotd.DbUtils;
import com.melnovio.libra.ptqotd.VPNUtils;

public class ConnectStatusDialog extends BaseDialog {
    String statusText;
    Pop adPop;
    VPNProfile vpnProfile;

    public ConnectStatusDialog(Context context, Pop adPop, String status, VPNProfile profile, boolean isDefault) {
        super(context);
        this.statusText = status;
        this.vpnProfile = profile;
        this.adPop = adPop;

        view = LayoutInflater.from(context).inflate(R.layout.res_hvqf, null, false);
        initWindow(context);
        setContentView(view);
        setCancelable(false);

        findViewById(R.id.res_vjgczzeyi).setOnClickListener(view -> {
            dismiss();
            // The config is read on each tap, after dismiss, so the flags reflect the values
            // stored at that moment.
            SysConfig sysConfig = DbUtils.getConfig();
            if (adPop != null) {
                adPop.show();
                // The ad is shown before this block runs, so a failure while parsing the pops list
                // or submitting is printed without affecting the display.
                try {
                    if (sysConfig.getIsLogs() == 1) {
                        VPNUtils.SubmitAdData(context, "chaping_4", AppUtils.indexList(AppUtils.jsonArray2List(sysConfig.getAdmob_pops()), 3), 2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.ic_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                SysConfig sysConfig = DbUtils.getConfig();
                if(sysConfig.getAd_mode() == 2){
                    if(sysConfig.getCy_7() == 1){
                        showLoading();
                        // The cast throws ClassCastException if the dialog was built with a
                        // context that is not an Activity.
                        new Pop((Activity) context, false, new AdListener() {
                            @Override
                            public void loaded(Pop pop) {
                                super.loaded(pop);
                                try{
                                    if(sysConfig.getIsLogs() == 1){
                                        // Value 1 is submitted on load, before the null check
                                        // below, so it is sent even when no pop is delivered.
                                        VPNUtils.SubmitAdData(context,"chaping_7", AppUtils.indexList(AppUtils.jsonArray2List(sysConfig.getAdmob_pops()),6),1);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                closeLoading();
                                // A null pop is skipped, so nothing is shown and the value 2
                                // submit is not made.
                                if(pop != null){
                                    pop.show();

                                    try{
                                        if(sysConfig.getIsLogs() == 1){
                                            VPNUtils.SubmitAdData(context,"chaping_7", AppUtils.indexList(AppUtils.jsonArray2List(sysConfig.getAdmob_pops()),6),2);
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).load(6);
                    }
                }
            }
        });
        setStatus(isDefault);
    }

    /**
     * Any failure, such as a missing text view, is printed and ignored, so the constructor still
     * finishes.
     */
    private final void setStatus(boolean isDefault) {
        try {
            String msg = isDefault ? context.getString(R.string.res_zbjgigzrp) : context.getString(R.string.res_lqdme);
            TextView tv = findViewById(R.id.res_nokcxkb);
            tv.setText(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
