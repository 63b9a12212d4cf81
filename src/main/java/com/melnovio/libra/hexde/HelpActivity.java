/*
 * Shows one fixed layout on top of the base activity's setup, with no state or handlers of its
 * own.
 */
package com.melnovio.libra.hexde;

import android.os.Bundle;

import com.melnovio.libra.R;

/**
 * Shows a static layout only.
 */
public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.res_azvrtnjz);
    }
}
