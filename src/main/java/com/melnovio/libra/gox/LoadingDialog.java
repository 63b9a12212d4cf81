/*
 * Shows a progress dialog with a title that the user cannot cancel. The one-argument constructor
 * passes the loading_title string to the two-argument one, so both constructors inflate the same
 * layout and only the text differs.
 */
package com.melnovio.libra.gox;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.melnovio.libra.R;

public class LoadingDialog extends BaseDialog {

    public LoadingDialog(Context context, String title) {
        super(context);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null, false);
        ((TextView) view.findViewById(R.id.loading_title)).setText(title);
        initWindow(context);
        setContentView(view);
        setCancelable(false);
    }

    public LoadingDialog(Context context) {
        this(context, context.getString(R.string.loading_title));
    }

}
