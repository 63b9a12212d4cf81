/*
 * Shows a text dialog that the user cannot cancel. Its message is formatted with the app name, and
 * the OK button closes it and then shows the Pop ad held in popAd.
 */
package com.melnovio.libra.gox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melnovio.libra.R;
import com.melnovio.libra.faa.Pop;

public class PopTextDialog extends BaseDialog {
    TextView messageView;
    Pop popAd;

    public PopTextDialog(Context context, Pop popAd) {
        super(context);
        setCancelable(false);
        this.popAd=popAd;
        view = LayoutInflater.from(context).inflate(R.layout.dialog_pop_text, null, false);
        initWindow(context);
        setContentView(view);
        messageView = findViewById(R.id.tv_message);
        messageView.setText(context.getString(R.string.pop_text_message,context.getString(R.string.app_name)));
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    /**
     * The dialog is dismissed before the ad is shown. When no ad was passed in, pressing OK only
     * closes the dialog.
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
