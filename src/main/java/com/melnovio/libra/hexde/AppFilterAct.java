/*
 * Lists the installed apps in a three-column grid and lets the user pick one of two proxy modes,
 * which are stored as 1 or 2 in the shared config. onCreate sets up the grid and the radio group.
 * Each change to the radio group is written straight back through DbUtils. The radio button that
 * matches the saved mode is then checked. onResume rebuilds the app list every time the screen
 * comes back, with the loading indicator shown around the rebuild.
 */
package com.melnovio.libra.hexde;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnovio.libra.IConstant;
import com.melnovio.libra.R;
import com.melnovio.libra.adapter.AppListAdapter;
import com.melnovio.libra.hrmo.AppItem;
import com.melnovio.libra.hrmo.SysConfig;
import com.melnovio.libra.ptqotd.AppUtils;
import com.melnovio.libra.ptqotd.DbUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppFilterAct extends BaseActivity {

    AppListAdapter appAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.res_nrbzwkdza);

        RecyclerView recyclerView = findViewById(R.id.res_pdftgz);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        appAdapter = new AppListAdapter(context);
        recyclerView.setAdapter(appAdapter);

        RadioGroup rg = findViewById(R.id.rg);
        // Every change reads a fresh config, updates only the proxy mode and saves it. An id other
        // than the two known buttons saves the config unchanged.
        rg.setOnCheckedChangeListener((group, checkedId) -> {
            SysConfig sysConfig = DbUtils.getConfig();
            if (checkedId == R.id.res_zdkjtw) {
                sysConfig.setProxyMode(1);
            } else if (checkedId == R.id.res_cypia) {
                sysConfig.setProxyMode(2);
            }
            DbUtils.updateSystemConfig(sysConfig);
        });
        // The listener is attached before this check, so the initial check fires it too and writes
        // the same mode back. A saved mode other than 1 or 2 leaves no button checked.
        int proxyMode = DbUtils.getConfig().getProxyMode();
        switch (proxyMode) {
            case 1:
                rg.check(R.id.res_zdkjtw);
                break;
            case 2:
                rg.check(R.id.res_cypia);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showLoading();
        // The reload is posted rather than run inline, so the loading indicator is requested
        // before the list is built and closed after it.
        handler.post(() -> {
            loadApps();
            closeLoading();
        });
    }

    // Selected apps are listed first, the rest after them.
    private void loadApps() {
        try {
            List<AppItem> apps = AppUtils.getInstalledApps(context);
            SysConfig sysConfig = DbUtils.getConfig();
            appAdapter.clear();
            // With no saved selection, apps keep the order getInstalledApps returned. Otherwise
            // selected apps go to the adapter first, in installed order, and the rest follow.
            // Example: installed a, b, c with a and c selected gives a, c, b.
            if (!TextUtils.isEmpty(sysConfig.getSelectedApps())) {
                List<AppItem> items = new ArrayList<>();
                // The saved string holds package names joined by IConstant.PKG_GAP_FLAG. Matching
                // is exact, so names not installed are simply ignored.
                List<String> selected = Arrays.asList(sysConfig.getSelectedApps().split(IConstant.PKG_GAP_FLAG));
                for (AppItem appItem : apps) {
                    if (selected.contains(appItem.getPackageName())) {
                        appAdapter.add(appItem);
                    } else {
                        items.add(appItem);
                    }
                }
                appAdapter.addAll(items);
            } else {
                appAdapter.addAll(apps);
            }
            appAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            // A failure here is only logged, so the adapter may be left cleared or partly filled.
            e.printStackTrace();
        }
    }
}
