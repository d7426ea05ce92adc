/*
 * Bridges Unity to the Google Play Age Signals API. request reads the current Unity activity,
 * posts work to the main thread and runs checkAgeSignals. It sends results back with
 * UnitySendMessage: a JSON string to the success method, or a numeric code as a string to the
 * error method. A verificationStateOverride can swap the real manager for a FakeAgeSignalsManager
 * primed with a canned result from buildFakeResult. Every error path goes through sendError, which
 * drops the message when the target object or method name is missing.
 */
package com.prilefen.agesignals;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.play.agesignals.AgeSignalsException;
import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsManagerFactory;
import com.google.android.play.agesignals.AgeSignalsRequest;
import com.google.android.play.agesignals.AgeSignalsResult;
import com.google.android.play.agesignals.testing.FakeAgeSignalsManager;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Google Play Age Signals wrapper called from Unity via {@link com.unity3d.player.UnityPlayer}.
 */
public final class AgeSignalsBridge 
{

    private static final String LOG_TAG = "AgeSignalsBridge";

    /**
     * Bound to the main looper, so the work posted by request runs on the UI thread whichever
     * thread Unity calls from.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Private so the class is used only through its static methods.
     */
    private AgeSignalsBridge() 
	{
    }

    /**
     * Turns an override string into a canned result, or returns null to mean use the real API.
     * Matching is case-insensitive after trimming, so " supervised " becomes SUPERVISED and yields
     * buildSupervisedResult(1, false).
     */
    private static AgeSignalsResult buildFakeResult(String verificationState) 
	{
        if (verificationState == null) 
		{
            return null;
        }
        String normalized = verificationState.trim();
        if (normalized.isEmpty()) 
		{
            return null;
        }
        normalized = normalized.toUpperCase(Locale.US);
		// numeric userStatus values as reported by the Age Signals API
		switch (normalized)
		{
			// "NULL" asks for the real API explicitly, the same as a null or blank override.
			case "NULL":
				return null;
			case "UNKNOWN":
				// UNKNOWN and VERIFIED results carry only a status: no age range, install ID or
				// approval date.
				return AgeSignalsResult.builder()
						.setUserStatus(4)
						.build();
			case "VERIFIED":
				return AgeSignalsResult.builder()
						.setUserStatus(0)
						.build();
			case "SUPERVISED":
				return buildSupervisedResult(1, false);
			case "SUPERVISED_APPROVAL_PENDING":
				return buildSupervisedResult(2, false);
			case "SUPERVISED_APPROVAL_DENIED":
				return buildSupervisedResult(3, true);
			// An unrecognised string falls back to the real API instead of failing, leaving only a
			// warning in the log.
			default:
				Log.w(LOG_TAG, "AgeSignals override ignored (unrecognized verificationState=" + verificationState + ")");
				return null;
		}
    }

    /**
     * All supervised fakes share the 13 to 17 age range and a fixed install ID. Only
     * SUPERVISED_APPROVAL_DENIED passes true, so only it carries an approval date.
     */
    private static AgeSignalsResult buildSupervisedResult(int userStatus, boolean includeMostRecentApprovalDate) 
	{
        AgeSignalsResult.Builder builder = AgeSignalsResult.builder()
                .setUserStatus(userStatus)
                .setAgeLower(13)
                .setAgeUpper(17)
                .setInstallId("fake_install_id");
        if (includeMostRecentApprovalDate) 
		{
            builder.setMostRecentApprovalDate(sampleMostRecentApprovalDate());
        }
        return builder.build();
    }

    /**
     * A non-null fake result selects FakeAgeSignalsManager holding that result; a null result
     * builds the real manager from the application context.
     */
    private static AgeSignalsManager createManager(Context appContext, String overrideState) 
	{
        AgeSignalsResult fakeResult = buildFakeResult(overrideState);
        if (fakeResult != null) 
		{
            FakeAgeSignalsManager fake = new FakeAgeSignalsManager();
            fake.setNextAgeSignalsResult(fakeResult);
            Log.d(LOG_TAG, "AgeSignals using FakeAgeSignalsManager for override state=" + overrideState);
            return fake;
        }
        return AgeSignalsManagerFactory.create(appContext);
    }

