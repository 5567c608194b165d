/*
 * Builds the two price lines from a store Sku and the DonateSku's month count. A count of 0 means
 * a one-time price, 1 a monthly plan, and anything larger a plan whose per-month cost is worked
 * out. Both methods take their texts from the context's resources.
 */
package store

import android.content.Context
import donation.DonateSku
import java.text.NumberFormat
import java.util.Currency
import org.fentazo.workresttimer.R
import org.solovyev.android.checkout.Sku

/**
 * Price texts of a donate card: the store price with the period it pays for, and a second line
 * with what that comes to per month (or that it is paid once).
 */
class PriceFormatter(private val sku: Sku, private val donateSku: DonateSku) {

    fun formatPrice(context: Context): CharSequence {
        // A one-time price gets no period text, so it is shown exactly as the store gives it.
        if (donateSku.months == 0) {
            return sku.price
        }
        val period = context.resources.getQuantityString(
            R.plurals.donate_period_months, donateSku.months, donateSku.months
        )
        return context.getString(R.string.donate_price_per_period, sku.price, period)
    }

    /** null for a monthly plan, whose price already is the monthly one. */
    fun formatSecondaryPrice(context: Context): CharSequence? {
        if (donateSku.months == 0) {
            return context.getString(R.string.donate_price_once)
        }
        if (donateSku.months == 1) {
            return null
        }
        // The currency and its decimals come from the Sku's currency code, while symbol placement
        // and grouping follow the default locale.
        val format = NumberFormat.getCurrencyInstance()
        format.currency = Currency.getInstance(sku.detailedPrice.currency)
        // amount is in millionths of the currency unit, so 11,990,000 over 12 months is 11.99 / 12
        // ≈ 0.999, which a two-decimal currency prints as 1.00.
        val perMonth = sku.detailedPrice.amount / 1_000_000.0 / donateSku.months
        return context.getString(R.string.donate_price_per_month, format.format(perMonth))
    }
}
