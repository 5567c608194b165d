// Stand-in for Realm Java's io.realm.RealmModel (the native Realm library does not load on this JVM).
package io.realm;

/** Marks a class whose instances Realm stores. */
public interface RealmModel {
}
