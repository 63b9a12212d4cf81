/*
 * Stand-in for Facebook Audience Network (not served, and ad services are not rebuilt here): only
 * the members the app calls. A load answers later on the main thread: loaded for a non-empty
 * placement id, an error for a null or empty one.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends LoadableAd {
    boolean shown;

    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    /**
     * Marks the ad shown; the user then closes it, which the listener hears as dismissed.
     */
    public void show() {
        shown = true;
        LoadAdConfig.post(() -> {
            if (config.listener != null) config.listener.onInterstitialDismissed(this);
        });
    }
}
