/*
 * Lists VPN server groups from VPNUtils.loadVPNDatas and connects to the one the user taps. A tap
 * stops any running VPN, picks the first profile of the tapped country's group, fetches its line
 * with loadIPDatas and passes it to lineLoaded. lineLoaded saves the line through applyProfile and
 * starts the VPN with finish-on-connect. LocalVpnService is bound in onResume and unbound in
 * onPause, so isServiceRunning sees the live service while the screen is visible. Failures close
 * the loading dialog and show LoadFailedDialog through the handler.
 */
package com.melnovio.libra.hexde;

import android.os.Bundle;
import android.widget.ExpandableListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melnovio.libra.R;
import com.melnovio.libra.cusqa.IpLoadListener;
import com.melnovio.libra.adapter.ServerListAdapter;
import com.melnovio.libra.gox.LoadFailedDialog;
import com.melnovio.libra.hrmo.SysConfig;
import com.melnovio.libra.hrmo.VPNProfile;
import com.melnovio.libra.ptqotd.DbUtils;
import com.melnovio.libra.ptqotd.VPNUtils;

public class ServerListAct extends BaseActivity {
  ServerListAdapter adapter;
  ExpandableListView groupList;
  SwipeRefreshLayout swipeRefresh;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_server_list);
    loadBannerAd();
    groupList = findViewById(R.id.server_list);
    adapter = new ServerListAdapter(context);
    groupList.setAdapter(adapter);
    adapter.setListener(profile -> {
      showLoading();
      // The old connection is stopped before any new line is fetched.
      if (isServiceRunning()) {
        stopVpnService();
      }
      VPNUtils.selectFirstProfile(adapter.get(profile.getCountry_code()), profileNode -> {
        // When no profile is usable, the whole list is reloaded once, the adapter is rebuilt and
        // the same country is tried again. A second miss, a null map or an exception ends in
        // LoadFailedDialog.
        if (profileNode == null) {
          try {
            // reload the server list and pick again
            VPNUtils.loadVPNDatas(context, map -> {
              if (map != null) {
                adapter.clear();
                adapter.addGroups(map);
                adapter.notifyDataSetChanged();

                VPNUtils.selectFirstProfile(adapter.get(profile.getCountry_code()), profileNode1 -> {
                  if (profileNode1 == null) {
                    handler.post(() -> {
                      closeLoading();
                      new LoadFailedDialog(context).show();
                    });
                  } else {
                    try {
                      SysConfig config = DbUtils.getConfig();
                      String uid = config.getUid();
                      VPNUtils.loadIPDatas(context, profileNode1.getCountry_code(), uid, lineLoaded);
                    } catch (Exception e) {
                      e.printStackTrace();
                    }
                  }
                });
              } else {
                handler.post(() -> {
                  closeLoading();
                  new LoadFailedDialog(context).show();
                });
              }
            });
          } catch (Exception e) {
            e.printStackTrace();
            handler.post(() -> {
              closeLoading();
              new LoadFailedDialog(context).show();
            });

          }
        } else {
          try {
            SysConfig config = DbUtils.getConfig();
            String uid = config.getUid();
            VPNUtils.loadIPDatas(context, profileNode.getCountry_code(), uid, lineLoaded);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });
    });
    swipeRefresh = findViewById(R.id.swipe_refresh);
    swipeRefresh.setOnRefreshListener(this::refreshServers);
    refreshServers();
  }

  /**
   * Both picks hand the line that connect.php returns here: it is applied, or a failed request
   * closes the loading dialog and shows LoadFailedDialog.
   */
  final IpLoadListener lineLoaded = lineProfile -> {
    if (lineProfile != null) {
      applyProfile(lineProfile);
    } else {
      handler.post(() -> {
        closeLoading();
        new LoadFailedDialog(context).show();
      });
    }
  };

  final void applyProfile(VPNProfile profile) {
    try {
      String name = profile.getCountry_code() + "-Line 1";

      // saveConfig
      SysConfig config = DbUtils.getConfig();
      config.setLineName(name);
      config.setSocks5(profile.getSocks5());
      config.setUsername(profile.getUsername());
      config.setPassword(profile.getPassword());
      config.setProxyAddress(profile.getProxy_address());
      config.setAd(profile.isAd() ? 1 : 0);
      // The show and reward counts are reset for the new line.
      config.setShowCount(0);

      config.setRewardCount(0);
      config.setExpireTime(System.currentTimeMillis() + 1000 * 60 * 60 * 2L);
      DbUtils.updateSystemConfig(config);
      MainActivity.bannerPending = true;
      startVpn(true);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The service is bound only while the screen is visible; onPause unbinds it.
    bindVpnService();
  }

  @Override
  protected void onPause() {
    super.onPause();
    unbindVpnService();
  }

  /**
   * Runs once from onCreate and again on each swipe. The spinner is turned off through the handler
   * whether or not a list came back, and a null map leaves the current list in place.
   */
  private void refreshServers() {
    try {
      swipeRefresh.setRefreshing(true);
      VPNUtils.loadVPNDatas(context, map -> {
        handler.post(() -> swipeRefresh.setRefreshing(false));
        if (map != null) {
          adapter.clear();
          adapter.addGroups(map);
          adapter.notifyDataSetChanged();
          // After a refresh, only the first group is expanded; all others are collapsed.
          for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (i == 0) {
              groupList.expandGroup(i);
            } else {
              groupList.collapseGroup(i);
            }

          }
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
