// Stand-in for Realm Java's io.realm.FieldAttribute.
package io.realm;

/**
 * Realm also has INDEXED.
 */
public enum FieldAttribute {
    PRIMARY_KEY,
    REQUIRED
}
