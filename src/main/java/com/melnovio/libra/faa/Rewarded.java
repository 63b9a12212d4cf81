/*
 * Loads one rewarded ad, requesting AdMob first with the unit picked by index from the config's
 * AdMob reward list, then moving between AdMob and a random Facebook rewarded unit according to
 * the config's ad group. An AdMob failure tries Facebook only under group 1; a Facebook failure or
 * an empty ID list retries AdMob at index 0 only under group 2. The listener's onRewardedLoaded is
 * posted no sooner than AD_LOAD_DELAY milliseconds after construction, with this object on success
 * or null when no fallback remains. Rewards reach onRewarded with true, either from AdMob's
 * callback passed in show() or from Facebook's video-completed event.
 */
package com.melnovio.libra.faa;

import android.app.Activity;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.melnovio.libra.IADConstant;
import com.melnovio.libra.IConstant;
import com.melnovio.libra.hrmo.SysConfig;
import com.melnovio.libra.ptqotd.AppUtils;
import com.melnovio.libra.ptqotd.DbUtils;

import java.util.List;
import java.util.Random;

public class Rewarded {
    Activity activity;
    boolean autoShow;
    AdListener listener;
    /**
     * Set at construction, so the load callback delay is measured from creation rather than from
     * load().
     */
    long lastLoadTime;
    /**
     * When set, each show() stamps the end time and increments the reward count in the config.
     * Unlike Pop, loading is never held back by an interval here.
     */
    boolean countReward;

    public Rewarded(Activity activity, boolean autoShow, boolean countReward, AdListener listener) {
        this.activity = activity;
        this.autoShow = autoShow;
        this.listener = listener;
        this.lastLoadTime = System.currentTimeMillis();
        this.countReward = countReward;
    }

    public Rewarded(Activity activity, boolean autoShow, AdListener listener) {
        this(activity, autoShow, false, listener);
    }

    public Rewarded(Activity activity, AdListener listener) {
        this(activity, true, listener);
    }

    /**
     * Counting happens before any ad is checked, so a show() with nothing loaded still raises the
     * reward count and end time.
     */
    public void show() {
        try {
            if (this.countReward) {
                SysConfig config = DbUtils.getConfig();
                config.setEndTime(System.currentTimeMillis());
                config.setRewardCount(config.getRewardCount() + 1);
                DbUtils.updateSystemConfig(config);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (adMobRewarded != null) {
                // The AdMob reward arrives through this callback, not at show time, so the
                // listener hears of it only once the SDK reports the reward earned.
                adMobRewarded.show(activity, rewardItem -> {
                    if (listener != null) {
                        listener.onRewarded(Rewarded.this, true);
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (facebookRewarded != null) {
                if (facebookRewarded.isAdLoaded()) {
                    facebookRewarded.show();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    RewardedVideoAd facebookRewarded;
    RewardedAd adMobRewarded;
    AdRequest adRequest = new AdRequest.Builder().build();
    /**
     * Created with the constructing thread's Looper, so that thread needs one and receives the
     * listener callbacks.
     */
    private final Handler handler = new Handler();

    // Notifies the listener no earlier than two seconds after construction.
    private void notifyLoaded(Rewarded rewarded) {
        try {
            long elapsed = (System.currentTimeMillis() - this.lastLoadTime);
            long delay = IConstant.AD_LOAD_DELAY - elapsed;
            // Clamping keeps the delay non-negative: with a 2000 ms constant, a load finished 2500
            // ms after construction posts at once instead of at -500.
            if (delay < 0) delay = 0;
            handler.postDelayed(() -> {
                if (listener != null) {
                    listener.onRewardedLoaded(rewarded);
                }
            }, delay);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * There is no interval check here, unlike the interstitial loader; loading goes straight to
     * AdMob.
     */
    public void load(int index) {
        try {
            DbUtils.getConfig();
            this.loadAdMobRewarded(index);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadFacebookRewarded() {
        try {
            if (IADConstant.FACEBOOK_REWARDED_IDS != null && IADConstant.FACEBOOK_REWARDED_IDS.length > 0) {
                Random ra = new Random();
                // Picks uniformly among the Facebook rewarded IDs, from 0 to length minus one.
                int index = ra.nextInt(IADConstant.FACEBOOK_REWARDED_IDS.length);
                String adId = IADConstant.FACEBOOK_REWARDED_IDS[index];
                facebookRewarded = new RewardedVideoAd(activity, adId);
                facebookRewarded.buildLoadAdConfig().withAdListener(new AbstractAdListener() {
                    @Override
                    public void onRewardedVideoCompleted() {
                        // Facebook signals the reward when the video completes rather than through
                        // show().
                        if (listener != null) {
                            listener.onRewarded(Rewarded.this, true);
                        }
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        fallbackToAdMobRewarded();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        notifyLoaded(Rewarded.this);
                        // Goes through show(), so countReward is applied on the Facebook path as
                        // well.
                        if (autoShow) show();
                    }
                }).build();
                facebookRewarded.loadAd();
            } else {
                fallbackToAdMobRewarded();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reached on a Facebook error or an empty ID list; outside group 2 it reports null so the
     * listener is not left waiting.
     */
    private void fallbackToAdMobRewarded() {
        try {
            int adGroup = DbUtils.getConfig().getAdGroup();
            if (adGroup == 2) {
                loadAdMobRewarded(0);
                return;
            }
            notifyLoaded(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadAdMobRewarded(int index) {
        try {
            SysConfig config = DbUtils.getConfig();
            List<String> list = AppUtils.jsonArray2List(config.getAdmob_rewards());
            String adId = AppUtils.indexList(list, index);

            RewardedAd.load(activity, adId, adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                    // Assigned before show() so that show() finds a non-null AdMob ad.
                    adMobRewarded = rewardedAd;
                    notifyLoaded(Rewarded.this);
                    if (autoShow) {
                        show();
                    }
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    fallbackToFacebookRewarded();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reached on AdMob failure; outside group 1 it reports null.
     */
    private void fallbackToFacebookRewarded() {
        try {
            int adGroup = DbUtils.getConfig().getAdGroup();
            if (adGroup == 1) {
                loadFacebookRewarded();
                return;
            }
            notifyLoaded(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
