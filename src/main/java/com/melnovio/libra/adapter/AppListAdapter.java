/*
 * Shows installed-app rows with icon, title, package name and a switch, and lets a tap on the row
 * or its switch add or remove that package from the selected set saved in SysConfig. Binding reads
 * the stored set to set each switch. A click rewrites the stored string, saves it through DbUtils,
 * then rebinds only that row so the switch matches what was saved.
 */
package com.melnovio.libra.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melnovio.libra.IConstant;
import com.melnovio.libra.R;
import com.melnovio.libra.hrmo.AppItem;
import com.melnovio.libra.hrmo.SysConfig;
import com.melnovio.libra.ptqotd.DbUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppListAdapter extends BaseRecyclerAdapter<AppItem, AppListAdapter.AppViewHolder> {

    public AppListAdapter(Context context) {
        super(context);
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(inflater.inflate(R.layout.res_tewkq, parent, false));
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        AppItem item = getPosition(position);
        holder.iconView.setImageDrawable(item.getIcon());
        holder.nameView.setText(item.getTitle());
        holder.packageView.setText(item.getPackageName());
        // The item is set as the tag on both the row and the switch so onClick can recover it, and
        // both views share this adapter as their click listener.
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(this);
        holder.toggleView.setTag(item);
        holder.toggleView.setOnClickListener(this);
        // The switch state comes from the stored config, not from the view, so a recycled holder
        // never keeps an old check.
        holder.toggleView.setChecked(isSelected(item.getPackageName()));
    }

    // The selected package names are kept as one comma-separated string in the config
    private final boolean isSelected(String packageName) {
        SysConfig sysConfig = DbUtils.getConfig();
        // An empty or null stored string means nothing is selected; otherwise the package must
        // equal one split entry exactly.
        return !TextUtils.isEmpty(sysConfig.getSelectedApps()) && Arrays.asList(sysConfig.getSelectedApps().split(IConstant.PKG_GAP_FLAG)).contains(packageName);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {
            AppItem appItem = (AppItem) v.getTag();
            SysConfig sysConfig = DbUtils.getConfig();
            if (isSelected(appItem.getPackageName())) {
                String selectedApps = sysConfig.getSelectedApps();
                // Only the whole entry goes, with one of the commas beside it.
                List<String> names = new ArrayList<>(Arrays.asList(selectedApps.split(IConstant.PKG_GAP_FLAG)));
                names.remove(appItem.getPackageName());
                selectedApps = TextUtils.join(IConstant.PKG_GAP_FLAG, names);
                sysConfig.setSelectedApps(selectedApps);
            } else {
                // For example, with stored entries a and b, tapping b leaves just a, and tapping c
                // appends the separator and then c; the separator is skipped when the stored
                // string was empty.
                StringBuilder sb = new StringBuilder(sysConfig.getSelectedApps());
                if (sb.length() > 0) {
                    sb.append(IConstant.PKG_GAP_FLAG);
                }
                sb.append(appItem.getPackageName());
                sysConfig.setSelectedApps(sb.toString());
            }
            DbUtils.updateSystemConfig(sysConfig);
            // Rebinding this row resets the switch from the saved config, since the switch's own
            // click has already flipped it.
            notifyItemChanged(getItems().indexOf(appItem));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView packageView;
        SwitchCompat toggleView;

        public AppViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.item_logo);
            nameView = itemView.findViewById(R.id.item_name);
            packageView = itemView.findViewById(R.id.item_pkgname);
            toggleView = itemView.findViewById(R.id.item_switch);
        }
    }
}
