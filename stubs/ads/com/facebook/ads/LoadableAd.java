/*
 * Stand-in for Facebook Audience Network (not served, and ad services are not rebuilt here): only
 * the members the app calls. A load answers later on the main thread: loaded for a non-empty
 * placement id, an error for a null or empty one.
 */
package com.facebook.ads;

/**
 * What the full-screen ads share: their load and its listener.
 */
abstract class LoadableAd implements Ad {
    final LoadAdConfig config;

    LoadableAd(String placementId) {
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

    @Override
    public void destroy() {
        config.listener = null;
    }
}
