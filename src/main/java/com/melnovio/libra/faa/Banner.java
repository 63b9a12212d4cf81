/*
 * Shows one banner ad, requesting AdMob first with the unit picked by index from the stored
 * config's AdMob banner list, then switching networks on failure according to the config's ad
 * group, which is reread at each step. An AdMob failure moves to a random Facebook unit only under
 * group 1; a Facebook failure, or an empty Facebook ID list, retries AdMob at index 0 only under
 * group 2. Either network's success callback sets the loaded flag. That flag turns later load
 * calls into no-ops until the view is detached, when both ad views are destroyed and the flag is
 * cleared.
 */
package com.melnovio.libra.faa;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.melnovio.libra.IADConstant;
import com.melnovio.libra.hrmo.SysConfig;
import com.melnovio.libra.ptqotd.AppUtils;
import com.melnovio.libra.ptqotd.DbUtils;

import java.util.List;
import java.util.Random;

public class Banner extends FrameLayout {
    com.google.android.gms.ads.AdView adMobView;
    AdView facebookView;


    public Banner(@NonNull Context context) {
        super(context);
    }

    public Banner(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public Banner(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void load(int index) {
        if (loaded) return;
        try {
            DbUtils.getConfig();
            this.loadAdMob(index);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Set only by a network's onAdLoaded and cleared on detach, so a load that is still pending or
     * has failed does not block another load call.
     */
    boolean loaded;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleared so that a banner reattached to a window loads afresh on its next load call.
        loaded = false;
        try {
            if (facebookView != null) {
                facebookView.destroy();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Each destroy runs in its own try, so an exception from the Facebook view does not skip
        // the AdMob one.
        try {
            if (adMobView != null) {
                adMobView.destroy();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void fallbackToAdMob() {
        try {
            int adGroup = DbUtils.getConfig().getAdGroup();
            if (adGroup == 2) {
                loadAdMob(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadFacebook() {
        // Drops any view from an earlier attempt so only the newly created ad view is a child.
        removeAllViews();
        try {
            if (IADConstant.FACEBOOK_BANNER_IDS != null && IADConstant.FACEBOOK_BANNER_IDS.length > 0) {
                Random ra = new Random();
                // nextInt yields 0 to length minus one, so with three IDs the index is 0, 1 or 2.
                int index = ra.nextInt(IADConstant.FACEBOOK_BANNER_IDS.length);
                String adId = IADConstant.FACEBOOK_BANNER_IDS[index];
                facebookView = new AdView(getContext(), adId, AdSize.BANNER_HEIGHT_90);
                facebookView.buildLoadAdConfig().withAdListener(new AbstractAdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        super.onError(ad, adError);
                        fallbackToAdMob();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        super.onAdLoaded(ad);
                        loaded = true;
                    }
                }).build();
                facebookView.loadAd();
                // The view is added at once, while the load is still pending.
                addView(facebookView);
                return;
            }
            fallbackToAdMob();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void fallbackToFacebook() {
        try {
            int adGroup = DbUtils.getConfig().getAdGroup();
            if (adGroup == 1) {
                loadFacebook();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * One request object is reused for every AdMob load of this banner.
     */
    AdRequest adRequest = new AdRequest.Builder().build();

    private void loadAdMob(int index) {
        removeAllViews();
        try {
            SysConfig config = DbUtils.getConfig();
            List<String> list = AppUtils.jsonArray2List(config.getAdmob_banners());
            // The index selects which configured AdMob banner unit to request; the fallback path
            // passes 0.
            String adId = AppUtils.indexList(list, index);
            adMobView = new com.google.android.gms.ads.AdView(getContext());
            adMobView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
            adMobView.setAdUnitId(adId);
            adMobView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    fallbackToFacebook();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    loaded = true;
                }
            });
            adMobView.loadAd(adRequest);
            addView(adMobView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
