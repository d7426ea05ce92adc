/*
 * Validates Google Play purchases against the payment server and retries validations that fail.
 * validatePayment records stats, then on a new thread builds the request with buildUrl, sends it
 * through c.postHTTP and branches on the status code. A 200 goes to club.handleResult; a 420 or an
 * exhausted 500 ends the flow through consumePaymentFailure. Every other outcome queues the
 * purchase in club.pendingPurchase through handlePaymentRetrySchedule. The worker thread calls
 * through the static _paymentInstance, so getInstance must already have run. The per-package retry
 * count lives in Cocos2dx storage, while payment_retry_count on the shared instance picks the
 * delay.
 */
package com.prilefen.ludo.club;

import android.os.Handler;
import android.util.Log;

import com.prilefen.inappbilling.util.Purchase;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;

// Singleton class to control all the payment things

public class PaymentController {
	/**
	 * In-memory count shared by all purchases. It is reset to 0 after a 200 or a 420 and selects
	 * the delay in schedulePaymentRetry.
	 */
	private int payment_retry_count = 0;
	private static PaymentController _paymentInstance = null;

	/**
	 * Creates the instance on the first call; later calls return the same object.
	 */
	public static PaymentController getInstance() {
		if (_paymentInstance == null) {
			_paymentInstance = new PaymentController();
		}
		return _paymentInstance;
	}

	public void validatePayment(final Purchase purchase, final String pid,
			boolean appload) {
		// A null purchase is only logged and counted; no retry is scheduled.
		if (purchase == null) {
			club.statsCount("purchase", 1, "startPurchaseFlow",
					"validatePurchase", "purchase_null", "", "");
			Log.d("PaymentController", "purchase null in validatePayment");
		}

		else {
			final String order_id = purchase.getOrderId();
			final String sku = purchase.getSku();

			// package_id is the SKU text after the first underscore, so "coins_pack5" gives
			// "pack5". With no underscore, indexOf returns -1 and the whole SKU is used.
			final String package_id = sku.substring(sku.indexOf("_") + 1,
					sku.length());
			
			// Read once before the thread starts; each retry scheduled from this call stores
			// retried + 1.
			final int retried = Cocos2dxHelper.getIntegerForKey("mf:t:retry_purchase_package_"+package_id, 0);

			Log.d("PaymentController", "Purchase of item " + package_id
					+ " is a success");
			club.statsCount("purchase", 1, "startPurchaseFlow", "success",
					"google_success", package_id, order_id);
			Thread payment_server_thread = new Thread(new Runnable() {
				public void run() {
					final String requestUrl = buildUrl(purchase, pid,order_id);
					Log.d("PaymentController", "request in validatePayment for pid : "
							+ pid);
					club.statsCount("purchase", 1, "startPurchaseFlow",
							"success", "sending_request", order_id, "");
					HttpResponse httpResposne = c.postHTTP(requestUrl);
					if (httpResposne != null) {
						final int code = httpResposne.getStatusCode();
						final String message = httpResposne.getStatusMessage();
						Log.d("PaymentController",
								"In validatePayment response - status code : "
										+ String.valueOf(code) + "Message : "
										+ message);
						
						// Status 1 is counted as io_exception and retried without the max_retry
						// check that 500 gets.
						if (code == 1) {
							club.statsCount("purchase", 1, "startPurchaseFlow",
									"success", "io_exception", message, "");
							_paymentInstance.handlePaymentRetrySchedule(
									purchase, pid, appload, package_id,
									retried + 1);
						}
						else if (code == 200) {
							Log.d("PaymentController",
									"In 200 in validatePayment");
							club.statsCount("purchase", 1, "startPurchaseFlow",
									"success", "response_success", package_id ,pid);
							club.handleResult(message, package_id, order_id);

							payment_retry_count = 0;
						} else if (code == 420) {
							Log.d("PaymentController",
									"In 420 in validatePayment");
							club.statsCount("purchase", 1, "startPurchaseFlow",
									"success", "fraud_payment", package_id,
									order_id);
							_paymentInstance.consumePaymentFailure(package_id,
									order_id);
							payment_retry_count = 0;
						} else if (code == 500) {
							Log.d("PaymentController",
									"In 500 in validatePayment");
							
							// Defaults to 6 when BASE_CONFIG lacks max_payment_retry or reading it
							// throws. With retried at 5, 5 + 1 >= 6 ends the flow instead of
							// retrying.
							int max_retry = 6;
							try {
								max_retry = club.BASE_CONFIG
										.getInt("max_payment_retry");
							} catch (Exception e) {
							}

							if (retried + 1 >= max_retry) {
								club.statsCount("purchase", 1,
										"startPurchaseFlow", "success",
										"max_retry_exhausted", package_id,
										order_id);
								_paymentInstance.consumePaymentFailure(
										package_id, order_id);
							} else
								_paymentInstance.handlePaymentRetrySchedule(
										purchase, pid, appload, package_id,
										retried + 1);

						} else {
							Log.d("PaymentController",
									"In !500 in validatePayment");
							// Any other status code triggers native order processing and is then
							// retried.
							_paymentInstance.launchOrderProcessing(purchase,
									appload, package_id,order_id, retried, code);
							_paymentInstance.handlePaymentRetrySchedule(
									purchase, pid, appload, package_id,
									retried + 1);
						}
					} else {
						Log.d("PaymentController",
								"In response null in validatePayment");
						_paymentInstance.launchOrderProcessing(purchase,
								appload, package_id,order_id, retried, 1);
						_paymentInstance.handlePaymentRetrySchedule(purchase,
								pid, appload, package_id, retried + 1);
					}
				}
			});
			payment_server_thread.start();
		}
	}

