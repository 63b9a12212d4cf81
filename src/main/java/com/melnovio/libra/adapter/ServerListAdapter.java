/*
 * Feeds an ExpandableListView with VPN profiles grouped under string keys, which are passed to
 * AppUtils as country codes to get a name and flag. Groups keep the LinkedHashMap's insertion
 * order, and group and child IDs are just their positions. Tapping a child row hands its profile
 * to the registered ItemSelectListener. Its test button shows a loading dialog and loads a Pop ad,
 * and once the ad has loaded it opens a ConnectStatusDialog for that profile. The loading dialog
 * is one shared field, so showing a new one first dismisses the last.
 */
package com.melnovio.libra.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnovio.libra.R;
import com.melnovio.libra.faa.AdListener;
import com.melnovio.libra.faa.Pop;
import com.melnovio.libra.gox.LoadingDialog;
import com.melnovio.libra.gox.ConnectStatusDialog;
import com.melnovio.libra.hrmo.SysConfig;
import com.melnovio.libra.hrmo.VPNProfile;
import com.melnovio.libra.ptqotd.AppUtils;
import com.melnovio.libra.ptqotd.DbUtils;
import com.melnovio.libra.ptqotd.VPNUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServerListAdapter extends BaseExpandableListAdapter {

    /**
     * Insertion order here fixes the group order on screen.
     */
    LinkedHashMap<String, List<VPNProfile>> groups = new LinkedHashMap<>();
    Context context;
    LayoutInflater inflater;
    ItemSelectListener listener;
    LoadingDialog dialog;

    public ServerListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    public void addGroups(Map<String, List<VPNProfile>> groups) {
        if (groups != null && !groups.isEmpty()) {
            // A key already present has its list replaced, not merged; null or empty input is
            // ignored.
            this.groups.putAll(groups);
        }
    }

    public List<VPNProfile> get(String key) {
        return groups.get(key);
    }

    public void clear() {
        groups.clear();
    }

    @Override
    public int getGroupCount() {
        if (groups == null) return 0;
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<VPNProfile> children = groups.get(getGroup(groupPosition));
        if (children == null) return 0;
        return children.size();
    }

    @Override
    public String getGroup(int groupPosition) {
        // Keys are copied into a new list on every call so they can be indexed, so each lookup
        // costs time linear in the group count; an out-of-range position throws.
        return new ArrayList<>(groups.keySet()).get(groupPosition);
    }

    @Override
    public VPNProfile getChild(int groupPosition, int childPosition) {
        return groups.get(getGroup(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        GroupViewHolder groupViewHolder;
        // Recycled rows reuse the holder stored in the view tag and skip findViewById.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.res_pribc, viewGroup, false);
            groupViewHolder = new GroupViewHolder(view);
            view.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) view.getTag();
        }

        String key = getGroup(groupPosition);
        String countryName = AppUtils.getCountryName(key);

        // The arrow icon follows the expanded state, and the count label shows the group's child
        // total in parentheses.
        groupViewHolder.recIcon.setImageResource(isExpanded ? R.drawable.res_vbcogifwo : R.drawable.res_wpouf);
        groupViewHolder.iconView.setImageResource(AppUtils.getCountryFlag(key));
        groupViewHolder.countryView.setText(countryName);
        groupViewHolder.sizeView.setText("(" + getChildrenCount(groupPosition) + ")");
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        ChildViewHolder childViewHolder;
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.res_pzdgkcov, viewGroup, false);
            childViewHolder = new ChildViewHolder(view);
            view.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) view.getTag();
        }

        VPNProfile profile = getChild(groupPosition, childPosition);
        // Ad profiles show a fixed icon and the ad badge. Other profiles show their country flag,
        // and their badge is hidden but still takes up space.
        childViewHolder.iconView.setImageResource(profile.isAd() ? R.drawable.res_vfstx : AppUtils.getCountryFlag(profile.getCountry_code()));
        String line = profile.getCountry_code() + "-Line " + (childPosition + 1);
        childViewHolder.nameView.setText(line);
        childViewHolder.adBadge.setVisibility(profile.isAd() ? View.VISIBLE : View.INVISIBLE);
        // A new listener is set on each bind so the captured profile matches the row even when
        // views are recycled; with no listener set, the tap is ignored.
        childViewHolder.rootView.setOnClickListener(v -> {
            if (listener != null) {
                this.listener.itemSelected(profile);
            }
        });

        // Shows a loading dialog while the ad loads, then opens the test dialog
        childViewHolder.testButton.setOnClickListener(v -> {
            showDialog();
            // The context is cast to Activity, so the test button only works when this adapter is
            // built with an Activity.
            new Pop((Activity) context, false, new AdListener() {
                @Override
                public void loaded(Pop pop) {
                    super.loaded(pop);
                    dismissDialog();
                    // Ad data is submitted only when the config's isLogs flag equals 1. Failures
                    // here are caught so the status dialog below still opens.
                    try {
                        SysConfig sysConfig = DbUtils.getConfig();
                        if (sysConfig.getIsLogs() == 1) {
                            VPNUtils.SubmitAdData(context, "chaping_4", AppUtils.indexList(AppUtils.jsonArray2List(sysConfig.getAdmob_pops()), 3), 1);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    new ConnectStatusDialog(context, pop, line, profile, true).show();
                }
            }).load(3);
        });
        return view;
    }

    protected final void dismissDialog() {
        // Errors while dismissing are printed and swallowed so callers carry on.
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected final void showDialog() {
        dismissDialog();
        try {
            dialog = new LoadingDialog(context);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable through the list; taps go to the row's own click listener
        // instead.
        return false;
    }

    static class GroupViewHolder {
        View itemView;
        ImageView iconView;
        ImageView recIcon;
        TextView countryView;
        TextView sizeView;

        public GroupViewHolder(View itemView) {
            this.itemView = itemView;
            recIcon = itemView.findViewById(R.id.item_rec);
            iconView = itemView.findViewById(R.id.item_icon);
            countryView = itemView.findViewById(R.id.item_country);
            sizeView = itemView.findViewById(R.id.item_size);
        }
    }

    static class ChildViewHolder {
        View rootView;
        ImageView iconView;
        TextView nameView;
        ImageView adBadge;
        View testButton;

        public ChildViewHolder(View itemView) {
            this.rootView = itemView;
            iconView = itemView.findViewById(R.id.item_icon);
            nameView = itemView.findViewById(R.id.item_name);
            adBadge = itemView.findViewById(R.id.item_ad);
            testButton = itemView.findViewById(R.id.item_test);
        }
    }

    /**
     * Receives the profile of a tapped child row.
     */
    public interface ItemSelectListener {
        void itemSelected(VPNProfile profile);
    }
}
