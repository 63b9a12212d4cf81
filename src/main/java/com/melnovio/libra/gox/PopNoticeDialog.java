/*
 * Shows a notice that the user cannot cancel. Its message comes from the pop_text_message format
 * string with the app name filled in. The OK button dismisses the dialog and then shows the Pop ad
 * given to the constructor.
 */
package com.melnovio.libra.gox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melnovio.libra.R;
import com.melnovio.libra.faa.Pop;

public class PopNoticeDialog extends BaseDialog {
    TextView messageView;
    Pop popAd;
    public PopNoticeDialog(Context context, Pop ad) {
        super(context);
        setCancelable(false);
        this.popAd = ad;
        view = LayoutInflater.from(context).inflate(R.layout.dialog_pop_text, null, false);
        initWindow(context);
        setContentView(view);
        messageView = findViewById(R.id.tv_message);
        messageView.setText(context.getString(R.string.pop_text_message,context.getString(R.string.app_name)));
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    /**
     * The base handler runs first. OK then dismisses the dialog before showing the ad, and a null
     * ad leaves the dialog simply closed.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_ok) {
            dismiss();
            if(popAd!=null){
                popAd.show();
            }
        }
    }
}
