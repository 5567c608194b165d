/*
 * Builds a donation screen with one-time donation buttons and subscription cards, and runs
 * purchases through the Checkout billing library. onCreate starts the activity-bound checkout,
 * registers the purchase flow and requests the inventory and a per-SKU ownership check. It then
 * builds the UI from the ownership stored in purchaseService and from remote-config flags.
 * Inventory results write prices into the buttons and cards. A tap on an option first looks for an
 * existing in-app purchase and offers a consume-and-rebuy dialog if found; otherwise it launches
 * the purchase flow, and a successful purchase is stored before the app restarts.
 */
package org.fentazo.workresttimer

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.material.card.MaterialCardView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.ktx.get
import ui.binding.ActivityDonateScrollingBinding
import com.afollestad.materialdialogs.MaterialDialog
import donation.DonateSku
import donation.DonateSkuResolver
import app.logging.Logger
import org.fentazo.workresttimer.donate.TrialManager
import org.solovyev.android.checkout.ActivityCheckout
import org.solovyev.android.checkout.BillingRequests
import org.solovyev.android.checkout.Checkout
import org.solovyev.android.checkout.EmptyRequestListener
import org.solovyev.android.checkout.Inventory
import org.solovyev.android.checkout.Purchase
import org.solovyev.android.checkout.Purchases
import org.solovyev.android.checkout.RequestListener
import org.solovyev.android.checkout.Sku
import remoteconfig.RemoteConfigService
import store.PriceFormatter
import app.donate.ProStore
import app.donate.RealmProStore
import ui.SnackbarHelper
import ui.TextDecorations
import app.ui.ThemeHelper
import java.util.concurrent.atomic.AtomicInteger

class DonateScrollingActivity : AppCompatActivity() {

    /**
     * Created from the inflated layout in onCreate; every view lookup below except the toolbar
     * goes through binding.data, so nothing here may run before onCreate assigns it.
     */
    private lateinit var binding: ActivityDonateScrollingBinding

    private lateinit var mFirebaseAnalytics: FirebaseAnalytics

    private lateinit var purchaseService: ProStore
    private lateinit var remoteConfigService: RemoteConfigService

    /**
     * Bound to this activity when the object is constructed, but it only serves requests after
     * checkout.start() in onCreate and until checkout.stop() in onDestroy; every billing request
     * below is queued through whenReady on it.
     */
    private val checkout: ActivityCheckout = Checkout.forActivity(this, App.getInstance().checkout)
    /**
     * Nullable so loadInventory can test it; loadInventory silently requests nothing while this is
     * still null.
     */
    private var productsListener: ProductsLoadListener? = null

    /**
     * Tap counters for the hidden unlock in bindClickListeners: first counts taps on the colorized
     * line, second on the no-ads line, third on the daily-reminder line. They only ever increment
     * and are never reset.
     */
    private val tapCountFirst = AtomicInteger()
    private val tapCountSecond = AtomicInteger()
    private val tapCountThird = AtomicInteger()

    private lateinit var donateSkuResolver: DonateSkuResolver

    /**
     * Pending re-buy state: requestPurchase fills sku and purchase when the chosen SKU is already
     * owned, and the consume dialog's positive button reads both.
     */
    private var sku: DonateSku? = null
    private var purchase: Purchase? = null
    /**
     * Built once by showConsumeDialog during onCreate; requestPurchase dereferences it with !!, so
     * it must exist before any donate option can be tapped.
     */
    private var consumeDialog: MaterialDialog? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the billing result so the purchase flow created in onCreate can deliver it to
        // PurchaseListener; without this, a completed purchase would never reach onSuccess or
        // onError.
        checkout.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDonateScrollingBinding.inflate(layoutInflater)
        val root = binding.root
        setContentView(root)

        ThemeHelper.applyTheme(this)
        // Must come before any whenReady call below (loadInventory, checkPendingPayments), since
        // checkout only serves requests once started.
        checkout.start()

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        binding.toolbarLayout.title = title

        val value = TypedValue()
        theme.resolveAttribute(R.attr.donate_button, value, true)

        TrialManager.getOrCreate(this)

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        mFirebaseAnalytics.setUserId(App.getInstance().appUserId)

        donateSkuResolver = DonateSkuResolver.create(this)
        purchaseService = RealmProStore.getInstance(this)

