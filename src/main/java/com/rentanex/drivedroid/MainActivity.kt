/*
 * Main screen activity that takes its billing store from the dependency component and forwards
 * resume, pause and destroy to an ad view if one is set. Each availability emission from the
 * billing store logs a purchase flag and removes the current ad view from its container.
 */
package com.rentanex.drivedroid

import android.os.Bundle
import android.view.ViewGroup
import com.google.android.gms.ads.AdView
import com.rentanex.drivedroid.components.payment.DriveDroidBillingStore
import com.rentanex.drivedroid.di.Components
import com.rentanex.drivedroid.ui.BaseMainActivity
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import javax.inject.Inject

open class MainActivity : BaseMainActivity() {

    private val logger: Logger = LoggerFactory.getLogger(javaClass)

    //injects
    @Inject
    lateinit var billingStore: DriveDroidBillingStore

    //fields
    var adView: AdView? = null
        private set
    lateinit var adContainer: ViewGroup

    //lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Components.from(this)
                .billingStore().let {
                    billingStore = it
                }

        // Throws if the layout has no ad_container view.
        adContainer = findViewById<ViewGroup>(R.id.ad_container)!!

        // The subscription is tied to the activity lifecycle.
        bindToActivity(billingStore.observeAvailable())
                .subscribe {
                    val hadAd = adView != null

                    val isMainPurchased = false
                    logger.info("drivedroidBillingStore.isMainPurchased: $isMainPurchased")

                    if (hadAd) {
                        // Only detaches the view from its container; the adView field keeps its
                        // value.
                        adContainer.removeView(adView)
                    }
                }
    }

    override fun onResume() {
        super.onResume()

        adView?.resume()
    }

    override fun onPause() {
        // The ad is paused before the superclass handles the pause.
        adView?.pause()

        super.onPause()
    }

    override fun onDestroy() {
        adView?.destroy()
        // Clearing the field makes any later resume or pause calls skip the ad.
        adView = null

        super.onDestroy()
    }
}
