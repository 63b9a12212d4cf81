/*
 * Single-method callback that is handed one selected VPNProfile.
 */
package com.melnovio.libra.cusqa;

import com.melnovio.libra.hrmo.VPNProfile;

public interface ProfileSelectListener {
    void onProfileSelected(VPNProfile profile);
}