        // Assigned before loadInventory, because loadInventory skips the request while
        // productsListener is null.
        productsListener = ProductsLoadListener()

        // Registers PurchaseListener as the receiver of checkout.purchaseFlow, which
        // launchPurchase passes to every purchase request.
        checkout.createPurchaseFlow(PurchaseListener())

        loadInventory()
        // Queues one ownership query per SKU. The answers are not awaited, so the buttons and
        // cards built below read whatever purchaseService holds at this moment.
        checkPendingPayments()
        // Needed by updateSubscriptionVisibility and the ads_enabled check below, so it must be
        // assigned before them.
        remoteConfigService = RemoteConfigService.getInstance(this)

        // Creates consumeDialog before the click listeners exist, which keeps the !! in
        // requestPurchase from meeting null.
        showConsumeDialog()
        hideTopBanner()
        bindDonateButtons()
        updateSubscriptionVisibility()
        decorateAnnuallyTag()
        // Order matters: this collapses three of the cards and hides their tags, and
        // updateSubscriptionCards then expands only the purchased ones to the fixed height.
        hideSubscriptionCards()
        updateSubscriptionCards()
        // Runs after updateSubscriptionCards, so these theme colors override any color set there
        // on the same views; the annually tag is not touched here.
        applyCardColors()
        bindClickListeners()

