// Stand-in for Realm Java's io.realm.internal.RealmObjectProxy. The stand-in stores the model
// objects themselves, so no proxy class implements it.
package io.realm.internal;

import io.realm.RealmModel;

public interface RealmObjectProxy extends RealmModel {
    void realm$injectObjectContext();
}
