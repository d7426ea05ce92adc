/*
 * Bridges the HyBid SDK into the APS bidder adapter interfaces. The first constructor call checks
 * that the HyBid class exists and that its version is at least 3.7.1. The adapter then supplies a
 * bidder signal token and loads and shows banner, interstitial and rewarded creatives. Each load
 * method runs validateAndGetCreative, then hands the "adm" creative to a HyBid object whose
 * listener class forwards HyBid events to the APS listener. Show methods use the object left by a
 * prior load on the same instance. Availability flags, version and signal map are static and
 * shared by every instance.
 */
package com.amazon.aps_verve_adapter;

import android.app.Application;
import android.content.Context;

import com.amazon.aps.ads.ApsAd;
import com.amazon.aps.ads.ApsLog;
import com.amazon.aps.ads.listeners.ApsAdListener;
import com.amazon.aps.ads.model.ApsAdFormat;
import com.amazon.aps.bidder.adapter.ApsBidderAdViewAdapter;
import com.amazon.aps.bidder.adapter.ApsBidderAdapter;
import com.amazon.aps.bidder.adapter.ApsBidderInterstitialAdAdapter;
import com.amazon.aps.bidder.adapter.ApsBidderRewardedAdAdapter;
import com.amazon.aps.bidder.listeners.ApsBidderSDKInitializationListener;
import com.amazon.aps.bidder.status.ApsBidderSDKInitializationStatus;
import com.amazon.aps.shared.APSAnalytics;
import com.amazon.aps.shared.ApsMetrics;
import com.amazon.aps.shared.analytics.APSEventSeverity;
import com.amazon.aps.shared.analytics.APSEventType;
import com.amazon.aps.shared.util.APSSharedUtil;
import com.amazon.aps.shared.util.ApsAsyncUtil;
import com.amazon.aps.shared.util.ApsResult;
import com.amazon.device.ads.DtbCommonUtils;
import com.amazon.device.ads.DtbDeviceDataRetriever;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.pubnative.lite.sdk.HyBid;
import net.pubnative.lite.sdk.interstitial.HyBidInterstitialAd;
import net.pubnative.lite.sdk.models.AdSize;
import net.pubnative.lite.sdk.rewarded.HyBidRewardedAd;
import net.pubnative.lite.sdk.views.HyBidAdView;

