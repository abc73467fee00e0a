/*
 * Wraps a single Play Billing client behind one process-wide instance. initialize builds the
 * client and connects it, retries failed setups on the main thread with a growing delay, and
 * reports the outcome to a BillingConnectStateListener. Once connected, the detail queries use
 * either the ProductDetails or the SkuDetails API, depending on isSubscriptionSupported. They wrap
 * the results as IabDetail objects and deliver them on the main thread, and launchBillingFlow uses
 * the same check to build the matching purchase flow. Ownership checks query subscriptions first
 * and then fall back to in-app purchases. initialize must run before the other calls, since most
 * of them dereference billingClient with !!.
 */
package billing

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import java.util.concurrent.TimeUnit
import kotlin.math.pow

/**
 * The constructor is private, so the only instance comes from getInstance.
 */
class BillingManager private constructor() {

    /**
     * Setup listener for one connection attempt. A failure increments the manager's shared
     * retryCount and schedules another attempt, so the count spans every attempt started from one
     * initialize call.
     */
    class ConnectRetryListener(
        private val billingConnectStateListener: BillingConnectStateListener,
        private val billingManager: BillingManager,
    ) : BillingClientStateListener {

        private fun reconnect(manager: BillingManager, listener: BillingConnectStateListener) {
            // Each retry gets a fresh ConnectRetryListener from newSetupListener that wraps the
            // same callback, so the final outcome still reaches the original caller.
            manager.billingClient!!.startConnection(manager.newSetupListener(listener))
        }

        override fun onBillingSetupFinished(billingResult: BillingResult) {
            Log.d("Billing", "onBillingSetupFinished: " + billingResult.debugMessage)
            // A response code of 0 is treated as success. retryCount is reset only here, so after
            // a final give-up the count stays above three, and the next failed setup reports
            // onBillingConnectFailed without retrying.
            if (billingResult.responseCode == 0) {
                billingManager.retryCount = 0
                billingConnectStateListener.onBillingConnected()
            } else {
                billingManager.retryCount = billingManager.retryCount + 1
                // Retries up to three times with an exponential backoff of 2, 4 and 8 seconds
                if (billingManager.retryCount <= 3) {
                    // The delay is 2 raised to the capped retry count, in seconds, then converted
                    // to milliseconds. For example, retryCount 2 gives 2^2 = 4 s = 4000 ms.
                    val millisecond = TimeUnit.SECONDS.toMillis(
                        2.0.pow(Math.min(3.0, billingManager.retryCount.toDouble()))
                            .toLong()
                    )
                    val mainHandler: Handler = billingManager.mainHandler
                    // Posting to the main-looper handler runs the retry on the main thread once
                    // the delay has passed.
                    mainHandler.postDelayed(
                        { reconnect(billingManager, billingConnectStateListener) },
                        millisecond
                    )
                } else {
                    Log.d("Billing", "Google Service isn't running")
                    // Reached on the fourth consecutive failed setup; no further attempt is
                    // scheduled.
                    billingConnectStateListener.onBillingConnectFailed()
                }
            }
        }

        override fun onBillingServiceDisconnected() {
            Log.d("Billing", "onBillingServiceDisconnected")
            // This only forwards the event and starts no reconnect, so a caller that wants the
            // connection back must call initialize again.
            billingConnectStateListener.onBillingServiceDisconnected()
        }
    }

