package com.melnovio.libra.cusqa;

import com.melnovio.libra.hrmo.VPNProfile;

/**
 * Callback handed a single VPNProfile result, named ip here.
 */
public interface IpLoadListener {
    void onResult(VPNProfile ip);
}
