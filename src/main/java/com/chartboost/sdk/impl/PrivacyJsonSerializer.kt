/*
 * Builds a JSON object of privacy signals from the consent data PrivacyApi returns, read once per
 * toJson call; each key is written only when its value is present.
 */
package com.chartboost.sdk.impl

import org.json.JSONObject

class PrivacyJsonSerializer(
    private val privacyApi: PrivacyApi,
) : PrivacyJsonSource {
    override fun toJson(): JSONObject =
        JSONObject().apply {
            val consentData = privacyApi.getConsentData()

            consentData.getCoppa()?.let { coppa ->
                put("coppa", coppa.toInt())
            }
            consentData.getGdpr()?.let { gdpr ->
                put("gdpr", gdpr.toInt())
            }
            consentData.getConsent()?.let { consent ->
                put("consent", consent.toInt())
            }
            // Blank strings, like null, leave the key out for tcf and the gpp fields below.
            consentData.getTcf()?.takeIf { it.isNotBlank() }?.let { tcf ->
                put("tcf", tcf)
            }
            // A us_privacy of "-1" is dropped just like a blank string.
            consentData.getUsPrivacy()?.takeIf { it.isNotBlank() && it != "-1" }?.let { usPrivacy ->
                put("us_privacy", usPrivacy)
            }

            consentData.getGpp()?.takeIf { it.isNotBlank() }?.let { gpp ->
                put("gpp", gpp)
            }

            consentData.getGppSid()?.takeIf { it.isNotBlank() }?.let { gppSid ->
                put("gpp_sid", gppSid)
            }
        }
}
