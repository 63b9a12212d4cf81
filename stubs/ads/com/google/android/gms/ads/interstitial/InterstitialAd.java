/*
 * Stand-in for Google Mobile Ads (not served, and ad services are not rebuilt here): only the
 * members the app calls. A load answers later on the main thread: loaded for a non-empty unit id,
 * failed for a null or empty one.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {
    boolean shown;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(adUnitId)) callback.onAdFailedToLoad(new LoadAdError());
            else callback.onAdLoaded(new InterstitialAd());
        });
    }

    public void show(Activity activity) {
        shown = true;
    }
}
