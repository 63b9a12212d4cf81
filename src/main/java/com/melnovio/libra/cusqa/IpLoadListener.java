package com.melnovio.libra.cusqa;

import com.melnovio.libra.hrmo.VPNProfile;

/**
 * Callback handed a single VPNProfile result.
 */
public interface IpLoadListener {
    void onResult(VPNProfile profile);
}
