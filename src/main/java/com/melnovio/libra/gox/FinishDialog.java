/*
 * Shows a confirmation dialog that cannot be cancelled. Its one button dismisses the dialog and
 * then finishes the screen that hosts it, so the Context passed in must be an Activity.
 */
package com.melnovio.libra.gox;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;

import com.melnovio.libra.R;

public class FinishDialog extends BaseDialog{
    public FinishDialog(Context context) {
        super(context);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_finish, null);
        initWindow(context);
        setContentView(view);
        setCancelable(false);
        // If the context is not an Activity, the cast throws after the dismiss has already run,
        // and the exception is only printed, so the screen stays open.
        findViewById(R.id.btn_confirm).setOnClickListener(v ->{
            try{
                dismiss();
                ((Activity)context).finish();
            }catch (Exception e){
                e.printStackTrace();
            }

        });
    }
}
