/*
 * Base for the app's full-width dialogs: it keeps the context and display metrics, supplies the
 * content layout params, offers an empty click hook, and tracks one loading dialog. Subclasses
 * inflate a view, call initWindow, then call setContentView, which adds the content with the
 * layoutParams current at that moment. show displays the dialog only when the context is an
 * Activity that is not finishing.
 */
package com.melnovio.libra.gox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.melnovio.libra.R;

public class BaseDialog extends Dialog implements View.OnClickListener {
    public View view;
    protected Context context;
    protected DisplayMetrics displayMetrics;
    /**
     * Default params, used only when a subclass calls setContentView without calling initWindow
     * first.
     */
    protected ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    public BaseDialog(Context context, int themeId) {
        super(context, themeId);
        this.context = context;
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    public BaseDialog(Context context) {
        this(context, R.style.CustomLoading);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view, layoutParams);
    }


    /**
     * Only one loading dialog is tracked; showLoading closes the previous one before it creates a
     * replacement.
     */
    LoadingDialog loadingDialog;

    /**
     * Any exception from dismiss is printed and swallowed, so callers can close the loader even
     * when its window is already gone.
     */
    protected final void closeLoading() {
        try{
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    protected final void showLoading() {
        closeLoading();
        try{
            loadingDialog = new LoadingDialog(context);
            loadingDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void show() {
        // With a non-Activity or null context, show does nothing and the dialog never appears.
        if(context != null && context instanceof Activity){
            if(((Activity) context).isFinishing()){
                return;
            }
            super.show();
        }
    }

    // Uses the window attributes as content layout params, stretched to the screen width
    protected void initWindow(Context context) {
        layoutParams = getWindow().getAttributes();
        Rect rect = new Rect();
        View view = getWindow().getDecorView();
        view.getWindowVisibleDisplayFrame(rect);
        layoutParams.width = displayMetrics.widthPixels;
    }

    /**
     * Empty by default; subclasses call super.onClick and then branch on the view id.
     */
    @Override
    public void onClick(View v) {

    }
}
