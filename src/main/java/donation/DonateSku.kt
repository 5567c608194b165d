/*
 * Pairs a product id with the number of months it covers; skuId exposes the private id.
 */
package donation

/**
 * One product of the donate screen: its billing SKU id and how many months one payment covers
 * (0 for a one-time payment).
 */
data class DonateSku(private val id: String, val months: Int) {

    fun skuId(): String = id
}
