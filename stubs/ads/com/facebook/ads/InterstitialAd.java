/*
 * Stand-in for Facebook Audience Network (not served, and ad services are not rebuilt here): only
 * the members the app calls. A load answers later on the main thread: loaded for a non-empty
 * placement id, an error for a null or empty one.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private final LoadAdConfig config;
    boolean shown;

    public InterstitialAd(Context context, String placementId) {
        config = new LoadAdConfig(this, placementId);
    }

    public LoadAdConfig buildLoadAdConfig() {
        return config;
    }

    public void loadAd() {
        config.load();
    }

    public boolean isAdLoaded() {
        return config.loaded;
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

    @Override
    public void destroy() {
        config.listener = null;
    }
}
