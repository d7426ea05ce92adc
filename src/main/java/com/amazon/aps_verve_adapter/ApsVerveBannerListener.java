/*
 * Forwards HyBid banner view events to the APS listener, always passing the ApsAd it was built
 * with; loadAdView creates one for each render.
 */
package com.amazon.aps_verve_adapter;

import com.amazon.aps.ads.ApsAd;
import com.amazon.aps.ads.ApsLog;
import com.amazon.aps.ads.listeners.ApsAdListener;

import net.pubnative.lite.sdk.views.HyBidAdView;

public class ApsVerveBannerListener implements HyBidAdView.Listener {

    private static final String LOGTAG = "ApsVerveBannerListener";

    /**
     * Fixed at construction, so one listener serves exactly one ad.
     */
    final ApsAdListener apsAdListener;

    final ApsAd apsAd;

    public ApsVerveBannerListener(ApsAdListener apsAdListener, ApsAd apsAd) {
        this.apsAdListener = apsAdListener;
        this.apsAd = apsAd;
    }

    @Override
    public void onAdClick() {
        ApsLog.i(LOGTAG, "AdView clicked");
        apsAdListener.onAdClicked(apsAd);
    }

    @Override
    public void onAdImpression() {
        ApsLog.i(LOGTAG, "Impression fired");
        apsAdListener.onImpressionFired(apsAd);
    }

    /**
     * The throwable is not passed on, so APS learns only that this ad failed, not why.
     */
    @Override
    public void onAdLoadFailed(Throwable throwable) {
        ApsLog.i(LOGTAG, "AdView load failed");
        apsAdListener.onAdFailedToLoad(apsAd);
    }

    @Override
    public void onAdLoaded() {
        ApsLog.i(LOGTAG, "AdView Loaded");
        apsAdListener.onAdLoaded(apsAd);
    }
}
