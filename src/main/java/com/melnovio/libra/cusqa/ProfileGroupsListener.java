/*
 * Callback receiving VPN profiles grouped into an insertion-ordered map of lists.
 */
package com.melnovio.libra.cusqa;

import com.melnovio.libra.hrmo.VPNProfile;

import java.util.LinkedHashMap;
import java.util.List;

public interface ProfileGroupsListener {
    void onProfilesGrouped(LinkedHashMap<String, List<VPNProfile>> groups);
}
