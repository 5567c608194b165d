/*
 * Realm-stored record of one product, keyed by its sku. It holds whether the product is bought,
 * plus deleted, dirty and last-modified fields that are read and written only through plain
 * accessors.
 */
package org.fentazo.workresttimer.donate;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class Purchase extends RealmObject {
    /**
     * The sku is the Realm primary key, so each product has at most one row. This class has no
     * setter for it, and getProductId returns it.
     */
    @PrimaryKey
    private String sku;

    private boolean purchased;

    private boolean deleted;
    private boolean dirty;
    private Date lastModifiedDate;

    public String getProductId() {
        return sku;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchasedValue(final boolean value) {
        this.purchased = value;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(final boolean deleted) {
        this.deleted = deleted;
    }

    public boolean getDirty() {
        return dirty;
    }

    public void setDirty(final boolean dirty) {
        this.dirty = dirty;
    }

    public void setLastModifiedDate(final Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }
}
