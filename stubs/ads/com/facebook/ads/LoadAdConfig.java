/*
 * Stand-in for Facebook Audience Network (not served, and ad services are not rebuilt here): only
 * the members the app calls. A load answers later on the main thread: loaded for a non-empty
 * placement id, an error for a null or empty one.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * What buildLoadAdConfig hands out: it keeps the listener, and runs the load for its ad.
 */
public final class LoadAdConfig {
    private final Ad ad;
    private final String placementId;
    AbstractAdListener listener;
    boolean loaded;

    LoadAdConfig(Ad ad, String placementId) {
        this.ad = ad;
        this.placementId = placementId;
    }

    public LoadAdConfig withAdListener(AbstractAdListener listener) {
        this.listener = listener;
        return this;
    }

    public LoadAdConfig build() {
        return this;
    }

    void load() {
        post(() -> {
            loaded = !TextUtils.isEmpty(placementId);
            if (listener == null) return;
            if (loaded) listener.onAdLoaded(ad);
            else listener.onError(ad, new AdError());
        });
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
