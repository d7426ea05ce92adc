/*
 * Static entry points for the host app, each passing its arguments to one SDKBridgeController
 * created when the companion is initialized. @JvmStatic lets Java callers invoke them directly as
 * SDKBridge methods. Both purchase-result methods also call ShowWebView afterwards with animation
 * off.
 */
package com.prilefen.voiceroom

import android.app.Activity

class SDKBridge {


    companion object{

        /**
         * Single shared controller. Every static method below routes through it, so its state
         * persists across calls.
         */
        private  val sdkBridgeController =  SDKBridgeController()
        @JvmStatic
        fun Initialize(activity: Activity ,
            gameName: String,
            pid: String,
            appAuthToken: String,
            gameId: String,
            os: String,
            voiceAppId: String,
            lang: String,
            gameVersion: String,
            country: String,
            baseDeepLinkURL: String,
            baseCloudFrontURL: String,
            vcrURLVersion: String,
            isDebug: Boolean){
            // Packs the arguments into GameData in constructor order and inserts the fixed "2.0"
            // after gameVersion, so GameData's parameter order must match.
            sdkBridgeController.Initialize(activity,GameData(gameName,pid,appAuthToken,gameId,os,voiceAppId,lang,gameVersion, "2.0", country,baseDeepLinkURL,baseCloudFrontURL,vcrURLVersion,isDebug))
        }
        @JvmStatic
        fun OpenDeepLink(link: String){
            sdkBridgeController.OpenDeepLink(link)
        }
        @JvmStatic
        fun PurchaseFailed(pkg_id: String, returnCode: String, errorMessage: String){
            sdkBridgeController.PurchaseFailed(pkg_id,returnCode,errorMessage)
            // anim is false here and resetState takes its default of false.
            ShowWebView(false)
        }
        @JvmStatic
        fun PurchaseSuccessful(pkg_id: String){
            sdkBridgeController.PurchaseSuccessful(pkg_id)
            // Same follow-up as PurchaseFailed, once the result has been passed on.
            ShowWebView(false)
        }
        @JvmStatic
        fun SetInitializationCallbacks (initializationCallbacks: SDKBridgeInitializationCallbacks) {
            sdkBridgeController.SetInitializationCallbacks(initializationCallbacks);
        }

        @JvmStatic
        fun SetLanguage(lang: String) {
            sdkBridgeController.ChangeLanguage(lang);
        }

        @JvmStatic
        fun SetLifeCycleCallbacks (lifecycleCallbacks: SDKBridgeLifecycleCallbacks) {
            sdkBridgeController.SetLifeCycleCallbacks(lifecycleCallbacks);
        }

        @JvmStatic
        fun SetPaymentCallbacks (paymenyCallbacks: SDKBridgePaymentCallbacks) {
            sdkBridgeController.SetPaymentCallbacks(paymenyCallbacks);
        }

        @JvmStatic
        fun SetPaymentConfig(paymentConfig : String , isUpdate : Boolean) {
            sdkBridgeController.SetPaymentConfig(paymentConfig,isUpdate);
        }

        @JvmStatic
        fun SetWebUrl(weburl : String) {
            sdkBridgeController.SetWebUrl(weburl)
        }
        @JvmStatic
        fun ShowWebView(anim : Boolean, resetState : Boolean = false) {
            sdkBridgeController.ShowWebView(anim,resetState)
        }

    }

}
