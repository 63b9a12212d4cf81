/*
 * Shows the caller's message in a dialog the user cannot cancel; tapping the confirm view shows
 * the supplied Pop, if one was given, and then dismisses the dialog.
 */
package com.melnovio.libra.gox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melnovio.libra.R;
import com.melnovio.libra.faa.Pop;

public class AdMessageConfirmDialog extends BaseDialog {
    TextView messageText;
    Pop popAd;

    public AdMessageConfirmDialog(Context context, Pop adPop, String msg) {
        super(context);
        this.popAd = adPop;

        // The view is inflated and initWindow runs before setContentView, because setContentView
        // adds the content with whatever layoutParams holds, and initWindow replaces it with the
        // full-width window attributes.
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
            }
            dismiss();
        }
    }
}
