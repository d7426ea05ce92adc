package com.prilefen.voiceroom

import com.google.gson.JsonElement

/**
 * A bundle's grantItems from the payment config, kept as the JSON given so that the page gets
 * them back unchanged.
 */
typealias GrantItems = JsonElement
