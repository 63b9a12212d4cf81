/*
 * Sets the connected-successfully text in a dialog the user cannot cancel. Tapping got-it
 * dismisses it and shows the passed Pop, if any. When logging is on, it then submits chaping_3
 * data with pops index 2 and value 2. After 500 ms it opens a GetHourTipDialog.
 */
package com.melnovio.libra.gox;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melnovio.libra.R;
import com.melnovio.libra.faa.Pop;
import com.melnovio.libra.hrmo.SysConfig;
import com.melnovio.libra.ptqotd.AppUtils;
import com.melnovio.libra.ptqotd.DbUtils;
import com.melnovio.libra.ptqotd.VPNUtils;

public class ConnectedSuccessfullyDialog extends BaseDialog {
    Pop popAd;

    public ConnectedSuccessfullyDialog(Context context,Pop popAd) {
        super(context);
        this.popAd = popAd;
        view = LayoutInflater.from(context).inflate(R.layout.dialog_connect_successfully, null, false);
        initWindow(context);
        setContentView(view);
        setCancelable(false);
        findViewById(R.id.got_it).setOnClickListener(this);
        showConnectedText();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.got_it){
            dismiss();

            if(popAd != null){
                popAd.show();
            }

            // This submit runs even when popAd is null, because the logging block sits outside the
            // null check.
            SysConfig config = DbUtils.getConfig();
            try{
                if(config.getIsLogs() == 1){
                    VPNUtils.SubmitAdData(context,"chaping_3",AppUtils.indexList(AppUtils.jsonArray2List(config.getAdmob_pops()),2),2);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // The no-argument Handler is bound to the looper of the tapping thread, so the tip
            // dialog is built and shown on that thread half a second after this one is dismissed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new GetHourTipDialog(context).show();
                }
            },500);
        }
    }

    /**
     * Failures while looking up the string or the view are printed and ignored, so construction is
     * not interrupted.
     */
    private final void showConnectedText() {
        try {
            String message = context.getString(R.string.connected_successfully);
            TextView tv = findViewById(R.id.safe_tip);
            tv.setText(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
