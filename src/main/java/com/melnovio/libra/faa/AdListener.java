/*
 * Empty callback hooks that the ad loaders invoke on load and reward events.
 */
package com.melnovio.libra.faa;

public class AdListener {

    public void onRewarded(Rewarded rewarded, boolean isRewarded) {
    }

    public void loaded(Pop pop) {

    }

    public void onRewardedLoaded(Rewarded rewarded) {
    }
}
