package app.donate

/**
 * Purchase and license state. In RealmProStore, isFree always returns the opposite of isPro.
 */
interface ProStore {
    /**
     * Set purchase state and fill purchase info
     * @param sku
     * @param purchased
     */
    fun setPurchased(sku: String, purchased: Boolean)

    /**
     * Get info about free rules
     * @return `true`, if rules is free, `false` if pro
     */
    fun isFree(): Boolean

    /**
     * Get info about pro rules
     * @return `true`, if rules is pro, `false` if free
     */
    fun isPro(): Boolean

    /**
     * Check that purchase with sku is purchased
     *
     * @param  sku
     * @return <tt>true</tt> if sku is purchased
     */
    fun isPurchased(sku: String): Boolean

    /**
     * Reset pro settings to their default values
     */
    fun resetToDefault()
}
