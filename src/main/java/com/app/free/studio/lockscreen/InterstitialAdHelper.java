/*
 * Loads one interstitial ad at a time and shows it when it is ready. loadAd creates the ad only
 * when none is held; a failed load, a close and a show all clear the field so a later loadAd can
 * start fresh, and a failed load also sets a flag that loadAdIfRetry checks. A close listener set
 * before showing is called once on dismissal and then dropped.
 */
package com.app.free.studio.lockscreen;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdHelper {
    public interface AdCloseListener{
        void onAdDismissed();
    }

    protected InterstitialAd interstitialAd;
    /**
     * Set when a load fails and cleared when a new load starts, so loadAdIfRetry reloads only
     * after a failure.
     */
    private boolean retryOnLoad = false;

    private AdCloseListener closeListener;

    public void setCloseListener(AdCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public AdCloseListener getCloseListener() {
        return closeListener;
    }

    private boolean logEnabled = true;

    /**
     * Does nothing while an ad is held, whether loading or loaded, so repeated calls issue a
     * single request.
     */
    public void loadAd(Context context, String id) {
        final InterstitialAdHelper helper = this;
        if (interstitialAd == null) {
            retryOnLoad = false;
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(id);
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("97144C79A3033550AD2B84304CFA8400").addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
            interstitialAd.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    if(logEnabled) { Log.i("ad", " onAdLoaded"); }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if(logEnabled) { Log.i("ad", " onAdFailedToLoad"); }
                    // Clearing the field lets the next loadAd or loadAdIfRetry build a new ad
                    // object.
                    helper.interstitialAd = null;
                    retryOnLoad = true;
                }

                public void onAdClosed() {
                    if (closeListener != null) {
                        closeListener.onAdDismissed();
                        // Cleared so the listener fires for one dismissal only.
                        closeListener = null;
                    }
                    if(logEnabled) { Log.i("ad", " onAdClosed"); }
                    super.onAdClosed();
                    helper.interstitialAd = null;
                }

                @Override
                public void onAdOpened() {
                    if(logEnabled) { Log.i("ad", " onAdOpened"); }
                    super.onAdOpened();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }
            });
            try {
                interstitialAd.loadAd(adRequest);
            } catch(Exception e) {
                interstitialAd = null;
                e.printStackTrace();
            }
        }
    }

    public void loadAdIfRetry(Context context, String id) {
        if(retryOnLoad) {
            loadAd(context, id);
        }
    }

    public void showAd() {
        try {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
                // The shown ad is dropped at once, so isAdReady turns false and the next show
                // needs a new load.
                interstitialAd = null;
            }
        } catch(Exception e) {
            e.printStackTrace();
            interstitialAd = null;
        }
    }

    public boolean isAdReady() {
        return (interstitialAd != null && interstitialAd.isLoaded());
    }
}
