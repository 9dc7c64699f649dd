/*
 * Wraps an in-app billing processor in one injected object that shows an upgrade dialog, starts
 * purchases and reports whether any listed product is owned. A lazily built processor, null when
 * the billing service is unavailable, reports back through the handler callbacks, which push
 * lifecycle states into a BehaviorSubject. Purchases load only after onBillingInitialized, and
 * LOADED is reached either there or in onPurchaseHistoryRestored. observeAvailable switches on
 * that state and, once LOADED, rechecks ownership on each refresh event emitted by the purchase
 * and error callbacks.
 */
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
     * the checks in onBillingInitialized() fail.
     */
    enum class BillingProcessorState { INITIALIZING, UNSUPPORTED, LOADING_PURCHASES, LOADED }

    /**
     * Runs on first access, which is the stateSubject initializer during construction, so
     * initialize() starts with this instance as handler while the object is still being built.
     */
    private val billingProcessorLazy = lazy {
        if (!BillingProcessor.isIabServiceAvailable(context)) {
            null
        } else {
            val bp = BillingProcessor.newBillingProcessor(context, publicKey, this)
            bp.initialize()
            bp
        }
    }

    /**
     * A null processor means billing is unavailable; the public methods test for it first, while
     * the callbacks use !! since only an existing processor can invoke them.
     */
    private val billingProcessor: BillingProcessor? by billingProcessorLazy

    /**
     * The starting state is UNSUPPORTED when no processor exists, otherwise INITIALIZING until
     * onBillingInitialized() runs.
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
        // A null listing is treated as no products, so the dialog still opens, just with no
        // entries.
        val details= processor.getPurchaseListingDetails(ArrayList<String>(productIds)) ?: emptyList()

        // Entries with a null title, description or priceValue and titles containing "!" are dropped.
        // Ascending price puts the cheapest first. The array keeps dialog index i pointing at the
        // same entry as its label.
        val availableDetails = details
                .filter { it != null && it.title != null && it.description != null && it.priceValue != null }
                .filter { !it!!.title.contains("!") }
                .sortedBy { it!!.priceValue }
                .toTypedArray()

        // Each label reads "description (priceText)" for its entry.
        val items = availableDetails.map { it!!.description + " (" + it.priceText + ")" }.toTypedArray<CharSequence>()
        with(AlertDialog.Builder(activity)) {
            setTitle(context.getString(R.string.upgrade_dialog_title))
            // i indexes items, which was mapped from availableDetails in the same order, so it
            // selects the matching product.
            setItems(items) {
                dialog, i ->
                val item = availableDetails[i] ?: return@setItems

                // log a possible purchase
                with(Answers.getInstance()) {
                    // Logged before the purchase flow starts, so it records the choice even if the
                    // purchase is later cancelled or fails.
                    logAddToCart(AddToCartEvent()
                            .putItemId(item.productId)
                            .putCurrency(Currency.getInstance(item.currency))
                            .putItemPrice(BigDecimal.valueOf(item.priceValue))
                            .putItemType(item.title)
                            .putItemName(item.description))
                }

                // The outcome returns through handleActivityResult, then onProductPurchased or
                // onBillingError.
                processor.purchase(activity, item.productId)
                dialog.dismiss()
            }

            show()
        }
    }

    /**
     * A one-off snapshot that is false until the state is LOADED; during LOADING_PURCHASES it
     * returns false even for an owner.
     */
    override fun isAvailable(): Boolean {
            val processor = billingProcessor ?: return false
            return stateSubject.value == BillingProcessorState.LOADED
                    && productIds.any { processor.isPurchased(it) }
        }

    override fun observeAvailable(): Observable<Boolean> {
        val processor = billingProcessor ?: return Observable.just(false)
        // switchMap drops the previous inner stream on each state change; INITIALIZING and
        // LOADING_PURCHASES emit nothing, so subscribers wait rather than see a premature false,
        // and concatWith(never) stops each inner stream from completing.
        return stateSubject.switchMap<Boolean> {
            when (it) {
                BillingProcessorState.INITIALIZING -> Observable.empty()
                BillingProcessorState.LOADING_PURCHASES -> Observable.empty()
                BillingProcessorState.UNSUPPORTED -> Observable.just(false)
                // startWith gives one ownership check on entering LOADED, then one more per
                // refresh event.
                BillingProcessorState.LOADED -> refreshSubject.startWith(RefreshEvent()).map {
                    val productPurchased = productIds.map { Pair(it, processor.isPurchased(it)) }
                    logger.info("Retrieved purchased products:\n"
                            + productPurchased.map { it.first + ": " + it.second }.joinToString("\n"))
                    productPurchased.any { it.second }
                }
                // The state value may be null from the Java-typed subject, so the when also covers
                // null by emitting nothing.
                null -> Observable.empty()
            }.concatWith(Observable.never())
        }.distinctUntilChanged()
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Returns false without a processor, telling the caller the result was not consumed here.
        return billingProcessor?.handleActivityResult(requestCode, resultCode, data) ?: false
    }

    // IBillingHandler -----------------------------

    // Billing set up: check support before loading the purchases
    override fun onBillingInitialized() {
        val processor = billingProcessor!!

        assert(processor.isInitialized)

        // Without one-time purchase support the state ends in UNSUPPORTED, so observeAvailable
        // emits false and isAvailable stays false.
        if (!processor.isOneTimePurchaseSupported) {
            stateSubject.onNext(BillingProcessorState.UNSUPPORTED)
            return
        }

        stateSubject.onNext(BillingProcessorState.LOADING_PURCHASES)

        // If this is false, LOADED is set later by onPurchaseHistoryRestored().
        if (processor.loadOwnedPurchasesFromGoogle()) {
            stateSubject.onNext(BillingProcessorState.LOADED) // purchase history loaded (no event)
        }
    }

    /**
     * Reached when owned purchases finish loading after onBillingInitialized had not set LOADED
     * itself.
     */
    override fun onPurchaseHistoryRestored() {
        val processor = billingProcessor!!
        assert(processor.isInitialized)

        stateSubject.onNext(BillingProcessorState.LOADED)
    }

    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        if (details != null) {
            val purchaseData = details.purchaseInfo.purchaseData
            // This lookup may return null, in which case the logged event carries only the product
            // id and purchase state.
            val itemDetails = billingProcessor?.getPurchaseListingDetails(purchaseData.productId)

            // log the purchase
            with(Answers.getInstance()) {
                var event = PurchaseEvent()
                        .putItemId(purchaseData.productId)
                        .putSuccess(purchaseData.purchaseState == PurchaseState.PurchasedSuccessfully)
                        .putCustomAttribute("purchaseState", purchaseData.purchaseState.name)

                if (itemDetails != null) {
                    event = event.putCurrency(Currency.getInstance(itemDetails.currency))
                            .putItemPrice(BigDecimal.valueOf(itemDetails.priceValue))
                            .putItemType(itemDetails.title)
                            .putItemName(itemDetails.description)
                }

                logPurchase(event)
            }

            emitRefresh()
        }

        // always refresh, also when no transaction details were delivered
        emitRefresh()
    }

    /**
     * Refreshing after an error lets observers recheck ownership after a failed or cancelled
     * purchase.
     */
    override fun onBillingError(errorCode: Int, error: Throwable?) {
        if (error == null) {
            logger.error("Error while processing in-app billing: " + errorCode)
        } else {
            logger.error("Error while processing in-app billing: " + errorCode + ": " + error, error)
        }

        emitRefresh()
    }

    // Helpers -------------------------------------

    private fun emitRefresh() {
        // A PublishSubject delivers only to current subscribers, so refreshes before LOADED are
        // not replayed; startWith covers the first check.
        refreshSubject.onNext(RefreshEvent())
    }
}
