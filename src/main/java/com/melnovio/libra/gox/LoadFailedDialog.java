/*
 * Tells the user that a load failed. Unlike the other dialogs here, it keeps the default
 * cancelable setting, and its confirm button only dismisses it.
 */
package com.melnovio.libra.gox;

import android.content.Context;
import android.view.LayoutInflater;

import com.melnovio.libra.R;

public class LoadFailedDialog extends BaseDialog {
    public LoadFailedDialog(Context context) {
        super(context);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_load_failed, null);
        initWindow(context);
        setContentView(view);
        findViewById(R.id.btn_confirm).setOnClickListener(v->dismiss());
    }
}