public class ApsVerveAdapter extends ApsBidderAdapter implements ApsBidderAdViewAdapter,
        ApsBidderInterstitialAdAdapter, ApsBidderRewardedAdAdapter, ApsVerveAdapterConstant {

    private static final String LOGTAG = "ApsVerveAdapter";

    /**
     * Banner view from the last loadAdView; the ApsAd gets only a weak reference, so this field
     * keeps the view alive until cleanUp destroys it.
     */
    private HyBidAdView hyBidAdView;

    /**
     * Set by fetchInterstitialAd and read by showInterstitialAd, so showing needs a prior fetch on
     * this same instance.
     */
    private HyBidInterstitialAd hyBidInterstitialAd;

    private HyBidRewardedAd hyBidRewardedAd;

    /**
     * Written by checkHyBidSDKVersion, so it stays null when the class check failed and the
     * version was never read.
     */
    private static String hyBidSDKVersion;

    /**
     * Shared by all instances; holds "bidderName" and the last token stored by the callback in
     * getSignal, and callers only ever get copies of it.
     */
    private static ConcurrentHashMap<String, Object> bidderParams = new ConcurrentHashMap<>();

    /**
     * With isSDKVersionValid it decides isHyBidSDKAvailable; both are set by constructor checks.
     */
    private static final AtomicBoolean isSDKClassAvailable = new AtomicBoolean();

    private static final AtomicBoolean isSDKVersionValid = new AtomicBoolean();

    @Override
    public String getBidderSDKVersion() {
        return hyBidSDKVersion;
    }

    @Override
    public String getAdapterSDKVersion() {
        return "2.0.1";
    }

    public ApsVerveAdapter() {
        // The && short-circuits: the version is only checked when the SDK class was found, and
        // calling HyBid without it would fail. Setting false over false also succeeds, so the flag
        // itself is read before the version check. Once a flag is true, compareAndSet fails on later
        // instances, so the checks are not repeated.
        if (isSDKClassAvailable.compareAndSet(false, checkHyBidSDKClassAvailability()) &&
                isSDKClassAvailable.get() &&
                isSDKVersionValid.compareAndSet(false, checkHyBidSDKVersion())) {
            ApsLog.d(LOGTAG, "Verve : SDK is available and version is valid");
        }
    }

    /**
     * The lookup is by class name, so it works without touching HyBid; the result is also recorded
     * as a metric.
     */
    private boolean checkHyBidSDKClassAvailability() {
        boolean isClassAvailable = APSSharedUtil.isClassExistInPackage("net.pubnative.lite.sdk.HyBid");
        ApsMetrics.customEvent("VERVE_SDK_CLASS_CHECK", String.valueOf(isClassAvailable),
                null);
        return isClassAvailable;
    }

    /**
     * A null or empty version, or any exception from HyBid or from parsing, yields false, so the
     * adapter then treats the SDK as unavailable.
     */
    private boolean checkHyBidSDKVersion() {
        try {
            hyBidSDKVersion = HyBid.getHyBidVersion();

            if (DtbCommonUtils.isNullOrEmpty(hyBidSDKVersion)) {
                return false;
            }

            return compareVersions(hyBidSDKVersion, "3.7.1") >= 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Compares dot-separated versions part by part as integers, stripping non-digits and counting
     * missing parts as 0. Example: "3.10.0" against "3.7.1" gives 3 = 3, then 10 > 7, so a
     * positive result; "3.7" against "3.7.1" gives 0 < 1 in the third part, so negative. A part
     * with no digits leaves an empty string, and Integer.parseInt throws on it.
     */
    private int compareVersions(String version1, String version2) {
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");

        int length = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < length; i++) {
            int v1 = i < parts1.length ? Integer.parseInt(parts1[i].replaceAll("[^0-9]", "")) : 0;
            int v2 = i < parts2.length ? Integer.parseInt(parts2[i].replaceAll("[^0-9]", "")) : 0;

            if (v1 != v2) {
                return Integer.compare(v1, v2);
            }
        }
        return 0;
    }

    /**
     * Maps an APS format to a fixed HyBid size; a null or unlisted format returns null, which
     * loadAdView turns into a load failure before creating any view.
     */
    private AdSize convertToHyBidSize(ApsAdFormat apsAdFormat) {
        if (apsAdFormat == null) {
            APSAnalytics.logEvent(APSEventSeverity.FATAL, APSEventType.EXCEPTION,
                    "Verve: Null AdFormat passed");
            return null;
        }

        switch (apsAdFormat) {
            case BANNER:
                return AdSize.SIZE_320x50;
            case MREC:
                return AdSize.SIZE_300x250;
            case LEADERBOARD:
                return AdSize.SIZE_728x90;
            case BANNER_SMART:
                // Smart banners take the leaderboard size on tablets and the phone banner size
                // otherwise.
                return DtbDeviceDataRetriever.isTablet() ? AdSize.SIZE_728x90 : AdSize.SIZE_320x50;
            default:
                return null;
        }
    }

    /**
     * Reports each failure to the listener itself, so callers just return on false. The SDK check
     * runs first, so no creative is read when HyBid is missing.
     */
    private boolean validateAndGetCreative(Context context, ApsAd apsAd, ApsAdListener apsAdListener) {
        if (!isHyBidSDKAvailable() || DtbCommonUtils.isNullOrEmpty(apsAd.getBridgingBidderExtra())) {
            apsAdListener.onAdFailedToLoad(apsAd);
            return false;
        }

        // An empty "adm" entry is rejected here, so the load methods can read it afterwards
        // without checking again.
        if (DtbCommonUtils.isNullOrEmpty(apsAd.getBridgingBidderExtra()
                .optString("adm"))) {
            APSAnalytics.logEvent(APSEventSeverity.FATAL, APSEventType.EXCEPTION,
                    "Verve: Empty creative");
            apsAdListener.onAdFailedToLoad(apsAd);
            return false;
        }
        return true;
    }

    /**
     * The banner view is destroyed, but the interstitial and rewarded objects are only dropped, so
     * a later show call reports failure until a new load.
     */
    @Override
    public void cleanUp() {
        if (hyBidAdView != null) {
            hyBidAdView.destroy();
            hyBidAdView = null;
        }
        hyBidInterstitialAd = null;
        hyBidRewardedAd = null;
    }

    @Override
    public void fetchInterstitialAd(Context context, ApsAd apsAd, ApsAdListener apsAdListener) {
        if (!validateAndGetCreative(context, apsAd, apsAdListener)) return;
        try {
            // Load, impression and click results reach the APS listener through this listener, not
            // through this method.
            ApsVerveInterstitialListener hyBidListener = new ApsVerveInterstitialListener(apsAdListener, apsAd);
            hyBidInterstitialAd = new HyBidInterstitialAd(context, "", hyBidListener);
            String creativeData = apsAd.getBridgingBidderExtra().optString("adm");
            // The load result arrives later through the listener; the metric below only records
            // that prepareAd returned without throwing.
            hyBidInterstitialAd.prepareAd(creativeData);
            ApsMetrics.customEvent("VERVE_INTERSTITIAL_LOAD_AD", "SUCCESS", null);
        } catch (Exception e) {
            APSAnalytics.logEvent(APSEventSeverity.FATAL, APSEventType.EXCEPTION, e);
            apsAdListener.onAdFailedToLoad(apsAd);
        }
    }

    @Override
    public Map<String, Object> getSignal() {
        if (!isHyBidSDKAvailable()) {
            ApsLog.e(LOGTAG, "VERVE SDK not available");
            bidderParams.put("bidderName", "HyBid");
            bidderParams.put("token", "");
            return new HashMap<>(bidderParams);
        }

        // The callback stores the token in the shared map, so the copy returned below holds it
        // only if the callback has already run; otherwise it holds any token from an earlier call.
        ApsAsyncUtil.getInstance().runAsyncAndCallback(
                this::processToken,
                (result, token) -> {
                    // An empty token counts as failure, which covers processToken's empty result
                    // after an exception, and any earlier token stays in place.
                    if (result == ApsResult.SUCCESS && !DtbCommonUtils.isNullOrEmpty(token)) {
                        bidderParams.put("token", token);
                        ApsMetrics.customEvent("VERVE_GET_TOKEN", "SUCCESS", null);
                    } else {
                        ApsMetrics.customEvent("VERVE_GET_TOKEN", "FAILURE", null);
                    }
                });

        bidderParams.put("bidderName", "HyBid");

        return new HashMap<>(bidderParams);
    }

    @Override
    public void initialize(Context context, ApsBidderSDKInitializationListener apsBidderSDKInitializationListener) {
        try {
            // HyBid takes the Application, so the application context is cast; unless an exception
            // is thrown here, the outcome reaches the listener only through this callback.
            HyBid.initialize("YOUR_VERVE_APP_TOKEN", (Application) context.getApplicationContext(), (success) -> {
                if (success) {
                    apsBidderSDKInitializationListener.OnInitializationComplete(ApsBidderSDKInitializationStatus.SUCCESS, "");
                } else {
                    apsBidderSDKInitializationListener.OnInitializationComplete(ApsBidderSDKInitializationStatus.FAILURE, "VERVE SDK initialization failed");
                }
            });
        } catch (Exception e) {
            // A failed cast or an exception from HyBid is reported as FAILURE with the exception
            // message.
            APSAnalytics.logEvent(APSEventSeverity.FATAL, APSEventType.EXCEPTION, e);
            apsBidderSDKInitializationListener.OnInitializationComplete(ApsBidderSDKInitializationStatus.FAILURE, "VERVE SDK initialization exception: " + e.getMessage());
        }
    }

    /**
     * True only when both constructor checks succeeded; getSignal and every load method, through
     * validateAndGetCreative, gate on it.
     */
    public boolean isHyBidSDKAvailable() {
        return isSDKClassAvailable.get() && isSDKVersionValid.get();
    }

    @Override
    public void loadAdView(final Context context, final ApsAd apsAd, final ApsAdListener apsAdListener) {
        if (!validateAndGetCreative(context, apsAd, apsAdListener)) return;
        String creativeData = apsAd.getBridgingBidderExtra().optString("adm");
        try {
            AdSize adSize = convertToHyBidSize(apsAd.getApsAdFormat());
            if (adSize == null) {
                apsAdListener.onAdFailedToLoad(apsAd);
                return;
            }
            hyBidAdView = new HyBidAdView(context,adSize);
            hyBidAdView.setAutoShowOnLoad(true);
            hyBidAdView.renderAd(creativeData, new ApsVerveBannerListener(apsAdListener, apsAd));
            apsAd.getAdView().setViewWeakReference(new WeakReference<>(hyBidAdView));
            ApsMetrics.customEvent("VERVE_DISPLAY_LOAD_ADVIEW", "SUCCESS", null);
        } catch (Exception e) {
            APSAnalytics.logEvent(APSEventSeverity.FATAL, APSEventType.EXCEPTION, e);
            apsAdListener.onAdFailedToLoad(apsAd);
        }
    }

    @Override
    public void loadRewardedAd(Context context, ApsAd apsAd, ApsAdListener apsAdListener) {
        if (!validateAndGetCreative(context, apsAd, apsAdListener)) return;
        try {
            ApsVerveRewardedListener hyBidListener = new ApsVerveRewardedListener(apsAdListener, apsAd);
            // As in fetchInterstitialAd, the outcome arrives through the listener, and the metric
            // only records that prepareAd did not throw.
            hyBidRewardedAd = new HyBidRewardedAd(context, "", hyBidListener);
            String creativeData = apsAd.getBridgingBidderExtra().optString("adm");
            hyBidRewardedAd.prepareAd(creativeData);
            ApsMetrics.customEvent("VERVE_REWARDED_LOAD_AD", "SUCCESS", null);
        } catch (Exception e) {
            APSAnalytics.logEvent(APSEventSeverity.FATAL, APSEventType.EXCEPTION, e);
            apsAdListener.onAdFailedToLoad(apsAd);
        }
    }

    /*
     * Retrieves the encoded request signal data from the HyBid SDK
     * */
    String processToken() {
        // Starts empty so that an exception returns an empty token, which getSignal's callback
        // counts as failure.
        String encS2STokenData = "";
        try {
            encS2STokenData = HyBid.getEncodedCustomRequestSignalData();
            ApsMetrics.customEvent("VERVE_GET_SIGNAL", "SUCCESS", null);
            return encS2STokenData;
        } catch (Exception e) {
            APSAnalytics.logEvent(APSEventSeverity.FATAL, APSEventType.EXCEPTION, e);
        }
        ApsMetrics.customEvent("VERVE_GET_SIGNAL", "FAILURE", null);
        return encS2STokenData;
    }

    @Override
    public void showInterstitialAd(Context context, ApsAd apsAd, ApsAdListener apsAdListener) {
        try {
            // Fails when no fetch has run, when cleanUp cleared the object, or when HyBid does not
            // report the ad as ready.
            if (hyBidInterstitialAd != null && hyBidInterstitialAd.isReady()) {
                hyBidInterstitialAd.show();
                ApsMetrics.customEvent("VERVE_INTERSTITIAL_SHOW_AD", "SUCCESS", null);
            } else {
                ApsMetrics.customEvent("VERVE_INTERSTITIAL_SHOW_AD", "FAILURE", null);
                // A show that cannot happen is reported through onAdFailedToLoad, the same
                // callback as a load failure.
                apsAdListener.onAdFailedToLoad(apsAd);
            }
        } catch (Exception e) {
            APSAnalytics.logEvent(APSEventSeverity.FATAL, APSEventType.EXCEPTION, e);
            apsAdListener.onAdFailedToLoad(apsAd);
        }
    }

    @Override
    public void showRewaredAd(Context context, ApsAd apsAd, ApsAdListener apsAdListener) {
        try {
            if (hyBidRewardedAd != null && hyBidRewardedAd.isReady()) {
                hyBidRewardedAd.show();
                ApsMetrics.customEvent("VERVE_REWARDED_SHOW_AD", "SUCCESS", null);
            } else {
                ApsMetrics.customEvent("VERVE_REWARDED_SHOW_AD", "FAILURE", null);
                apsAdListener.onAdFailedToLoad(apsAd);
            }
        } catch (Exception e) {
            APSAnalytics.logEvent(APSEventSeverity.FATAL, APSEventType.EXCEPTION, e);
            apsAdListener.onAdFailedToLoad(apsAd);
        }
    }
}
