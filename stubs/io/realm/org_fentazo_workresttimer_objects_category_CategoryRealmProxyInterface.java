// Stand-in for the interface that Realm's annotation processor generates for the Category model.
package io.realm;

import java.util.Date;

import org.fentazo.workresttimer.objects.category.Category;

public interface org_fentazo_workresttimer_objects_category_CategoryRealmProxyInterface {
    String realmGet$id();
    void realmSet$id(String value);
    Date realmGet$createdDate();
    void realmSet$createdDate(Date value);
    String realmGet$name();
    void realmSet$name(String value);
    RealmList<Category> realmGet$subCategories();
    void realmSet$subCategories(RealmList<Category> value);
    boolean realmGet$isRootCategory();
    void realmSet$isRootCategory(boolean value);
    int realmGet$categoryWorkDuration();
    void realmSet$categoryWorkDuration(int value);
    int realmGet$categoryBreakDuration();
    void realmSet$categoryBreakDuration(int value);
    String realmGet$color();
    void realmSet$color(String value);
    Date realmGet$lastModifiedDate();
    void realmSet$lastModifiedDate(Date value);
    boolean realmGet$dirty();
    void realmSet$dirty(boolean value);
    boolean realmGet$deleted();
    void realmSet$deleted(boolean value);
}
