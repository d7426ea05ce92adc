/*
 * Shared names for push handling: the preference key for the stored token, the Unity object and
 * methods that receive messages, and the data keys read from notification intents.
 */
package com.prilefen.notificationandroidhandler;

public class CONSTANTS
{
    public static final String FIREBASE_TOKEN_PREF_KEY = "fbt";
    public static final String GAME_OBJECT = "MFSDK";
    public static final String ON_TOKEN_METHOD = "OnFirebaseServiceToken";
    public static final String ON_FOREGROUND_METHOD = "OnFirebaseMessageService";
    public static final String[] PN_INTENT_DATA_KEYS = { "type", "title", "body", "param1", "param2", "param3", "param4", "param5", "param6", "pn_v2", "path", "stats" };
}
