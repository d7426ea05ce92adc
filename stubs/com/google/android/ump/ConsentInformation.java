// Stand-in for Google's User Messaging Platform ConsentInformation. The consent server cannot be
// had: an update answers from the request's debug geography (the EEA: consent and privacy options
// required) and fails without one. The state is kept in the app's shared preferences.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class ConsentInformation {
    static final int UNKNOWN = 0;
    static final int REQUIRED = 2;
    static final int OBTAINED = 3;
    private static final String STATUS = "consentStatus";
    private static final String ADDITIONAL_CONSENT = "IABTCF_AddtlConsent";

    private final Context context;
    private final SharedPreferences state;

    ConsentInformation(Context context) {
        this.context = context;
        state = context.getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
    }

    public enum PrivacyOptionsRequirementStatus { UNKNOWN, REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        ConsentDebugSettings debug = parameters.debugSettings;
        if (debug == null || debug.debugGeography != ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA) {
            onFailure.onConsentInfoUpdateFailure(new FormError(2, "No debug geography; the consent server cannot be reached"));
            return;
        }
        if (getConsentStatus() != OBTAINED) {
            state.edit().putInt(STATUS, REQUIRED).apply();
        }
        onSuccess.onConsentInfoUpdateSuccess();
    }

    public int getConsentStatus() {
        return state.getInt(STATUS, UNKNOWN);
    }

    public boolean canRequestAds() {
        return getConsentStatus() == OBTAINED;
    }

    /** Only updates in the EEA succeed: once the status is known, a form is there. */
    public boolean isConsentFormAvailable() {
        return getConsentStatus() != UNKNOWN;
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return isConsentFormAvailable() ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.UNKNOWN;
    }

    /**
     * The user's answer on a form: the Additional Consent string that the caller of the run sets in
     * the system property ump.form.addtlConsent, stored where IAB's TCF keeps it. Unset, the user
     * closed the form without answering.
     */
    void recordAnswer() {
        String answer = System.getProperty("ump.form.addtlConsent");
        if (answer == null) {
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(ADDITIONAL_CONSENT, answer).apply();
        state.edit().putInt(STATUS, OBTAINED).apply();
    }

    public void reset() {
        state.edit().clear().apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(ADDITIONAL_CONSENT).apply();
    }
}
