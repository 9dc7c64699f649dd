package com.rentanex.drivedroid.components.payment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v7.app.AlertDialog
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.PurchaseState
import com.anjlab.android.iab.v3.TransactionDetails
import com.crashlytics.android.answers.AddToCartEvent
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.PurchaseEvent
import com.rentanex.common.events.RefreshEvent
import com.rentanex.drivedroid.R
import com.rentanex.drivedroid.components.payment.helpers.Utils
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import rx.Observable
import rx.subjects.BehaviorSubject
import rx.subjects.PublishSubject
import java.math.BigDecimal
import java.util.Currency
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DriveDroidBilling @Inject constructor(
        val context: Context
) : BillingProcessor.IBillingHandler, BillingActivityHandler, DriveDroidBillingProcessor, DriveDroidBillingStore {
    val logger: Logger = LoggerFactory.getLogger(this.javaClass)!!

    // Google Play public key
    val publicKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY"

    // Products available in the market
    val productIds = listOf(
            "main_d4b6261a8c7344bd822389b5b35ec8b3", "main_e785bf4de93a40c5ac81b199b298efce",
            "main_3492b43146234339881060dcb85f65fc", "main_8b5c206546e64d72a629ac18b3b4e721",
            "main_09070b6f8e3a41a2afe12935ccf23b2f", "main_703cc0f010954ab1b4409f8b264fb03e",
            "main_63dae2b0da3a4d0fbfccd85e8465be15", "main_041764246f604190b9ab906d5fc730f4")

    // RX ------------------------------------------

    val refreshSubject: PublishSubject<RefreshEvent> = PublishSubject.create()

    /**
     * States move INITIALIZING, then LOADING_PURCHASES, then LOADED, or end in UNSUPPORTED when
     * the checks in b() fail.
     */
    enum class BillingProcessorState { INITIALIZING, UNSUPPORTED, LOADING_PURCHASES, LOADED }

    /**
     * Yields null, never a processor, when the first check fails; every caller handles that null.
     */
    private val billingProcessorLazy = lazy {
        if (!BillingProcessor.a(context)) {
            null
        } else {
            val bp = BillingProcessor.a(context, publicKey, this)
            bp.c()
            bp
        }
    }

    /**
     * The starting state is UNSUPPORTED when no processor exists, otherwise INITIALIZING until b()
     * runs.
     */
    private val stateSubject = BehaviorSubject.create(
                if (billingProcessor == null)
                    BillingProcessorState.UNSUPPORTED
                else
                    BillingProcessorState.INITIALIZING)

    override fun purchaseMain(activity: Activity) {
        val processor = billingProcessor ?: run {
            Utils.showBillingUnavailable(context)
            return
        }
        val details= processor.a(ArrayList<String>(productIds)) ?: emptyList()

        // Entries with a null title, c or priceValue and titles containing "!" are dropped.
        // Ascending price puts the cheapest first. The array keeps dialog index i pointing at the
        // same entry as its label.
        val availableDetails = details
                .filter { it != null && it.title != null && it.c != null && it.priceValue != null }
                .filter { !it!!.title.contains("!") }
                .sortedBy { it!!.priceValue }
                .toTypedArray()

        // Each label reads "c (o)" for its entry.
        val items = availableDetails.map { it!!.c + " (" + it.o + ")" }.toTypedArray<CharSequence>()
        with(AlertDialog.Builder(activity)) {
            a(context.getString(R.string.upgrade_dialog_title))
            a(items) {
                dialog, i ->
                val item = availableDetails[i] ?: return@a

                // log a possible purchase
                with(Answers.getInstance()) {
                    // Logged before the purchase starts, so it is recorded even if the purchase is
                    // abandoned.
                    logAddToCart(AddToCartEvent()
                            .putItemId(item.a)
                            .putCurrency(Currency.getInstance(item.e))
                            .putItemPrice(BigDecimal.valueOf(item.priceValue))
                            .putItemType(item.title)
                            .putItemName(item.c))
                }

                processor.a(activity, item.a)
                dialog.dismiss()
            }

            c()
        }
    }

    override val isAvailable: Boolean
        get() {
            val processor = billingProcessor ?: return false
            // True only once LOADED and at least one product id checks true with the processor.
            return stateSubject.u() == BillingProcessorState.LOADED
                    && productIds.any { processor.a(it) }
        }

    /**
     * Without a processor this emits false once. While initializing or loading purchases nothing
     * is emitted, so subscribers wait instead of seeing false. switchMap drops the previous inner
     * stream on every state change.
     */
    override fun observeAvailable(): Observable<Boolean> {
        val processor = billingProcessor ?: return Observable.just(false)
        return stateSubject.switchMap<Boolean> {
            when (it) {
                BillingProcessorState.INITIALIZING -> Observable.d()
                BillingProcessorState.LOADING_PURCHASES -> Observable.d()
                BillingProcessorState.UNSUPPORTED -> Observable.just(false)
                // The refresh stream is seeded with one event, so LOADED computes a value at once
                // and again on every later refresh.
                BillingProcessorState.LOADED -> refreshSubject.f(RefreshEvent()).e {
                    val productPurchased = productIds.map { Pair(it, processor.a(it)) }
                    logger.info("Retrieved purchased products:\n"
                            + productPurchased.map { it.first + ": " + it.second }.joinToString("\n"))
                    productPurchased.any { it.second }
                }
                null -> Observable.d()
            }.d(Observable.e())
        }.distinctUntilChanged()
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // False when there is no processor, leaving the result to the caller.
        return billingProcessor?.a(requestCode, resultCode, data) ?: false
    }

    // IBillingHandler -----------------------------

    // Billing set up: check support before loading the purchases
    override fun b() {
        val processor = billingProcessor!!

        // Only checked when JVM assertions are enabled.
        assert(processor.d())

        if (!processor.f()) {
            stateSubject.a_(BillingProcessorState.UNSUPPORTED)
            return
        }

        stateSubject.a_(BillingProcessorState.LOADING_PURCHASES)

        // If this is false, LOADED is set later by a().
        if (processor.e()) {
            stateSubject.a_(BillingProcessorState.LOADED) // purchase history loaded (no event)
        }
    }

    override fun a() {
        val processor = billingProcessor!!
        assert(processor.d())

        stateSubject.a_(BillingProcessorState.LOADED)
    }

    override fun a(productId: String, details: TransactionDetails?) {
        if (details != null) {
            val purchaseData = details.e.c
            val itemDetails = billingProcessor?.c(purchaseData.c)

            // log the purchase
            with(Answers.getInstance()) {
                // The raw state name keeps non-successful states apart in the log.
                var event = PurchaseEvent()
                        .putItemId(purchaseData.c)
                        .putSuccess(purchaseData.e == PurchaseState.PurchasedSuccessfully)
                        .putCustomAttribute("purchaseState", purchaseData.e.name)

                // Price fields are added only when the item lookup returns details.
                if (itemDetails != null) {
                    event = event.putCurrency(Currency.getInstance(itemDetails.e))
                            .putItemPrice(BigDecimal.valueOf(itemDetails.priceValue))
                            .putItemType(itemDetails.title)
                            .putItemName(itemDetails.c)
                }

                logPurchase(event)
            }

            emitRefresh()
        }

        // always refresh, also when no transaction details were delivered
        emitRefresh()
    }

    override fun a(errorCode: Int, error: Throwable?) {
        if (error == null) {
            logger.error("Error while processing in-app billing: " + errorCode)
        } else {
            logger.error("Error while processing in-app billing: " + errorCode + ": " + error, error)
        }

        // Observers re-evaluate availability after a failure as well.
        emitRefresh()
    }

    // Helpers -------------------------------------

    private fun emitRefresh() {
        // A PublishSubject reaches current subscribers only; observeAvailable seeds its own first
        // event.
        refreshSubject.a_(RefreshEvent())
    }

    private val billingProcessor: BillingProcessor? by billingProcessorLazy
}
