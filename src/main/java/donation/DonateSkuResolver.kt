/*
 * Keeps the fixed donate products as shared constants. Each one is handed out through a function
 * that returns it when invoked, and the id lists are split by billing type. Every instance serves
 * the same constants, so create can be called as often as needed.
 */
package donation

import android.content.Context

/**
 * The products of the donate screen. One-time donations and the lifetime purchase are sold as
 * "inapp" products, the three periodic plans as "subs".
 */
class DonateSkuResolver private constructor() {

    fun donate1Sku(): () -> DonateSku = { DONATE_1 }
    fun donate3Sku(): () -> DonateSku = { DONATE_3 }
    fun donate5Sku(): () -> DonateSku = { DONATE_5 }
    fun donate30Sku(): () -> DonateSku = { DONATE_30 }
    fun annuallySku(): () -> DonateSku = { ANNUALLY }
    fun semiannuallySku(): () -> DonateSku = { SEMIANNUALLY }
    fun monthlySku(): () -> DonateSku = { MONTHLY }
    fun lifetimeSku(): () -> DonateSku = { LIFETIME }

    /**
     * The list is rebuilt each time the returned function is invoked, with the one-time amounts
     * first and lifetime last.
     */
    fun inAppSkuIds(): () -> List<String> =
        { listOf(DONATE_1, DONATE_3, DONATE_5, DONATE_30, LIFETIME).map { it.skuId() } }

    /**
     * Ordered annual, semiannual, then monthly, longest period first.
     */
    fun subscriptionSkuIds(): () -> List<String> =
        { listOf(ANNUALLY, SEMIANNUALLY, MONTHLY).map { it.skuId() } }

    companion object {
        private val DONATE_1 = DonateSku("donate_1", 0)
        private val DONATE_3 = DonateSku("donate_3", 0)
        private val DONATE_5 = DonateSku("donate_5", 0)
        private val DONATE_30 = DonateSku("donate_30", 0)
        private val ANNUALLY = DonateSku("subscription_annually", 12)
        private val SEMIANNUALLY = DonateSku("subscription_semiannually", 6)
        private val MONTHLY = DonateSku("subscription_monthly", 1)
        private val LIFETIME = DonateSku("premium_lifetime", 0)

        @JvmStatic
        fun create(context: Context): DonateSkuResolver = DonateSkuResolver()
    }
}
