/*
 * Checks GoogleCmpHandler against a simulated consent service whose results go to
 * ConsentManagementController. Nothing is sent before init and a fetch, and a fetch without a
 * debug geography reports errorCode 2. After setDebugDevices, a fetch reports consent and privacy
 * options as required. Each form records the answer held in the ump.form.addtlConsent property.
 * The grant status moves from 0 to 1 to 2 until resetConsent restores the fetched state.
 */
package com.prilefen.googleump;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.prilefen.mf.unityextendedactivity.UnityExtendedActivity;
import com.unity3d.player.SentMessages;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleCmpHandlerTest {
    private static final String FETCHED = "ConsentManagementController.OnConsentStatusFetchedCallback(";
    private static final String ANSWER = "ump.form.addtlConsent";
    /**
     * Each test gets a fresh handler, because JUnit creates a new test-class instance per method.
     */
    private final GoogleCmpHandler cmp = new GoogleCmpHandler();
    private Activity activity;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(UnityExtendedActivity.class).setup().get();
    }

    @After
    public void clearAnswer() {
        // System properties outlive a test, so clearing the answer keeps it from reaching the next
        // one.
        System.clearProperty(ANSWER);
    }

    /**
     * Builds the callback payload; only grant status, canRequestAds and status code vary, and the
     * trailing ")" closes the message. For example, state(0, false, 2) is the fetched state before
     * any answer.
     */
    private static String state(int grant, boolean canRequestAds, int status) {
        return String.format("{\"consentGrantStatus\":%d,\"privacyOptionRequired\":true,\"canRequestAds\":%b,"
                + "\"consentStatusCode\":%d,\"privacyConsentCode\":\"REQUIRED\"})", grant, canRequestAds, status);
    }

    @Test
    public void nothingBeforeInitAndFetch() {
        // A fetch before init and forms before any fetch all send nothing.
        cmp.fetchConsentStatus(activity);
        cmp.showConsentForm(activity);
        cmp.init(activity);
        cmp.showConsentForm(activity);
        cmp.showPrivacyConsentForm(activity);

        assertEquals(Collections.emptyList(), SentMessages.all());
    }

    @Test
    public void fetchWithoutDebugGeographySendsTheError() {
        cmp.init(activity);
        cmp.fetchConsentStatus(activity);
        // After the failed fetch, showing the form sends nothing; the error is the only message.
        cmp.showConsentForm(activity);

        assertEquals(Collections.singletonList(FETCHED
                + "{\"errorCode\":2,\"errorMsg\":\"No debug geography; the consent server cannot be reached\"})"),
                SentMessages.all());
    }

    @Test
    public void eeaDebugDeviceMakesConsentAndPrivacyOptionsRequired() {
        cmp.init(activity);
        // Registering this debug device lets the fetch succeed with consent required.
        cmp.setDebugDevices("33BE2250B43518CCDA7DE426D04EE231");
        cmp.fetchConsentStatus(activity);

        assertEquals(Collections.singletonList(FETCHED + state(0, false, 2)), SentMessages.all());
    }

    @Test
    public void formsRecordTheAnswerAndResetClearsIt() {
        cmp.init(activity);
        cmp.setDebugDevices("33BE2250B43518CCDA7DE426D04EE231");
        cmp.fetchConsentStatus(activity);
        // The property holds the answer that the next form records.
        System.setProperty(ANSWER, "2~1301.2878~dv.");
        cmp.showConsentForm(activity);
        System.setProperty(ANSWER, "2~1301~dv.");
        cmp.showPrivacyConsentForm(activity);
        // resetConsent sends no message, and the form shown right after it sends nothing either.
        // The following fetch reports the initial state again.
        cmp.resetConsent();
        cmp.showConsentForm(activity);
        cmp.fetchConsentStatus(activity);

        // Once a form has answered, canRequestAds is true and the status code is 3, while the
        // grant status goes from 1 to 2.
        assertEquals(Arrays.asList(
                FETCHED + state(0, false, 2),
                "ConsentManagementController.OnConsentFormShowSuccess(" + state(1, true, 3),
                "ConsentManagementController.OnPrivacyConsentFormShowSuccess(" + state(2, true, 3),
                FETCHED + state(0, false, 2)), SentMessages.all());
    }
}
