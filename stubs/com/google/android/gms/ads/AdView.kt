// Stand-in for the ad SDK (not served by any registry here): an empty View that a layout can hold.
// It loads nothing and touches no network.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    fun loadAd(request: AdRequest) {
    }
}