	/**
	 * The URL is BINGO_PAYMENT_SERVER_ADDRESS + "/purchase/" + pid + "/finish" with the purchase
	 * fields as the query. If encoding fails, only pid is sent.
	 */
	private String buildUrl(Purchase purchase, String pid,String order_id) {
		String requestUrl = null;
		Log.d("PaymentController", "In buildUrl");

		final String originalJson = purchase.getOriginalJson();
		String signature = purchase.getSignature();
		String currency = club._staticInstance.mHelper.a(purchase.getSku());
		requestUrl = club.BINGO_PAYMENT_SERVER_ADDRESS + "/purchase/" + pid
				+ "/finish";

		// gplay is used when APP_CONFIG is null or has no installOS key.
		String installOS = "gplay";
		try {
			if (club.APP_CONFIG != null) {
				installOS = club.APP_CONFIG.getString("installOS");
			}
		} catch (JSONException ex) {
			installOS = "gplay";
		}
		try {
			QueryString query = new QueryString();
			query.add("pid", pid);
			query.add("dataString", originalJson);
			query.add("signature", signature);
			query.add("device_type", "1");
			query.add("payment_method", "1");
			query.add("sn_access_token", club.getFbAccessToken());
			query.add("order_id", order_id);
			query.add("nv", "2");
			query.add("installOS", installOS);
			query.add("ga_id", club.getGAID());
			query.add("unique_id", club.getUniqueDeviceId());
			query.add("h", club.getHash(pid, originalJson, signature));
			query.add("currency", currency);
			query.add("token", purchase.getToken());
			query.add("payload", purchase.getDeveloperPayload());
			requestUrl = requestUrl + "?" + query.getQuery();
		} catch (UnsupportedEncodingException e) {
			Log.d("PaymentController", "In encode Unsupported Exception : "
					+ e.getMessage());
			e.printStackTrace();
			club.statsCount("purchase", 1, "startPurchaseFlow", "success",
					"unsupported_encoding_ex", e.getMessage(), "");
			requestUrl = requestUrl + "?pid=" + pid;
		}
		return requestUrl;
	}

	public void schedulePaymentRetry(final Purchase purchase, final String pid,
			boolean appload) {
		// The delay depends on payment_retry_count: 0 re-validates at once, 1 waits 30 s, 2 waits
		// 60 s, and 3 or more waits 180 s. Delayed retries go through
		// club.processAnyPendingPurchase rather than validatePayment.
		int purchase_retry_delay = 0;
		
		if(payment_retry_count == 0) {
		}
		else if(payment_retry_count == 1) {
			purchase_retry_delay = 30000;
		}
		else if(payment_retry_count == 2) {
			purchase_retry_delay = 60000;
		}
		else {
			purchase_retry_delay = 180000;
		}
		
		if (payment_retry_count == 0) {
			Log.d("PaymentController",
					"In schedulePaymentRetry - calling w/o delay");
			_paymentInstance.validatePayment(purchase, pid, appload);
		} else {
			Log.d("PaymentController",
					"In schedulePaymentRetry - calling with delay");
			final int finalPaymentRetryDelay = purchase_retry_delay;
			club._staticInstance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The Handler is created inside runOnUiThread, so it binds to the main looper
					// and the delayed runnable runs there.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							club.processAnyPendingPurchase();
						}
					}, finalPaymentRetryDelay);
				}
			});
		}
	}

	public void handlePaymentRetrySchedule(Purchase purchase, String pid,
			boolean appload, String package_id, int retry_count) {
		Log.d("PaymentController", "In handlePaymentRetrySchedule");
		if (club.pendingPurchase == null) {
			club.pendingPurchase = new ArrayList<Purchase>();
		}

		// contains relies on Purchase.equals to avoid queuing the same purchase twice.
		if (!club.pendingPurchase.contains(purchase))
			club.pendingPurchase.add(purchase);
		
		Cocos2dxHelper.setIntegerForKey("mf:t:retry_purchase_package_" + package_id,
				retry_count);

		// The retry is scheduled before the counter is incremented, so the first failure since a
		// reset re-validates immediately.
		schedulePaymentRetry(purchase, pid, appload);
		payment_retry_count += 1;
	}

	private void consumePaymentFailure(final String package_id,final String order_id) {
		Log.d("PaymentController", "In consumePaymentFailure");
		club._staticInstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The flow is finished on the UI thread, with an empty second argument.
				club.finishPurchaseFlow(package_id, "", order_id);
			}
		});
	}

	private void launchOrderProcessing(Purchase purchase, boolean appload,
			String package_id,String order_id, int retry_count, int code) {
		Log.d("PaymentController", "In launchOrderProcessing");
		// Native order processing is called only while payment_retry_count is 0; the stat is
		// recorded on every call.
		if (payment_retry_count == 0) {
			Log.d("PaymentController",
					"In launchOrderProcessing calling native order processing");
			club.callNativeOrderProcessing(appload, package_id,
					"CODE:" + code);
		}
		club.statsCount("purchase", 1, "order_processing", order_id, package_id,
				"gplay", Integer.toString(retry_count));
	}
}
