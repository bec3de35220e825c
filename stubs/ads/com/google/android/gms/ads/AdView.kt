// Stand-in for Google Mobile Ads' banner (see MobileAds.kt): loadAd shows a plain grey "Ad" box.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

class AdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * Fills at once, with no network fetch.
     */
    fun loadAd(request: AdRequest) {
        removeAllViews()
        addView(TextView(context).apply {
            text = "Ad"
            gravity = Gravity.CENTER
            setBackgroundColor(Color.LTGRAY)
            setTextColor(Color.BLACK)
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}
