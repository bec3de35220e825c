// Stand-in for Google Mobile Ads' interstitial (see MobileAds.kt): load hands the callback an ad
// on the main thread, and show displays nothing; it only counts its calls.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdRequest

class InterstitialAd private constructor() {
    var shows = 0
        private set

    fun show(activity: Activity) {
        shows++
    }

    companion object {
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
            // Never fails; adUnitId and request are ignored.
            Handler(Looper.getMainLooper()).post { callback.onAdLoaded(InterstitialAd()) }
        }
    }
}
