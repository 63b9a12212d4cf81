/*
 * Loads one interstitial, requesting AdMob first with the unit picked by index from the config's
 * AdMob pop list, then moving between AdMob and a random Facebook unit according to the config's
 * ad group. The listener's loaded hook is posted no sooner than AD_LOAD_DELAY milliseconds after
 * construction. It receives this Pop on success, or null when loading is held back or no fallback
 * remains. With autoShow the ad is shown as soon as it loads. With countImpressions, show() bumps
 * the show count and stamps the start time in the config, and load() refuses to load until
 * intervalSeconds have passed since that stamp.
 */
package com.melnovio.libra.faa;

import android.app.Activity;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.melnovio.libra.IADConstant;
import com.melnovio.libra.IConstant;
import com.melnovio.libra.hrmo.SysConfig;
import com.melnovio.libra.ptqotd.AppUtils;
import com.melnovio.libra.ptqotd.DbUtils;

import java.util.List;
import java.util.Random;

public class Pop {
    Activity activity;
    boolean autoShow;
    AdListener listener;
    /**
     * Taken at construction, not at load, so the listener delay counts from when this Pop was
     * created.
     */
    long lastLoadTime;
    boolean countImpressions;

    public Pop(Activity activity, boolean autoShow, boolean countImpressions, AdListener listener) {
        this.activity = activity;
        this.autoShow = autoShow;
        this.listener = listener;
        this.lastLoadTime = System.currentTimeMillis();
        this.countImpressions = countImpressions;
    }

    public Pop(Activity activity, boolean autoShow, AdListener listener) {
        this(activity, autoShow, false, listener);
    }

    public Pop(Activity activity, AdListener listener) {
        this(activity, true, listener);
    }

    /**
     * The impression is recorded before checking for a ready ad, so calling show() with nothing
     * loaded still raises the count and restarts the interval.
     */
    public void show() {

        try {
            if (this.countImpressions) {
                SysConfig config = DbUtils.getConfig();
                config.setShowCount(config.getShowCount() + 1);
                config.setStartTime(System.currentTimeMillis());
                DbUtils.updateSystemConfig(config);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (adMobInterstitial != null) {
                adMobInterstitial.show(activity);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (facebookInterstitial != null) {
                if (facebookInterstitial.isAdLoaded()) {
                    facebookInterstitial.show();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    InterstitialAd facebookInterstitial;
    com.google.android.gms.ads.interstitial.InterstitialAd adMobInterstitial;
    AdRequest adRequest = new AdRequest.Builder().build();
    /**
     * A no-argument Handler binds to the Looper of the constructing thread, so listener callbacks
     * run on that thread and a Pop must be built on a thread that has a Looper.
     */
    private final Handler handler = new Handler();

    // Notifies the listener no earlier than two seconds after construction.
    private void notifyLoaded(Pop pop) {
        try {
            long elapsed = (System.currentTimeMillis() - this.lastLoadTime);
            // With a delay constant of 2000 ms, a load done 500 ms after construction waits 1500
            // ms; one done after 3000 ms gives -1000, which is clamped to 0.
            long delay = IConstant.AD_LOAD_DELAY - elapsed;
            if (delay < 0) delay = 0;
            handler.postDelayed(() -> {
                if (listener != null) {
                    listener.loaded(pop);
                }
            }, delay);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void load(int index) {
        try {
            SysConfig config = DbUtils.getConfig();
            if (countImpressions) {
                // Integer division truncates, so 59,999 ms gives 59 s; with intervalSeconds at 60
                // that is still too soon, and the listener gets null.
                long secondsSinceShow = (System.currentTimeMillis() - config.getStartTime()) / 1000L;
                if (secondsSinceShow < config.getIntervalSeconds()) {
                    notifyLoaded(null);
                    return;
                }
            }
            this.loadAdMob(index);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reached on a Facebook error or an empty Facebook ID list; outside group 2 it reports null so
     * the listener still hears back.
     */
    private void fallbackToAdMob() {
        try {
            int adGroup = DbUtils.getConfig().getAdGroup();
            if (adGroup == 2) {
                loadAdMob(0);
                return;
            }
            notifyLoaded(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadFacebookInterstitial() {
        try {
            if (IADConstant.FACEBOOK_POP_IDS != null && IADConstant.FACEBOOK_POP_IDS.length > 0) {
                Random ra = new Random();
                int index = ra.nextInt(IADConstant.FACEBOOK_POP_IDS.length);
                String adId = IADConstant.FACEBOOK_POP_IDS[index];
                facebookInterstitial = new InterstitialAd(activity, adId);
                facebookInterstitial.buildLoadAdConfig().withAdListener(new AbstractAdListener() {
                    @Override
                    public void onAdLoaded(Ad ad) {
                        super.onAdLoaded(ad);
                        notifyLoaded(Pop.this);
                        // autoShow here calls the Facebook ad directly rather than show(), so no
                        // impression is counted on this path.
                        if (autoShow) facebookInterstitial.show();
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        super.onInterstitialDismissed(ad);
                        ad.destroy();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        super.onError(ad, adError);
                        fallbackToAdMob();
                    }
                }).build();
                facebookInterstitial.loadAd();
            } else {
                fallbackToAdMob();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reached on AdMob failure; outside group 1 it reports null.
     */
    private void fallbackToFacebook() {
        try {
            int adGroup = DbUtils.getConfig().getAdGroup();
            if (adGroup == 1) {
                loadFacebookInterstitial();
                return;
            }
            notifyLoaded(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadAdMob(int index) {
        try {
            SysConfig config = DbUtils.getConfig();
            List<String> list = AppUtils.jsonArray2List(config.getAdmob_pops());
            String adId = AppUtils.indexList(list, index);
            com.google.android.gms.ads.interstitial.InterstitialAd.load(activity, adId, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                    notifyLoaded(Pop.this);
                    // Stored before show() runs, since show() only displays a non-null AdMob ad.
                    adMobInterstitial = interstitialAd;
                    if (autoShow) {
                        show();
                    }
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    fallbackToFacebook();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
