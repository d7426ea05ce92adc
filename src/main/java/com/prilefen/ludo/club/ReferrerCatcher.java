/*
 * Handles the install referrer broadcast and stores two values from its referrer extra in the
 * Cocos2dxPrefsFile preferences. The referrer is split into &-separated key=value pairs.
 * referrer_id is saved as mf:t:referral_code and lc_token as mf:t:luckycard_referral_code, each
 * only when it is non-empty and not "0".
 */
package com.prilefen.ludo.club;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

public class ReferrerCatcher extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		if (context == null || intent == null)
			return;

		String referrer="";
		String referrer_id = "";
		String lc_token = "";

		Bundle extras = intent.getExtras();
		if (extras != null)
			referrer = extras.getString("referrer");

		if (referrer != null) {
			// Split the referrer parameters
			String splitStr[] = referrer.split("&");

			for (int i = 0; i < splitStr.length; i++) {
				// Keys match case-insensitively and a pair without '=' is skipped. A later
				// duplicate key overwrites an earlier one. For "referrer_id=42&lc_token=0", only
				// the referral code 42 is stored.
				String temp[] = splitStr[i].split("=");

				if (temp[0].equalsIgnoreCase("referrer_id") && temp.length >= 2)
					referrer_id = temp[1];
				else if (temp[0].equalsIgnoreCase("lc_token")
						&& temp.length >= 2)
					lc_token = temp[1];
			}

			if (lc_token != null && !lc_token.equals("")
					&& !lc_token.equalsIgnoreCase("0")) {
				SharedPreferences settings = context.getSharedPreferences(
						"Cocos2dxPrefsFile", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("mf:t:luckycard_referral_code", lc_token);
				editor.commit();
			}

			if (!referrer_id.equals("")
					&& !referrer_id.equalsIgnoreCase("0")) {
				SharedPreferences settings = context.getSharedPreferences(
						"Cocos2dxPrefsFile", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("mf:t:referral_code", referrer_id);
				editor.commit();
			}

			Log.d("REFERRER", "Beland -- Referrer is: " + referrer
					+ " context package:" + context.getPackageName());
		}
	}
}