    /**
     * @param gameObjectName Unity GameObject name
     * @param successMethod  Unity method (String signature) receiving JSON
     * @param errorMethod    Unity method (String signature) receiving stringified error code
     * @param verificationStateOverride null/blank, "NULL" or unrecognized: real API. "VERIFIED", "SUPERVISED",
     *                                  "SUPERVISED_APPROVAL_PENDING", "SUPERVISED_APPROVAL_DENIED" or "UNKNOWN":
     *                                  fake result (no real call)
     */
    public static void request(
            String gameObjectName,
            String successMethod,
            String errorMethod,
            String verificationStateOverride) {
        // With no current activity nothing is posted, and the error method gets -100 at once on
        // the calling thread.
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) 
		{
            Log.w(LOG_TAG, "AgeSignals request: no current Activity");
            sendError(
                    gameObjectName,
                    errorMethod,
                    String.valueOf(-100));
            return;
        }
        Log.d(LOG_TAG, "AgeSignals request started for gameObject=" + gameObjectName);
		// The manager is created and both listeners are registered on the main thread. The
		// listeners are tied to the activity captured before posting.
		MAIN_HANDLER.post(() -> {
			Context appContext = activity.getApplicationContext();
			AgeSignalsRequest ageSignalsRequest = AgeSignalsRequest.builder().build();
			AgeSignalsManager ageSignalsManager = createManager(appContext, verificationStateOverride);
			Log.d(LOG_TAG, "AgeSignals manager created, invoking checkAgeSignals");
			ageSignalsManager
				.checkAgeSignals(ageSignalsRequest)
				.addOnSuccessListener(activity, result -> {
					// Any exception while logging, building the JSON or sending it is reported as
					// -100, so it does not escape the listener.
					try {
						Log.d(LOG_TAG, "AgeSignals success userStatus=" + result.userStatus() + " ageLower=" + result.ageLower() + " ageUpper=" + result.ageUpper() + " installId=" + result.installId());
						JSONObject ageSignalsResult = new JSONObject();
						ageSignalsResult.put("ageLower", result.ageLower());
						ageSignalsResult.put("ageUpper", result.ageUpper());
						ageSignalsResult.put("userStatus", result.userStatus());
						ageSignalsResult.put("installId", result.installId());
						// 0 when the result carries no approval date.
						Date recentApproval = result.mostRecentApprovalDate();
						// getTime gives milliseconds since the epoch, stored as a long.
						ageSignalsResult.put("mostRecentApprovalDate",
								recentApproval != null ? recentApproval.getTime() : 0L);
						UnityPlayer.UnitySendMessage(gameObjectName, successMethod, ageSignalsResult.toString());
					} catch (Exception e) {
						sendError(
								gameObjectName,
								errorMethod,
								String.valueOf(-100));
					}
				})
				.addOnFailureListener(activity, e -> {
					int code;
					// Only an AgeSignalsException carries an API error code; any other failure is
					// reported as -100.
					if (e instanceof AgeSignalsException) {
						code = ((AgeSignalsException) e).getErrorCode();
					} else {
						code = -100;
					}
					Log.w(LOG_TAG, "AgeSignals failure code=" + code, e);
					sendError(
							gameObjectName, errorMethod, String.valueOf(code));
				});
        });
    }

    /**
     * Gives fake denied results a fixed calendar date at midnight UTC. Calendar.getInstance starts
     * from the current instant, and set does not touch milliseconds. Without zeroing them, the
     * value would differ between calls.
     */
    private static Date sampleMostRecentApprovalDate() 
	{
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.set(2025, Calendar.FEBRUARY, 1, 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
	
    private static void sendError(
            String gameObject,
            String method,
            String errorCode) 
	{
        // With no target object or method there is nowhere to deliver, so the error is dropped
        // silently. A null code is sent as an empty string.
        if (gameObject == null || gameObject.isEmpty() || method == null || method.isEmpty()) 
		{
            return;
        }
        UnityPlayer.UnitySendMessage(gameObject, method, errorCode == null ? "" : errorCode);
    }

}
