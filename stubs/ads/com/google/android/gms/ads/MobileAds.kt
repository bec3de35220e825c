// Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: only the members this
// app calls, so its code runs without the SDK. It serves no ads.
package com.google.android.gms.ads

import android.content.Context

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete()
}

object MobileAds {
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        // Calls back at once; the SDK passes a status.
        listener.onInitializationComplete()
    }
}
