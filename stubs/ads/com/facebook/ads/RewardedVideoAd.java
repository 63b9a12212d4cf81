/*
 * Stand-in for Facebook Audience Network (not served, and ad services are not rebuilt here): only
 * the members the app calls. A load answers later on the main thread: loaded for a non-empty
 * placement id, an error for a null or empty one.
 */
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends LoadableAd {

    public RewardedVideoAd(Context context, String placementId) {
        super(placementId);
    }

    /**
     * The video is taken as watched to the end: the listener hears it completed.
     */
    public void show() {
        LoadAdConfig.post(() -> {
            if (config.listener != null) config.listener.onRewardedVideoCompleted();
        });
    }
}
