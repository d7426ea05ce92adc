/*
 * Bridges the Google User Messaging Platform consent flow to a Unity game, reporting every outcome
 * as a JSON string through UnityPlayer.UnitySendMessage to the object named by
 * UnityCallbackHandler. init must run first: it builds the request parameters and obtains
 * ConsentInformation, and setDebugDevices and resetConsent use what it creates. fetchConsentStatus
 * then asks for a consent info update and, only on success, sets consentInfoGathered. Until both
 * initDone and consentInfoGathered are true, the two show methods return early and the status
 * queries report NONE or false; the form calls themselves are moved onto the UI thread.
 */
package com.prilefen.googleump;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleCmpHandler {
    private ConsentInformation consentInformation;
    private ConsentRequestParameters consentRequestParameters;
    private ConsentDebugSettings debugSettings;
    /**
     * Kept after init so setDebugDevices can add to it; hashed test device ids added by separate
     * calls accumulate on this one builder.
     */
    private ConsentDebugSettings.Builder debugSettingsBuilder;
    private String TAG = "ConsentManagementController_AndroidPlugin";
    /**
     * Name of the Unity GameObject that receives every UnitySendMessage call in this class, so a
     * scene object with this name must exist for callbacks to arrive.
     */
    private String UnityCallbackHandler = "ConsentManagementController";
    /**
     * Set only by a successful consent info update and never set back to false, not even by
     * resetConsent.
     */
    private boolean consentInfoGathered = false;
    private boolean initDone = false;
    /**
     * Builds an object with errorCode and errorMsg from a UMP form error; returns null if building
     * the JSON throws, and that null is then passed on to Unity as the message.
     */
    private String getErrorResponseToUnity(FormError error) {
        JSONObject errorJson = new JSONObject();
        try {
            errorJson.put("errorCode", error.getErrorCode());
            errorJson.put("errorMsg", error.getMessage());
            return errorJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Snapshot sent on every successful callback: consentGrantStatus is a ConsentStatus code from
     * isConsentGranted, and the other fields come straight from ConsentInformation, which is only
     * set once init has run.
     */
    private String getSuccessResponseToUnity(Activity unityActivity) {
        JSONObject success = new JSONObject();
        try {
            success.put("consentGrantStatus", isConsentGranted(unityActivity));
            success.put("privacyOptionRequired", isPrivacyOptionsRequired());
            success.put("canRequestAds", consentInformation.canRequestAds());
            success.put("consentStatusCode", consentInformation.getConsentStatus());
            success.put("privacyConsentCode", consentInformation.getPrivacyOptionsRequirementStatus());
            return success.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    private boolean shouldRequestConsent() {
        return initDone && consentInfoGathered && consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }
    /**
     * Derives the grant from the IAB additional consent string in default shared preferences
     * rather than from UMP. It returns NONE before init and a successful fetch or when the key is
     * absent, ACCEPTED when id 2878 appears in the second '~' field, and DECLINED otherwise.
     */
    @ConsentStatus
    private int isConsentGranted(Activity unityActivity){
        if (initDone == false || consentInfoGathered == false) {
            return ConsentStatus.NONE;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(unityActivity);
        if (prefs.contains("IABTCF_AddtlConsent") == false) {
            return ConsentStatus.NONE;
        }
        String vendorConsent = prefs.getString("IABTCF_AddtlConsent", "");
        // The consented vendor ids are the dot-separated list after the version, e.g.
        // "2~1301.2878~dv.".
        String[] consentParts = vendorConsent.split("~");
        // Example: "2~~dv." splits into "2", "" and "dv.", and the empty second field holds no
        // ids, so the result is DECLINED; a value with no '~' has one part and is DECLINED too.
        boolean mfAppliovinVendorConsent = consentParts.length > 1 && Arrays.asList(consentParts[1].split("\\.")).contains("2878");
        Log.d(TAG, String.format("isConsentGranted:: " + mfAppliovinVendorConsent));
        if (mfAppliovinVendorConsent) {
            return ConsentStatus.ACCEPTED;
        }
        return ConsentStatus.DECLINED;
    }
    /**
     * False until both init and a successful fetch have happened, whatever UMP would report before
     * then.
     */
    private boolean isPrivacyOptionsRequired(){
        return initDone && consentInfoGathered && consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }
    /**
     * Must run on the main thread, which showPrivacyConsentForm arranges. Errors and success both
     * go to OnPrivacyConsentFormShowSuccess, told apart by their keys: errorCode and errorMsg
     * versus consentGrantStatus and the rest.
     */
    private void loadPrivacyConsentForm(Activity unityActivity) {
        UserMessagingPlatform.showPrivacyOptionsForm(
                unityActivity,
                formError -> {
                    if (formError != null) {
                        String error = getErrorResponseToUnity(formError);
                        Log.d(TAG, String.format("OnPrivacyConsentFormDismissedListener::Error %s", error));
                        UnityPlayer.UnitySendMessage(UnityCallbackHandler, "OnPrivacyConsentFormShowSuccess", error);
                    }
                    else {
                        String success = getSuccessResponseToUnity(unityActivity);
                        Log.d(TAG, String.format("OnPrivacyConsentFormDismissedListener:: %s", success));
                        UnityPlayer.UnitySendMessage(UnityCallbackHandler, "OnPrivacyConsentFormShowSuccess", success);
                    }
                });
    }
    /**
     * Both outcomes go to the same Unity method, OnConsentFormShowSuccess; the success payload is
     * built when the listener fires, so it reads the consent state at that moment.
     */
    private void loadForm(Activity unityActivity) {
        // Loads a consent form. Must be called on the main thread.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                unityActivity,
                formError -> {
                    if (formError != null) {
                        String error = getErrorResponseToUnity(formError);
                        Log.d(TAG, String.format("OnConsentFormDismissedListener::Error %s", error));
                        UnityPlayer.UnitySendMessage(UnityCallbackHandler, "OnConsentFormShowSuccess", error);
                    }
                    else {
                        String success = getSuccessResponseToUnity(unityActivity);
                        Log.d(TAG, String.format("OnConsentFormDismissedListener:: %s", success));
                        UnityPlayer.UnitySendMessage(UnityCallbackHandler, "OnConsentFormShowSuccess", success);
                    }
                });
    }
    /**
     * Debug settings are built here with no test devices. A later setDebugDevices call rebuilds
     * consentRequestParameters with its debug settings.
     */
    public void init(Activity unityActivity) {
        Log.d(TAG, String.format("init::called"));
        // Calling init again replaces this builder, dropping any test devices added earlier by
        // setDebugDevices.
        debugSettingsBuilder = new ConsentDebugSettings.Builder(unityActivity);
        debugSettings = debugSettingsBuilder.build();
        // Users are not tagged as under age of consent.
        consentRequestParameters = new ConsentRequestParameters
                .Builder()
                .setConsentDebugSettings(debugSettings)
                .setTagForUnderAgeOfConsent(false)
                .build();
        consentInformation = UserMessagingPlatform.getConsentInformation(unityActivity);
        // Set last, so the guards in the other methods only pass once consentInformation exists.
        initDone = true;
    }
    /**
     * Does nothing and sends nothing to Unity before init. It uses the request parameters as they
     * are at call time, so setDebugDevices must come first to take effect. Success and failure
     * both report to OnConsentStatusFetchedCallback; only success sets consentInfoGathered, so
     * after a failure the show methods keep returning early until a later fetch succeeds.
     */
    public void fetchConsentStatus(Activity unityActivity) {
        Log.d(TAG, String.format("fetchConsentStatus::%s", initDone));
        if (initDone==false) {
            return;
        }
        consentInformation.requestConsentInfoUpdate(
                unityActivity,
                consentRequestParameters,
                () -> {
                    consentInfoGathered = true;
                    String success = getSuccessResponseToUnity(unityActivity);
                    Log.d(TAG, String.format("OnConsentInfoUpdateSuccessListener:: %s", success));
                    UnityPlayer.UnitySendMessage(UnityCallbackHandler, "OnConsentStatusFetchedCallback", success);
                },
                formError -> {
                    JSONObject errorJson = new JSONObject();
                    String error = getErrorResponseToUnity(formError);
                    Log.d(TAG, String.format("OnConsentInfoUpdateFailureListener:: %s", error));
                    UnityPlayer.UnitySendMessage(UnityCallbackHandler, "OnConsentStatusFetchedCallback", error);
                }
        );

    }
    /**
     * Returns silently, with no Unity callback, when init or a successful fetch is missing or when
     * UMP reports no form available; otherwise loadForm runs on the UI thread.
     */
    public void showConsentForm(Activity unityActivity) {
        if (initDone==false || consentInfoGathered==false) {
            return;
        }
        // Load a consent form.
        if (consentInformation.isConsentFormAvailable()) {
            unityActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadForm(unityActivity);
                }
            });
        }
    }

    /**
     * Guarded the same way as showConsentForm, including the isConsentFormAvailable check, before
     * the privacy options form is shown on the UI thread.
     */
    public void showPrivacyConsentForm(Activity unityActivity) {
        if (initDone==false || consentInfoGathered==false) {
            return;
        }
        // Load a consent form.
        if (consentInformation.isConsentFormAvailable()) {
            unityActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadPrivacyConsentForm(unityActivity);
                }
            });
        }
    }
    /**
     * Must follow init, since it adds to the builder that init created. Each call adds another
     * hashed device id, forces EEA debug geography and rebuilds the request parameters; only
     * fetches made afterwards use them.
     */
    public void setDebugDevices(String hashId) {
        Log.d(TAG, String.format("setDebugDevices::%s", hashId));
        debugSettingsBuilder.addTestDeviceHashedId(hashId);
        debugSettingsBuilder.setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA);
        debugSettings = debugSettingsBuilder.build();
        consentRequestParameters = new ConsentRequestParameters.Builder().setConsentDebugSettings(debugSettings).setTagForUnderAgeOfConsent(false).build();
    }
    /**
     * Clears the consent state that UMP stores and needs init first; initDone and
     * consentInfoGathered keep their values after the reset.
     */
    public void resetConsent() {
        Log.d(TAG, String.format("resetConsent::"));
        consentInformation.reset();
    }

}
