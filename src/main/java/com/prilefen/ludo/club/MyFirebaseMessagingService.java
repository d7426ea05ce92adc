/*
 * Turns an incoming Firebase data message into either an in-app action or a system notification.
 * onMessageReceived copies the data map into a JSON object and reads the title and body. They come
 * from the top level, or from the nested pnViewInfo string when pn_v2 is true. It then picks a
 * big-picture, big-text or plain style, records the notification id in the Cocos2dxPrefsFile
 * preferences and sends display stats through club. Finally it either hands the payload to the
 * running club instance, when club reports foreground or a payment in progress, or posts the
 * notification.
 */
package com.prilefen.ludo.club;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
	/**
	 * Rebuilt for every displayed message and kept in static fields shared by all instances of
	 * this service.
	 */
	private static NotificationCompat.Builder builder = null;
	private static NotificationManager mManager = null;
	private static NotificationCompat.BigPictureStyle bigPictureBuilder = null;

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		if (remoteMessage != null) {
			Boolean isBigPicture = false, isBigText = false;
			Log.e("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());
			Log.e("MyFirebaseMsgService",
					"Data Content: " + remoteMessage.getData().toString());
			try {
				Map<String, String> data = remoteMessage.getData();
				JSONObject jsonObject = new JSONObject(data);
				Log.i("MyFirebaseMsgService",
						"JSON_OBJECT " + jsonObject.toString());
				// The id is 100 plus the numeric type field, so type 2 gives id 102 and a later
				// type-2 notification replaces the earlier one. A non-numeric type throws
				// NumberFormatException, which the JSONException catch below does not handle.
				int notif_id = 100;
				String picUrl = "";
				if (jsonObject.has("type"))
					notif_id += Integer.parseInt(jsonObject
							.getString("type"));
				
				JSONObject pnViewInfo = new JSONObject();
				JSONObject extraData  = new JSONObject();
				boolean isPn_v2 = false;
				if( jsonObject.has("pn_v2") ) {
					// Boolean.parseBoolean treats only "true", in any case, as true; any other
					// text leaves the legacy format in use.
					isPn_v2 = Boolean.parseBoolean(jsonObject.getString("pn_v2"));
				}

				// In the v2 format, pnViewInfo and extraData arrive as JSON-encoded strings inside
				// the data map. Once pnViewInfo is present, extraData must be too, or getString
				// throws and the whole message is dropped.
				if( isPn_v2 && jsonObject.has("pnViewInfo")) {
					pnViewInfo = new JSONObject(jsonObject.getString("pnViewInfo"));
					extraData  = new JSONObject(jsonObject.getString("extraData"));
				}

				String title = "";
				if( isPn_v2 && pnViewInfo.has("title") ){
					title = pnViewInfo.getString("title");
				} else if( !isPn_v2 && jsonObject.has("title")) {
					title = jsonObject.getString("title");
				}

				String body = "";
				if( isPn_v2 && pnViewInfo.has("body") ){
					body = pnViewInfo.getString("body");
				}else if( !isPn_v2 && jsonObject.has("body")) {
					body = jsonObject.getString("body");
				}

				// A message with neither title nor body gets no notification, no stats and no
				// in-app action.
				if (!title.equals("") || !body.equals("")) {
					// pnViewInfo stays an empty object in the legacy format, so a big picture is
					// only possible for v2 messages.
					if( pnViewInfo.has("pic_url")) {
						isBigPicture = true;
						picUrl = pnViewInfo.getString("pic_url");
						Log.i("MyFirebaseMsgService",
								"Notification with big style at "
										+ picUrl);
					}
					if( isPn_v2 && pnViewInfo.has("expandable")) {
						if(pnViewInfo.getString("expandable").equals("true")) {
							isBigText = true;
							Log.i("MyFirebaseMsgService",
									"Notification with big text");
						}
					} else if( !isPn_v2 && jsonObject.has("expandable") ){
						if (jsonObject.getString("expandable").equals(
								"true")) {
							isBigText = true;
							Log.i("MyFirebaseMsgService",
									"Notification with big text");
						}
					}
					// Below Jelly Bean both expanded styles are switched off and the plain
					// notification is used.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						isBigPicture = false;
						isBigText = false;
					}

					builder = new NotificationCompat.Builder(getApplicationContext(),
							"Default Notifications")
							.setSmallIcon(R.drawable.notification_icon)
							.setContentTitle(title).setContentText(body);

					Context ctx = getApplicationContext();
					Intent intent = new Intent(ctx, club.class);
					// The payload, with title, text and notifType added, travels to the club
					// activity as the intent's data URI.
					jsonObject.put("title", title);
					jsonObject.put("text", body);
					jsonObject.put("notifType", "push");

					intent.setData(Uri.parse(jsonObject.toString()));

					Notification notification;
					mManager = (NotificationManager) ctx
							.getSystemService(Context.NOTIFICATION_SERVICE);
					

					PendingIntent pendingIntent = PendingIntent.getActivity(
							ctx, 5, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					builder.setContentIntent(pendingIntent);

					if (isBigPicture) {
						bigPictureBuilder = new NotificationCompat.BigPictureStyle().setBigContentTitle(title)
								.setSummaryText(body);

						Log.d("MyFirebaseMsgService", "pic url " + picUrl);
						// The image is downloaded synchronously here. If the URL is malformed or
						// the download fails, the style is still applied with its title and
						// summary but no picture.
						URL url = null;
						try {
							url = new URL(picUrl);
							try {
								try (InputStream in = (InputStream) url.getContent()) {
									Bitmap image = BitmapFactory
											.decodeStream(in);
									bigPictureBuilder.bigPicture(image);
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						} catch (MalformedURLException e1) {
							e1.printStackTrace();
						}

						notification = builder.setAutoCancel(true)
								.setStyle(bigPictureBuilder).build();
					} else if (isBigText) {
						notification = builder
								.setAutoCancel(true)
								.setStyle(new NotificationCompat.BigTextStyle().bigText(body)
										.setBigContentTitle(title)).build();
					} else {
						notification = builder.setAutoCancel(true).build();
					}

					// Ids are kept as a comma-separated list, for example "102" and then
					// "102,105". A new id is appended only when club.ifNotifIdAlreadyPresent
					// returns false for it.
					SharedPreferences pref = ctx.getSharedPreferences(
							"Cocos2dxPrefsFile", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					String notif_ids = pref.getString("mf:cr:notif_ids",
							"");
					if (notif_ids.isEmpty())
						notif_ids = Integer.toString(notif_id);
					else if (!club.ifNotifIdAlreadyPresent(notif_ids,
							Integer.toString(notif_id)))
						notif_ids += "," + Integer.toString(notif_id);

					Log.i("MyFirebaseMsgService",
							"Adding notifId to memory: "
									+ Integer.toString(notif_id));

					editor.putString("mf:cr:notif_ids", notif_ids);
					editor.commit();
					
					// The param4 field is read into category.
					String param1="",param2="",param3="",category="",param5="";
					if( jsonObject.has("param1") )
						param1 = jsonObject.getString("param1");
					if( jsonObject.has("param2") )
						param2 = jsonObject.getString("param2");
					if( jsonObject.has("param3") )
						param3 = jsonObject.getString("param3");
					if( jsonObject.has("param4") )
						category = jsonObject.getString("param4");
					if( jsonObject.has("param5") )
						param5 = jsonObject.getString("param5");
					if( jsonObject.has("cta") )
						jsonObject.getString("cta");
					
					// param3 is split on '|'. For "a|T1|F9", index 1 gives transactionId T1 and
					// index 2 gives fb_id F9.
					String[] tracking_data_arr = param3.split("\\|");

					int type = 0;
					if (jsonObject.has("type"))
						type = Integer
								.parseInt(jsonObject.getString("type"));
					
					// v2 messages report extraData's trackingData and type, with "wut??" when
					// either is missing. Legacy messages report only with at least three tracking
					// pieces or with type 2, 4, 5 or 26; any other type sends no stats.
					if( isPn_v2 ) {
						String trackingData = extraData.has("trackingData") ? extraData.getString("trackingData") : "wut??";
						String notifCat 	= extraData.has("type") ?  extraData.getString("type") : "wut??";
						club.statsCountBackground("push_notif", 1,
								"display", notifCat, "success",
								trackingData, "", ctx);
					} else if( tracking_data_arr.length >= 3 ){
						String transactionId = tracking_data_arr[1],fb_id=tracking_data_arr[2];
						club.statsCountBackground("push_notif", 1,
								"display", Integer.toString(type), "success",
								fb_id, category, ctx);

						club.statsCountBackground("push_notif_display", 1, Integer.toString(type), param5, category , fb_id , category , ctx);
						
						Log.d("Orvin", " push_notif_display 2"+transactionId+",success,"+fb_id+","+category);
						
					}
					else if( type == 2 || type == 4 || type == 5 || type == 26) {
						club.statsCountBackground("push_notif", 1,
								"display", Integer.toString(type), "success",
								"", category, ctx);

						club.statsCountBackground("push_notif_display", 1, Integer.toString(type), param5, "" , "" , category ,  ctx);
					}


					Log.e("Orvin", "Notification Id: "
							+ Integer.toString(notif_id) + " type: "
							+ Integer.toString(type));
					
					// In this branch no system notification is posted. If club._staticInstance is
					// null, the message has no visible effect.
					if (club.is_app_on_foreground
							|| club.is_payment_in_progress) {
						// App is on top or a payment is in progress
						if (club._staticInstance != null) {
							Log.e("Orvin",
									"ads debug app not in background");
							if( isPn_v2 ){
								club._staticInstance.processPn( extraData , false );
							}else if (type == club.PUSH_NOTIF_CHIPS_GIFT) {
								// param1 is expected as "X&a|b|c|d", which calls
								// enqueueGiftPopup(a, b, d, c, X); the third and fourth pieces are
								// swapped.
								String[] dataArr = param1.split("&");
								Log.e("Orvin",
										"ads debug app not in background 1");
								if (dataArr.length > 1) {
									Log.e("Orvin",
											"ads debug app not in background 2");
									
									String[] arr3 = dataArr[1].split("\\|");
									if (arr3.length >= 4) {
										Log.e("Orvin",
												"ads debug app not in background 3");
										club.enqueueGiftPopup(arr3[0],
												arr3[1], arr3[3], arr3[2],
												dataArr[0]);
									}
								}
							} else {
								// Type-2 invites are shown only while no payment is in progress;
								// otherwise they are dropped.
								if (type == 2	&& !club.is_payment_in_progress) {
								
								Log.e("Orvin", "processing notif "
										+ param1 + " " + param2 + " "
										+ param3 + " " + category);
								club.showInvite(param1, param2, param3,
										param5);
								}
							}
						}
					} else {
						// App is running but in background
						mManager.notify(notif_id, notification);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