    /**
     * Reports through purchaseCallback whether any purchase in the response has purchase state 1
     * and a first product id contained in productIds. Exactly one onResult call is made per
     * response.
     */
    class PurchaseCheckListener(
        private val purchaseCallback: PurchaseCallback,
        private val productIds: List<String>,
    ) : PurchasesResponseListener {
        override fun onQueryPurchasesResponse(billingResult: BillingResult, purchasesList: MutableList<Purchase>) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                val it = purchasesList.iterator()
                while (it.hasNext()) {
                    val purchase = it.next() as Purchase
                    // Only products[0] is compared, so a purchase that lists several products
                    // matches only by its first one. For example, ids [a, b] and a state-1
                    // purchase with products [b] give true.
                    if (purchase.purchaseState == 1 && productIds.contains(purchase.products[0])) {
                        purchaseCallback.onResult(true)
                        return
                    }
                }
            }
            // Reached for a non-OK result, an empty list, or a list with no match.
            purchaseCallback.onResult(false)
        }
    }

    /**
     * A new listener per attempt keeps each startConnection bound to the caller's
     * BillingConnectStateListener.
     */
    private fun newSetupListener(billingConnectStateListener: BillingConnectStateListener): BillingClientStateListener {
        return ConnectRetryListener(billingConnectStateListener, this)
    }

    companion object {
        fun getInstance(): BillingManager {
            return SingletonHolder.getInstance()
        }
    }

    /**
     * Holds the single instance, which Kotlin's object initialization creates the first time
     * getInstance touches this holder.
     */
    private object SingletonHolder {
        private val instance = BillingManager()

        fun getInstance(): BillingManager {
            return instance
        }
    }

    /**
     * Null until initialize runs, so methods that use !! on it throw if called first. Each
     * initialize call that finds the client not ready replaces it.
     */
    private var billingClient: BillingClient? = null

    /**
     * Counts consecutive failed setups and is shared across ConnectRetryListener instances; a
     * successful setup resets it to 0.
     */
    private var retryCount = 0

    /**
     * When true, isSubscriptionSupported returns false without asking the client, which routes
     * queries and purchases to the SkuDetails path.
     */
    private var subsNotSupported = false

    /**
     * Main-thread handler used both for connection retries and for delivering detail query
     * results.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Read each time the client reports purchase updates, so it can be set before or after
     * initialize; while it is null, updates are dropped.
     */
    private var purchaseUpdatedListener: PurchasesUpdatedListener? = null

    /**
     * Decides which API is used: true selects ProductDetails queries and flows, false selects
     * SkuDetails. It needs billingClient to be set, and only a response code of 0 from the feature
     * check below counts as supported.
     */
    private fun isSubscriptionSupported(): Boolean {
        if (subsNotSupported) {
            return false
        }
        val client = billingClient!!
        return client.isFeatureSupported("fff").responseCode == 0
    }

    /**
     * Fallback used by isSubscribed; the PurchaseCheckListener answers the same callback.
     */
    private fun queryInAppPurchases(productIds: List<String>, callback: PurchaseCallback) {
        queryPurchases("inapp", PurchaseCheckListener(callback, productIds))
    }

    /**
     * Keeps the list order, and a null list yields an empty list rather than null, so listeners
     * always receive a list.
     */
    private fun wrapProductDetails(productDetailsList: List<ProductDetails>?): ArrayList<IabDetail> {
        val arrayList = ArrayList<IabDetail>()
        if (productDetailsList != null) {
            for (productDetails in productDetailsList) {
                arrayList.add(ProductIabDetail(productDetails))
            }
        }
        return arrayList
    }

    /**
     * Same contract as wrapProductDetails, for the SkuDetails path.
     */
    private fun wrapSkuDetails(skuDetailsList: List<SkuDetails>?): ArrayList<IabDetail> {
        val arrayList: ArrayList<IabDetail> = ArrayList<IabDetail>()
        if (skuDetailsList != null) {
            for (skuDetails in skuDetailsList) {
                arrayList.add(SkuIabDetail(skuDetails))
            }
        }
        return arrayList
    }

    /**
     * Throws if initialize has not created the client; otherwise starts an asynchronous connection
     * whose outcome arrives through ConnectRetryListener.
     */
    private fun connectClient(billingConnectStateListener: BillingConnectStateListener) {
        if (billingClient == null) {
            throw RuntimeException("Please call init(Context context) method first")
        }
        val setupListener = newSetupListener(billingConnectStateListener)
        val client = billingClient!!
        client.startConnection(setupListener)
    }

    /**
     * Buys one product by looking up its details and then launching the flow with the first
     * result. If the client is not ready, the lookup returns without calling back, and a failed or
     * empty lookup also ends silently. The Boolean from launchBillingFlow is discarded, so the
     * caller gets no signal either way.
     */
    fun purchaseProduct(activity: Activity, productId: String, isSubscription: Boolean) {
        if (isSubscription) {
            querySubDetails(listOf(productId), object : IabDetailsResponseListener {
                override fun onDetailsResponse(
                    billingResult: BillingResult,
                    iabDetails: List<IabDetail>,
                ) {
                    if (isSuccess(billingResult) && iabDetails.size > 0) {
                        launchBillingFlow(activity, iabDetails[0])
                    }
                }
            })
        } else {
            queryInAppDetails(listOf(productId), object : IabDetailsResponseListener {
                override fun onDetailsResponse(
                    billingResult: BillingResult,
                    iabDetails: List<IabDetail>,
                ) {
                    if (isSuccess(billingResult) && iabDetails.size > 0) {
                        launchBillingFlow(activity, iabDetails[0])
                    }
                }
            })
        }
    }

    /**
     * Returns true only when the client is ready and the launch comes back with an OK code.
     * ProductDetails are used only when isSubscriptionSupported holds; any other case needs a
     * SkuDetails, so a ProductIabDetail passed while that check is false returns false.
     */
    fun launchBillingFlow(activity: Activity, iabDetail: IabDetail): Boolean {
        if (!isReady()) {
            Log.e("Billing", "buy: Billing client is disconnected")
            return false
        }
        val detail = iabDetail.detail
        if (isSubscriptionSupported() && (detail is ProductDetails)) {
            val productDetails = detail as ProductDetails
            // Token choice: the one-time offer's token if that offer exists, otherwise the first
            // subscription offer's token; with neither, offerToken keeps its initial value.
            val oneTimeOffer = productDetails.oneTimePurchaseOfferDetails
            var offerToken = ""
            if (oneTimeOffer != null) {
                val oneTimeOfferDetails: ProductDetails.OneTimePurchaseOfferDetails? =
                    productDetails.oneTimePurchaseOfferDetails
                if (oneTimeOfferDetails?.offerToken != null) {
                    offerToken = oneTimeOfferDetails.offerToken
                }
            } else if (productDetails.subscriptionOfferDetails != null &&
                (productDetails.subscriptionOfferDetails?.size ?: 0) > 0
            ) {
                val offerDetails =
                    productDetails.subscriptionOfferDetails?.get(0) as ProductDetails.SubscriptionOfferDetails?
                if (offerDetails?.offerToken != null) {
                    offerToken = offerDetails.offerToken
                }
            }
            val productParamsList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .setOfferToken(offerToken)
                    .build()
            )
                .toList()
            val flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productParamsList).build()
            val client = billingClient!!
            return client.launchBillingFlow(activity, flowParams).responseCode == BillingClient.BillingResponseCode.OK
        } else if (!(detail is SkuDetails)) {
            return false
        } else {
            // SkuDetails path: the flow is built directly from the SkuDetails object that
            // SkuIabDetail exposes as detail.
            val billingFlowParams: BillingFlowParams =
                BillingFlowParams.newBuilder().setSkuDetails(detail as SkuDetails).build()
            val client = billingClient!!
            return client.launchBillingFlow(activity, billingFlowParams).responseCode == BillingClient.BillingResponseCode.OK
        }
    }

    /**
     * Behaves exactly like launchBillingFlow, including its return value.
     */
    fun buy(activity: Activity, iabDetail: IabDetail): Boolean {
        return launchBillingFlow(activity, iabDetail)
    }

    /**
     * Null before initialize. This exposes the live client, so calls made on it skip this class's
     * ready checks.
     */
    fun getBillingClient(): BillingClient? = billingClient

    /**
     * If the client is already ready, this reports success at once and keeps the current client.
     * Otherwise a new client replaces any previous one and a connection starts, and the listener
     * hears back asynchronously.
     */
    fun initialize(
        context: Context,
        billingConnectStateListener: BillingConnectStateListener,
    ) {
        if (isReady()) {
            billingConnectStateListener.onBillingConnected()
            return
        }
        // The lambda forwards every purchase update to whatever purchaseUpdatedListener holds at
        // that moment.
        billingClient = BillingClient.newBuilder(context).setListener { billingResult, list ->
            purchaseUpdatedListener?.onPurchasesUpdated(billingResult, list)
        }
            .enablePendingPurchases()
            .build()
        connectClient(billingConnectStateListener)
    }

    /**
     * False before initialize and whenever the client itself reports that it is not ready.
     */
    fun isReady(): Boolean = billingClient != null && billingClient!!.isReady

    fun isSuccess(billingResult: BillingResult): Boolean {
        return (billingResult.responseCode == BillingClient.BillingResponseCode.OK)
    }

    /**
     * Calls listener.onResult exactly once. The answer is true if a subscription with purchase
     * state 1 has its first product id in productIds; otherwise it comes from an in-app purchase
     * check on the same ids. If the client is not ready, the answer is false at once.
     */
    fun isSubscribed(productIds: List<String>, listener: PurchaseCallback) {
        if (!isReady()) {
            Log.e("Billing", "isSubscribed: Billing client is disconnected")
            listener.onResult(false)
            return
        }
        queryPurchases("subs", object : PurchasesResponseListener {
            override fun onQueryPurchasesResponse(
                billingResult: BillingResult,
                purchases: MutableList<Purchase>,
            ) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    val it = purchases.iterator()
                    while (it.hasNext()) {
                        val purchase = it.next() as Purchase
                        if (purchase.purchaseState == 1 && productIds.contains(purchase.products
                                .get(0))
                        ) {
                            listener.onResult(true)
                            return
                        }
                    }
                    // No matching subscription, so check the in-app purchases
                    queryInAppPurchases(productIds, listener)
                    return
                }
                // A non-OK subscription query answers false without checking in-app purchases.
                listener.onResult(false)
            }
        })
    }

    /**
     * Queries all ids with type "inapp" in one request and delivers the results on the main thread
     * as IabDetail wrappers. If the client is not ready, it logs and returns without calling the
     * listener.
     */
    fun queryInAppDetails(
        productIds: List<String>,
        iabDetailsResponseListener: IabDetailsResponseListener,
    ) {
        if (!isReady()) {
            Log.e("Billing", "queryInAppDetails: Billing client is disconnected")
            return
        }
        if (isSubscriptionSupported()) {
            val arrayList: ArrayList<QueryProductDetailsParams.Product> = ArrayList<QueryProductDetailsParams.Product>()
            val it = productIds.iterator()
            while (it.hasNext()) {
                val productId = it.next() as String
                arrayList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType("inapp")
                        .build()
                )
            }
            val productParams = QueryProductDetailsParams.newBuilder().setProductList(arrayList)
            billingClient?.queryProductDetailsAsync(
                productParams.build(),
                object : ProductDetailsResponseListener {
                    override fun onProductDetailsResponse(
                        billingResult: BillingResult,
                        productDetailsList: List<ProductDetails>,
                    ) {
                        // Posting to mainHandler hands the results to the listener on the main
                        // thread, whatever thread the billing library calls back on.
                        mainHandler.post {
                            iabDetailsResponseListener.onDetailsResponse(
                                billingResult,
                                wrapProductDetails(productDetailsList),
                            )
                        }
                    }
                }
            )
            return
        }

        // SkuDetails path, taken when isSubscriptionSupported is false; it uses the same id list
        // and type and the same main-thread delivery.
        val skuQueryParams = SkuDetailsParams.newBuilder()
        skuQueryParams.setSkusList(productIds).setType("inapp")
        billingClient!!.querySkuDetailsAsync(
            skuQueryParams.build(),
            object : SkuDetailsResponseListener {
                override fun onSkuDetailsResponse(
                    billingResult: BillingResult,
                    skuDetailsList: MutableList<SkuDetails>?,
                ) {
                    mainHandler.post {
                        iabDetailsResponseListener.onDetailsResponse(
                            billingResult, wrapSkuDetails(skuDetailsList)
                        )
                    }
                }
            }
        )
    }

    /**
     * Unlike the detail queries, results go straight to the listener without a main-thread post.
     * When the client is not ready, the listener is called synchronously with an empty list, which
     * PurchaseCheckListener turns into false.
     */
    fun queryPurchases(
        type: String,
        purchasesResponseListener: PurchasesResponseListener,
    ) {
        if (!isReady()) {
            Log.e("Billing", "queryPurchases: Billing client is disconnected")
            purchasesResponseListener.onQueryPurchasesResponse(BillingResult.newBuilder().build(), ArrayList())
            return
        }
        val queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(type).build()
        val client = billingClient!!
        client.queryPurchasesAsync(queryPurchasesParams, purchasesResponseListener)
    }

    /**
     * Mirror of queryInAppDetails for type "subs", with the same ready check, API choice and
     * main-thread delivery.
     */
    fun querySubDetails(
        productIds: List<String>,
        iabDetailsResponseListener: IabDetailsResponseListener,
    ) {
        if (!isReady()) {
            Log.e("Billing", "querySubDetails: Billing client is disconnected")
            return
        }
        if (isSubscriptionSupported()) {
            val arrayList: ArrayList<QueryProductDetailsParams.Product> = ArrayList<QueryProductDetailsParams.Product>()
            val it = productIds.iterator()
            while (it.hasNext()) {
                val productId = it.next() as String
                arrayList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType("subs")
                        .build()
                )
            }
            val productParams = QueryProductDetailsParams.newBuilder().setProductList(arrayList)
            billingClient?.queryProductDetailsAsync(
                productParams.build(),
                object : ProductDetailsResponseListener {
                    override fun onProductDetailsResponse(
                        billingResult: BillingResult,
                        productDetailsList: MutableList<ProductDetails>,
                    ) {
                        mainHandler.post {
                            iabDetailsResponseListener.onDetailsResponse(
                                billingResult, wrapProductDetails(productDetailsList)
                            )
                        }
                    }
                })
            return
        }

        val skuQueryParams = SkuDetailsParams.newBuilder()
        skuQueryParams.setSkusList(productIds).setType("subs")
        billingClient!!.querySkuDetailsAsync(
            skuQueryParams.build(),
            object : SkuDetailsResponseListener {
                override fun onSkuDetailsResponse(
                    billingResult: BillingResult,
                    skuDetailsList: MutableList<SkuDetails>?,
                ) {
                    mainHandler.post {
                        iabDetailsResponseListener.onDetailsResponse(
                            billingResult, wrapSkuDetails(skuDetailsList)
                        )
                    }
                }
            })
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setPurchaseUpdatedListener(purchaseUpdatedListener: PurchasesUpdatedListener) {
        this.purchaseUpdatedListener = purchaseUpdatedListener
    }
}
