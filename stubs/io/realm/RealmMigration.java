// Stand-in for Realm Java's io.realm.RealmMigration.
package io.realm;

/** Runs when a file of a lower schema version is opened (see RealmStore). */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
