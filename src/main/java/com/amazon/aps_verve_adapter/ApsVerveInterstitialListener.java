/*
 * Forwards HyBid interstitial events to the APS listener for the one ApsAd given at construction.
 * fetchInterstitialAd creates one per load, and the load, impression, click and dismiss events for
 * that ad all arrive here.
 */
package com.amazon.aps_verve_adapter;

import com.amazon.aps.ads.ApsAd;
import com.amazon.aps.ads.ApsLog;
import com.amazon.aps.ads.listeners.ApsAdListener;

import net.pubnative.lite.sdk.interstitial.HyBidInterstitialAd;

public class ApsVerveInterstitialListener implements HyBidInterstitialAd.Listener{

    private static final String LOGTAG = "ApsVerveInterstitialListener";

    final ApsAdListener apsAdListener;

    final ApsAd apsAd;

    public ApsVerveInterstitialListener(ApsAdListener apsAdListener, ApsAd apsAd) {
        this.apsAdListener = apsAdListener;
        this.apsAd = apsAd;
    }

    @Override
    public void onInterstitialLoaded() {
        ApsLog.i(LOGTAG,"Ad Loaded Successfully");
        apsAdListener.onAdLoaded(apsAd);
    }

    /**
     * The cause is not passed on; APS only learns that this ad failed.
     */
    @Override
    public void onInterstitialLoadFailed(Throwable throwable) {
        ApsLog.i(LOGTAG,"Ad load failed");
        apsAdListener.onAdFailedToLoad(apsAd);
    }

    /**
     * The impression callback is the only display signal this listener gets, so it fires the open
     * event and then the impression event.
     */
    @Override
    public void onInterstitialImpression() {
        ApsLog.i(LOGTAG,"Ad Displayed Successfully");
        apsAdListener.onAdOpen(apsAd);
        apsAdListener.onImpressionFired(apsAd);
    }

    @Override
    public void onInterstitialDismissed() {
        ApsLog.i(LOGTAG,"Ad Closed");
        apsAdListener.onAdClosed(apsAd);
    }

    @Override
    public void onInterstitialClick() {
        ApsLog.i(LOGTAG,"Ad clicked");
        apsAdListener.onAdClicked(apsAd);
    }

}
