/*
 * Stand-in for Facebook Audience Network (not served, and ad services are not rebuilt here): only
 * the members the app calls. A load answers later on the main thread: loaded for a non-empty
 * placement id, an error for a null or empty one.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

/**
 * A banner: a plain placeholder with the word "Ad".
 */
public class AdView extends TextView implements Ad {
    private final LoadAdConfig config;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        setText("Ad");
        config = new LoadAdConfig(this, placementId);
    }

    public LoadAdConfig buildLoadAdConfig() {
        return config;
    }

    public void loadAd() {
        config.load();
    }

    @Override
    public void destroy() {
        config.listener = null;
    }
}