        // When "ads_enabled" is false this hides the second tap view (the no-ads line), so
        // tapCountSecond cannot reach 3 and the tap unlock (data-backup line) can never fire.
        if (!remoteConfigService.getRemoteConfig()["ads_enabled"].asBoolean()) {
            binding.data.proFeatureNoAds.visibility = View.GONE
        }
    }

    private fun hideTopBanner() {
        binding.data.containerDonateTrial.visibility = View.GONE
    }

    private fun bindDonateButtons() {
        binding.data.buttonDonate1.apply {
            // markOwnedButton reads the stored purchase state once, here; a later purchase changes
            // the label only after the activity is recreated.
            markOwnedButton(this, donateSkuResolver.donate1Sku()())
            setOnClickListener { onDonateSelected(donateSkuResolver.donate1Sku()()) }
        }
        binding.data.buttonDonate3.apply {
            markOwnedButton(this, donateSkuResolver.donate3Sku()())
            setOnClickListener { onDonateSelected(donateSkuResolver.donate3Sku()()) }
        }
        binding.data.buttonDonate5.apply {
            markOwnedButton(this, donateSkuResolver.donate5Sku()())
            setOnClickListener { onDonateSelected(donateSkuResolver.donate5Sku()()) }
        }
        binding.data.buttonDonate30.apply {
            markOwnedButton(this, donateSkuResolver.donate30Sku()())
            setOnClickListener { onDonateSelected(donateSkuResolver.donate30Sku()()) }
        }
        // The subscription cards act as buttons: tapping one starts the same requestPurchase path
        // as the donate buttons.
        binding.data.containerSubscriptionAnnually.setOnClickListener { onDonateSelected(donateSkuResolver.annuallySku()()) }
        binding.data.containerSubscriptionSemiannually.setOnClickListener { onDonateSelected(donateSkuResolver.semiannuallySku()()) }
        binding.data.containerSubscriptionMonthly.setOnClickListener { onDonateSelected(donateSkuResolver.monthlySku()()) }
        binding.data.containerSubscriptionLifetime.setOnClickListener { onDonateSelected(donateSkuResolver.lifetimeSku()()) }
    }

    @SuppressLint("SetTextI18n")
    private fun decorateAnnuallyTag() {
        // Wraps the layout's existing text with the decoration on both sides, giving "D text D"
        // where D is TextDecorations.TAG_DECORATION.
        binding.data.bottomTagAnnuallyText.text = StringBuilder()
            .append(TextDecorations.TAG_DECORATION)
            .append(" ")
            .append(binding.data.bottomTagAnnuallyText.text)
            .append(" ")
            .append(TextDecorations.TAG_DECORATION)
    }

    private fun hideSubscriptionCards() {
        // The annually card is left out here, so its tag keeps the layout's visibility and height.
        collapseCard(binding.data.bottomTagSemiannually, binding.data.containerSubscriptionSemiannually)
        collapseCard(binding.data.bottomTagMonthly, binding.data.containerSubscriptionMonthly)
        collapseCard(binding.data.bottomTagLifetime, binding.data.containerSubscriptionLifetime)
    }

    private fun updateSubscriptionCards() {
        updateSubscriptionCard(
            binding.data.bottomTagAnnually,
            binding.data.bottomTagAnnuallyText,
            binding.data.containerSubscriptionAnnually,
            donateSkuResolver.annuallySku()()
        )
        updateSubscriptionCard(
            binding.data.bottomTagSemiannually,
            binding.data.bottomTagSemiannuallyText,
            binding.data.containerSubscriptionSemiannually,
            donateSkuResolver.semiannuallySku()()
        )
        updateSubscriptionCard(
            binding.data.bottomTagMonthly,
            binding.data.bottomTagMonthlyText,
            binding.data.containerSubscriptionMonthly,
            donateSkuResolver.monthlySku()()
        )
        updateSubscriptionCard(
            binding.data.bottomTagLifetime,
            binding.data.bottomTagLifetimeText,
            binding.data.containerSubscriptionLifetime,
            donateSkuResolver.lifetimeSku()()
        )
    }

    private fun applyCardColors() {
        // One theme color is applied to all four card backgrounds, and the active-frame color to
        // three of the bottom tags.
        val cardBackgroundColor = ThemeHelper.resolveThemeColor(
            this,
            R.attr.subscriptionDonateCardViewBackgroundColor
        )
        binding.data.containerSubscriptionAnnually.setCardBackgroundColor(cardBackgroundColor)
        binding.data.containerSubscriptionSemiannually.setCardBackgroundColor(cardBackgroundColor)
        binding.data.containerSubscriptionMonthly.setCardBackgroundColor(cardBackgroundColor)
        binding.data.containerSubscriptionLifetime.setCardBackgroundColor(cardBackgroundColor)

        val tagBackgroundColor = ThemeHelper.resolveThemeColor(
            this,
            R.attr.subscriptionDonateCardViewSubsActiveFrameColor
        )
        binding.data.bottomTagSemiannually.setBackgroundColor(tagBackgroundColor)
        binding.data.bottomTagMonthly.setBackgroundColor(tagBackgroundColor)
        binding.data.bottomTagLifetime.setBackgroundColor(tagBackgroundColor)
    }

    // Tapping the views in a set pattern reveals all donate options.
    private fun bindClickListeners() {
        binding.data.proFeatureNoAds.setOnClickListener {
            // Each listener only counts; the check happens only when the data-backup line is
            // tapped.
            tapCountSecond.getAndIncrement()
        }
        binding.data.proFeatureColorized.setOnClickListener {
            tapCountFirst.getAndIncrement()
        }
        binding.data.proFeatureDailyReminder.setOnClickListener {
            tapCountThird.getAndIncrement()
        }
        binding.data.proFeatureDataBackup.setOnClickListener {
            // Needs exact counts at the moment of the data-backup tap: colorized 5, no-ads 3,
            // daily-reminder 2. Tapping any of them one time too many keeps the check false for
            // the rest of the activity's life, because the counters never go down.
            if (tapCountSecond.get() == 3 && tapCountFirst.get() == 5 && tapCountThird.get() == 2
            ) {
                Toast.makeText(this, "o_O", Toast.LENGTH_SHORT).show()
                showPurchasedViews()
            }
        }
    }

    /**
     * Makes the extra donations and all four subscription cards visible without regard to pro
     * status or the subscriptions flag.
     */
    private fun showPurchasedViews() {
        binding.data.extraDonateView.visibility = View.VISIBLE
        binding.data.buttonDonate5.visibility = View.VISIBLE
        binding.data.buttonDonate30.visibility = View.VISIBLE

        binding.data.containerSubscriptionAnnually.visibility = View.VISIBLE
        binding.data.containerSubscriptionSemiannually.visibility = View.VISIBLE
        binding.data.containerSubscriptionMonthly.visibility = View.VISIBLE
        binding.data.containerSubscriptionLifetime.visibility = View.VISIBLE
    }

    /**
     * Pro users see none of the purchase options. Otherwise the remote flag picks one set:
     * subscription cards when enabled, the extra one-time donations when not. The pro status stays
     * visible only for pro users.
     */
    private fun updateSubscriptionVisibility() {
        val subscriptionsEnabled =
            remoteConfigService.getRemoteConfig()["subscriptions_enabled"].asBoolean()
        // Reads the stored pro flag once; it is not re-evaluated after checkPendingPayments or a
        // purchase completes.
        if (purchaseService.isPro()) {
            binding.data.extraDonateView.visibility = View.GONE
            binding.data.buttonDonate5.visibility = View.GONE
            binding.data.buttonDonate30.visibility = View.GONE

            binding.data.containerSubscriptionAnnually.visibility = View.GONE
            binding.data.containerSubscriptionSemiannually.visibility = View.GONE
            binding.data.containerSubscriptionMonthly.visibility = View.GONE
            binding.data.containerSubscriptionLifetime.visibility = View.GONE
        } else {
            if (subscriptionsEnabled) {
                binding.data.extraDonateView.visibility = View.GONE
                binding.data.buttonDonate5.visibility = View.GONE
                binding.data.buttonDonate30.visibility = View.GONE
            } else {
                binding.data.containerSubscriptionAnnually.visibility = View.GONE
                binding.data.containerSubscriptionSemiannually.visibility = View.GONE
                binding.data.containerSubscriptionMonthly.visibility = View.GONE
                binding.data.containerSubscriptionLifetime.visibility = View.GONE
            }
            binding.data.containerDonateProStatus.visibility = View.GONE
        }
    }

    private fun markOwnedButton(button: Button, sku: DonateSku) {
        // Marks an owned SKU by prefixing the label, e.g. "Donate" becomes BUTTON_PREFIX +
        // "Donate". The price appended later by appendPriceToButton follows this prefixed text.
        if (purchaseService.isPurchased(sku.skuId())) {
            button.text = "${TextDecorations.BUTTON_PREFIX}${button.text}"
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateSubscriptionCard(
        subscriptionActiveTag: View,
        subsActiveText: TextView,
        cardView: MaterialCardView,
        sku: DonateSku
    ) {
        // A card that is not purchased is left unchanged, keeping whatever collapseCard or the
        // layout gave it.
        if (purchaseService.isPurchased(sku.skuId())) {
            val activeColor = ThemeHelper.resolveThemeColor(
                this,
                R.attr.subscriptionDonateCardViewSubsActiveFrameColor
            )
            subscriptionActiveTag.visibility = View.VISIBLE
            cardView.strokeColor = activeColor

            // The fixed height comes from a dimension in pixels truncated to Int. requestLayout is
            // needed because the existing layoutParams object is changed in place.
            cardView.layoutParams.height =
                resources.getDimension(R.dimen.donate_subscription_card_height).toInt()
            cardView.requestLayout()

            subsActiveText.text = "${TextDecorations.SUBSCRIPTION_PREFIX} ${
                    getString(R.string.donate_subscription_activated_text)
                } ${TextDecorations.SUBSCRIPTION_PREFIX}"
            // The annually tag is never collapsed or recolored by applyCardColors, so only here
            // does it receive the active color, and only when that SKU is owned.
            if (sku == donateSkuResolver.annuallySku()()) {
                cardView.strokeColor = activeColor
                binding.data.bottomTagAnnually.setBackgroundColor(activeColor)
            }
        }
    }

    private fun collapseCard(tagView: View, cardView: MaterialCardView) {
        tagView.visibility = View.GONE
        // Resets the height to WRAP_CONTENT, undoing any fixed height that updateSubscriptionCard
        // may have set.
        cardView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        cardView.requestLayout()
    }

    /**
     * Logs a Firebase "select_content" event. Callers pass the same string as both id and name,
     * and "premium" as the content type.
     */
    private fun logSelectContent(itemId: String, itemName: String, contentType: String) {
        val params = Bundle()
        params.putString("item_id", itemId)
        params.putString("item_name", itemName)
        params.putString("content_type", contentType)
        mFirebaseAnalytics.logEvent("select_content", params)
    }

    private fun checkPendingPayments() {
        // Issues one isPurchased request per SKU id. The in-app and subscription lists are queried
        // under the "inapp" and "subs" product types.
        for (skuId in donateSkuResolver.inAppSkuIds()()) {
            queryInAppPurchase(skuId)
        }
        for (skuId in donateSkuResolver.subscriptionSkuIds()()) {
            querySubscriptionPurchase(skuId)
        }
    }

    private fun queryInAppPurchase(skuId: String) {
        Logger.log("DONATE", "Is in app payment process")
        val listener = createPurchaseCheckListener(skuId)
        checkout.whenReady(object : Checkout.EmptyListener() {
            override fun onReady(requests: BillingRequests) {
                // Queued until billing is ready; the listener stores the answer for this SKU in
                // purchaseService.
                requests.isPurchased("inapp", skuId, listener)
            }
        })
    }

    private fun querySubscriptionPurchase(skuId: String) {
        Logger.log("DONATE", "Is in app payment process")
        val subsListener = createPurchaseCheckListener(skuId)
        checkout.whenReady(object : Checkout.EmptyListener() {
            override fun onReady(requests: BillingRequests) {
                requests.isPurchased("subs", skuId, subsListener)
            }
        })
    }

    /**
     * One listener per SKU id so each answer is stored under its own id. Errors are only logged
     * and leave the stored state unchanged.
     */
    private fun createPurchaseCheckListener(skuId: String) = object : RequestListener<Boolean> {
        override fun onError(code: Int, ex: Exception) {
            Log.e("DONATE", "failed process purchase $skuId", ex)
        }

        override fun onSuccess(response: Boolean) {
            Logger.log("DONATE", "Is payed: $skuId - $response")
            // Stores a true or false answer, so a SKU the store reports as not owned is written
            // back as false.
            purchaseService.setPurchased(skuId, response)
            purchaseService.resetToDefault()
        }
    }

    private fun loadInventory() {
        // Loads all purchases and the details of both SKU lists in one request.
        // ProductsLoadListener receives the result.
        val request = Inventory.Request.create()
        request.loadAllPurchases()
        request.loadSkus("inapp", donateSkuResolver.inAppSkuIds()())
        request.loadSkus("subs", donateSkuResolver.subscriptionSkuIds()())
        productsListener?.let {
            checkout.loadInventory(request, it)
        }
    }

    private inner class ProductsLoadListener : Inventory.Callback {
        override fun onLoaded(products: Inventory.Products) {
            Logger.log("DONATE", "onLoaded")
            // One product entry per product type. Each SKU is matched by its id string against the
            // resolver's ids, the first equal branch wins, and an unmatched SKU is only logged.
            for (product in products) {
                val skus = product.skus
                Logger.log("DONATE", "sku size: ${skus.size}")

                for (sku in skus) {
                    // Prices ending in ".00" lose that part, e.g. "$3.00" becomes "$3", while
                    // "$2.99" is kept as is.
                    val price = stripCentsSuffix(sku.price)
                    val stringSkuId = sku.id.code

                    when (stringSkuId) {
                        donateSkuResolver.donate1Sku()().skuId() -> {
                            appendPriceToButton(binding.data.buttonDonate1, price)
                        }
                        donateSkuResolver.donate3Sku()().skuId() -> {
                            appendPriceToButton(binding.data.buttonDonate3, price)
                        }
                        donateSkuResolver.donate5Sku()().skuId() -> {
                            appendPriceToButton(binding.data.buttonDonate5, price)
                        }
                        donateSkuResolver.donate30Sku()().skuId() -> {
                            appendPriceToButton(binding.data.buttonDonate30, price)
                        }
                        donateSkuResolver.annuallySku()().skuId() -> {
                            setPriceText(
                                binding.data.subscriptionAnnuallyPriceText,
                                binding.data.subscriptionAnnuallyDescriptionText,
                                sku,
                                donateSkuResolver.annuallySku()()
                            )
                        }
                        donateSkuResolver.semiannuallySku()().skuId() -> {
                            setPriceText(
                                binding.data.subscriptionSemiannuallyPriceText,
                                binding.data.subscriptionSemiannuallyDescriptionText,
                                sku,
                                donateSkuResolver.semiannuallySku()()
                            )
                        }
                        donateSkuResolver.monthlySku()().skuId() -> {
                            // The monthly card has no secondary price view, so null is passed and
                            // setPriceText skips the secondary text.
                            setPriceText(
                                binding.data.subscriptionMonthlyPriceText,
                                null,
                                sku,
                                donateSkuResolver.monthlySku()()
                            )
                        }
                        donateSkuResolver.lifetimeSku()().skuId() -> {
                            setPriceText(
                                binding.data.subscriptionLifetimePriceText,
                                binding.data.subscriptionLifetimeDescriptionText,
                                sku,
                                donateSkuResolver.lifetimeSku()()
                            )
                        }
                    }

                    Logger.log("DONATE", "loaded sku: $sku")
                }
            }

            purchaseService.resetToDefault()
        }

        /**
         * loadInventory runs again after purchases and consumes. This guard keeps the price from
         * being appended twice: "Donate" becomes "Donate ($1)", and the next load sees the
         * trailing ")" and leaves the label unchanged.
         */
        private fun appendPriceToButton(button: Button, price: String) {
            val currentText = button.text.toString()
            if (needsPriceSuffix(currentText)) {
                button.text = "$currentText ($price)"
            }
        }

        private fun setPriceText(
            primaryPriceView: TextView,
            secondaryPriceView: TextView?,
            sku: Sku,
            donateSku: DonateSku
        ) {
            // PriceFormatter combines the store's Sku with the resolver's DonateSku. The primary
            // text is always set, the secondary only when a view is given.
            val formatter = PriceFormatter(sku, donateSku)
            primaryPriceView.text = formatter.formatPrice(this@DonateScrollingActivity)
            secondaryPriceView?.text = formatter.formatSecondaryPrice(this@DonateScrollingActivity)
        }

        private fun stripCentsSuffix(s: String): String {
            return if (s.endsWith(".00")) {
                // replace removes every ".00" in the string, not only the trailing one.
                s.replace(".00", "")
            } else {
                s
            }
        }

        private fun needsPriceSuffix(s: String): Boolean {
            return !s.endsWith(")")
        }
    }

    /**
     * Logs the tap with the SKU id, then hands off to requestPurchase, which decides between
     * re-buy and a new purchase.
     */
    private fun onDonateSelected(sku: DonateSku) {
        val skuId = sku.skuId()
        logSelectContent(skuId, skuId, "premium")
        Logger.log("DONATE", "pressed: $sku")
        requestPurchase(sku)
    }

    private fun launchPurchase(sku: DonateSku) {
        val skuId = sku.skuId()
        // The purchase type comes from list membership: an id in subscriptionSkuIds is bought as
        // "subs", any other id as "inapp".
        val type = if (donateSkuResolver.subscriptionSkuIds()().contains(skuId)) "subs" else "inapp"
        checkout.whenReady(object : Checkout.EmptyListener() {
            override fun onReady(requests: BillingRequests) {
                requests.purchase(
                    type,
                    skuId,
                    null,
                    checkout.purchaseFlow
                )
            }
        })
    }

    private fun requestPurchase(sku: DonateSku) {
        val skuId = sku.skuId()
        // Looks up existing purchases before buying, so a SKU that is already owned leads to the
        // consume dialog instead of a second purchase request.
        val listener = object : RequestListener<Purchases> {

            override fun onSuccess(result: Purchases) {

                // Only a purchase of this exact SKU in the PURCHASED state counts; other states,
                // or other SKUs, lead to a new purchase.
                val purchased = result.getPurchaseInState(skuId, Purchase.State.PURCHASED)
                if (purchased != null) {
                    Logger.log("DONATE", "Found PURCHASED: $purchased")
                    this@DonateScrollingActivity.purchase = purchased
                    this@DonateScrollingActivity.sku = sku
                    consumeDialog!!.show()

                } else {
                    Logger.log("DONATE", "Request new purchase: $sku")
                    launchPurchase(sku)
                    // Clears any pending re-buy left from an earlier tap, so the consume dialog
                    // cannot act on a stale SKU or purchase.
                    this@DonateScrollingActivity.sku = null
                    this@DonateScrollingActivity.purchase = null
                }

                logSelectContent("donate_load_success", "donate_load_success", "premium")
            }

            override fun onError(code: Int, ex: java.lang.Exception) {
                logSelectContent("donate_load_error", "donate_load_error", "premium")
                Log.e("DONATE", ex.message, ex)
                SnackbarHelper.make(
                    binding.root,
                    this@DonateScrollingActivity.getString(R.string.request_purchase_error),
                    Snackbar.LENGTH_SHORT
                ).show()
            }
        }

        checkout.whenReady(object : Checkout.EmptyListener() {
            override fun onReady(requests: BillingRequests) {
                // Only the "inapp" type is queried here, so the owned check above sees one-time
                // purchases only.
                requests.getAllPurchases("inapp", listener)
            }
        })
    }

    private fun consumePurchase(purchase: Purchase) {
        Logger.log("DONATE", "Consume purchase: ${purchase.sku}")
        checkout.whenReady(object : Checkout.EmptyListener() {
            override fun onReady(requests: BillingRequests) {
                // Consumes by purchase token. The result only shows a snackbar and reloads the
                // inventory through createConsumeListener.
                requests.consume(purchase.token, createConsumeListener())
            }
        })
    }

    private fun showConsumeDialog() {
        val dialog = MaterialDialog(this)
        dialog.title(R.string.consume_title)
        dialog.message(R.string.consume_content)
        // Consumes the held purchase, then immediately queues a new purchase of the held SKU. Both
        // are queued through whenReady, and the new purchase does not wait for the consume result.
        dialog.positiveButton(R.string.general_dialog_accept) { _ ->
            logSelectContent("re_buy_donate_positive", "re_buy_donate_positive", "premium")
            purchase?.let {
                Logger.log("consumeDialog", "mPurchase: $it")
                consumePurchase(it)
                sku?.let { sku ->
                    Logger.log("consumeDialog", "mSku: $sku")
                    launchPurchase(sku)
                }
            }
        }
        dialog.negativeButton(R.string.general_dialog_decline) { _ ->
            this.sku = null
            logSelectContent("re_buy_donate_negative", "re_buy_donate_negative", "premium")
        }
        consumeDialog = dialog
    }

    /**
     * Generic, so the same listener serves any request result type. Both outcomes show a snackbar
     * and reload the inventory so prices and ownership data are refreshed.
     */
    private fun <T> createConsumeListener() = object : RequestListener<T> {
        override fun onError(code: Int, e: java.lang.Exception) {
            Logger.log("DONATE", "makeConsumeListener error")
            SnackbarHelper.make(
                binding.root,
                getString(R.string.consume_error),
                Snackbar.LENGTH_LONG
            ).show()
            loadInventory()
        }

        override fun onSuccess(result: T) {
            Logger.log("DONATE", "makeConsumeListener success")
            SnackbarHelper.make(
                binding.root,
                getString(R.string.consume_success),
                Snackbar.LENGTH_SHORT
            ).show()
            loadInventory()
        }
    }

    private inner class PurchaseListener : EmptyRequestListener<Purchase>() {
        override fun onSuccess(purchase: Purchase) {
            Logger.log("DONATE", "onSuccess")
            Logger.log("DONATE", purchase.toString())

            val purchasedSku = purchase.sku
            // Stores ownership under the SKU returned by the store. The reload that follows
            // re-runs ProductsLoadListener, whose guards keep prices from being appended twice.
            purchaseService.setPurchased(purchasedSku, true)
            loadInventory()
            logSelectContent(
                "donate_success_$purchasedSku",
                "donate_success_$purchasedSku",
                "premium"
            )

            val d = MaterialDialog(this@DonateScrollingActivity)
            d.message(R.string.purchase_success)
            // The dialog cannot be dismissed by back or an outside touch, so OK, and with it
            // restartApp, is the only way out.
            d.positiveButton(R.string.ok) { _ -> restartApp() }
            d.cancelable(false)
            d.cancelOnTouchOutside(false)
            d.show()
        }

        override fun onError(code: Int, ex: Exception) {
            Logger.log("DONATE", "onError: ${ex.message}")
            // Reloads the inventory and logs the same event shape as logSelectContent, adding the
            // exception message as item_variant.
            loadInventory()
            val params = Bundle()
            params.putString("item_id", "donate_error")
            params.putString("item_name", "donate_error")
            params.putString("content_type", "premium")
            params.putString("item_variant", ex.message)
            mFirebaseAnalytics.logEvent("select_content", params)
        }
    }

    private fun restartApp() {
        val shopIntent = Intent(this, MainActivity::class.java)
        // FLAG_ACTIVITY_NEW_TASK starts MainActivity in a new task. The process is then ended with
        // exit(0), so the next launch reads the stored purchase state from scratch.
        shopIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(shopIntent)
        finish() //finish current activity
        Runtime.getRuntime().exit(0)
    }

    override fun onDestroy() {
        // Stops checkout before the activity is torn down, so no queued billing request runs after
        // destruction.
        checkout.stop()
        super.onDestroy()
    }
}
