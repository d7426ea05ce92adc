/*
 * Forwards HyBid rewarded-ad events to the APS listener for the ApsAd it was created with.
 * loadRewardedAd builds one per load, and the load, open, click, reward and close events for that
 * ad arrive here.
 */
package com.amazon.aps_verve_adapter;

import com.amazon.aps.ads.ApsAd;
import com.amazon.aps.ads.ApsLog;
import com.amazon.aps.ads.listeners.ApsAdListener;

import net.pubnative.lite.sdk.rewarded.HyBidRewardedAd;

public class ApsVerveRewardedListener implements HyBidRewardedAd.Listener {

    private static final String LOGTAG = "ApsVerveRewardedListener";

    final ApsAdListener apsAdListener;

    final ApsAd apsAd;

    public ApsVerveRewardedListener(ApsAdListener apsAdListener, ApsAd apsAd) {
        this.apsAdListener = apsAdListener;
        this.apsAd = apsAd;
    }

    @Override
    public void onRewardedLoaded() {
        ApsLog.i(LOGTAG,"Ad Loaded Successfully");
        apsAdListener.onAdLoaded(apsAd);
    }

    /**
     * The throwable is dropped, so APS sees a plain load failure without its cause.
     */
    @Override
    public void onRewardedLoadFailed(Throwable throwable) {
        ApsLog.i(LOGTAG,"Ad load failed");
        apsAdListener.onAdFailedToLoad(apsAd);
    }

    /**
     * Opening fires the open event and then the impression event, as the interstitial listener
     * does on impression.
     */
    @Override
    public void onRewardedOpened() {
        ApsLog.i(LOGTAG,"Ad Displayed Successfully");
        apsAdListener.onAdOpen(apsAd);
        apsAdListener.onImpressionFired(apsAd);
    }

    @Override
    public void onRewardedClick() {
        ApsLog.i(LOGTAG,"Ad clicked");
        apsAdListener.onAdClicked(apsAd);
    }

    /**
     * Earning the reward is reported to APS as video completion.
     */
    @Override
    public void onReward() {
        ApsLog.i(LOGTAG,"User earned reward");
        apsAdListener.onVideoCompleted(apsAd);
    }

    @Override
    public void onRewardedClosed() {
        ApsLog.i(LOGTAG,"Ad Closed");
        apsAdListener.onAdClosed(apsAd);
    }
}
