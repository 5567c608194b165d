/*
 * Creates, renames, edits, soft-deletes and looks up categories stored in Realm, and records which
 * one is current in the first Settings row. Most public methods open the default Realm in
 * try-with-resources so it closes on return. Each write stamps lastModifiedDate and sets dirty,
 * and deletion only sets the deleted flag. Queries therefore filter deleted == false. Children are
 * linked by appending them to the parent's subCategories list.
 */
package org.fentazo.workresttimer.objects.category;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.logging.Logger;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import utils.StringUtils;

import org.fentazo.workresttimer.settings.Settings;

public class CategoryService {

    /**
     * Makes a new random id and upper-cases the first character, so "reading" becomes "Reading".
     * The two-argument overload capitalizes again, which changes nothing the second time; empty or
     * null names pass through unchanged.
     */
    public static String createCategory(final String categoryName) {
        final String categoryId = UUID.randomUUID().toString();

        return createCategory(!TextUtils.isEmpty(categoryName) ? categoryName.substring(0, 1).toUpperCase() + categoryName.substring(1) : categoryName, categoryId);
    }

    /**
     * This is the only place a subcategory name is capitalized; the three-argument overload stores
     * the name exactly as given.
     */
    public static String createSubCategory(final String subCategoryName, final String parentCategoryId) {
        final String subcategoryId = UUID.randomUUID().toString();

        return createSubCategory(!TextUtils.isEmpty(subCategoryName) ? subCategoryName.substring(0, 1).toUpperCase() + subCategoryName.substring(1) : subCategoryName, subcategoryId, parentCategoryId);
    }

    /**
     * Changes the object inside a transaction on a freshly opened default instance. A null or
     * invalidated category is skipped without error, and the row itself is never removed.
     */
    private static void deleteCategory(final Category category) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                if ((category != null) && category.isValid()) {
                    Logger.log("category", "Category deleted: " + category.getName());
                    category.setDeleted(true);
                    category.setDirty(true);
                }
            });
        }
    }

    /**
     * The category must be non-null, since its name is read first. Each category the finder
     * returns is deleted in its own transaction, so a failure midway leaves the earlier ones
     * already marked deleted.
     */
    public static void deleteCategoryWithSubcategories(final Category category) {
        Logger.log("category", "deleteCategory category: " + category.getName());

        SubcategoriesFinder childFinder = new SubcategoriesFinder();
        childFinder.process(category);
        Set<Category> result = childFinder.get();

        Logger.log("category", "finder child result: " + result);

        if (!result.isEmpty()) {
            for (Category childCategory : result) {
                deleteCategory(childCategory);
            }
        }
    }

    /**
     * Counts every non-deleted category, roots and subcategories alike.
     */
    public static int getAllCategorySize() {
        try (Realm realm = Realm.getDefaultInstance()) {
            return realm.where(Category.class).equalTo("deleted", false).findAll().size();
        }
    }

    /**
     * Returns null both for an unknown id and for a soft-deleted category.
     */
    @Nullable
    public static String getCategoryName(String categoryId) {
        try (Realm realm = Realm.getDefaultInstance()) {
            Category category = realm
                    .where(Category.class)
                    .equalTo("deleted", false)
                    .and()
                    .equalTo("id", categoryId)
                    .findFirst();

            return category != null ? category.getName() : null;
        }
    }

    /**
     * Uses the caller's realm and opens none, so the returned object is valid only while that
     * realm stays open.
     */
    @Nullable
    public static Category getCurrentCategory(final Realm realm) {
        Settings settings = realm.where(Settings.class).findFirst();

        if ((settings != null) && (settings.isValid())) {
            return settings.getCurrentCategory();
        }

        return null;
    }

    @NonNull
    public static Set<String> getTrimmedLowerCategoriesNamesOnCategoryCurrentLevel(final String currentCategoryId) {
        Set<String> takenNames = new HashSet<>();

        try (Realm realm = Realm.getDefaultInstance()) {
            final Category currentCategory = realm
                    .where(Category.class)
                    .equalTo("deleted", false)
                    .and()
                    .equalTo("id", currentCategoryId)
                    .findFirst();

            if (currentCategory != null) {
                // Filtered into a new, unmanaged RealmList only to iterate it; nothing is written
                // back.
                final RealmList<Category> children = currentCategory.getSubCategories().stream()
                        .filter(category -> !category.isDeleted())
                        .collect(Collectors.toCollection(RealmList::new));

                for (Category child : children) {
                    takenNames.add(child.getName().trim().toLowerCase());
                }
            }
        }

        return takenNames;
    }

    @NonNull
    public static Set<String> getTrimmedLowerCategoriesNamesOnRootCategoriesLevel() {
        Set<String> takenNames = new HashSet<>();

        try (Realm realm = Realm.getDefaultInstance()) {
            RealmResults<Category> categories = realm
                    .where(Category.class)
                    .equalTo("deleted", false)
                    .and()
                    .equalTo("isRootCategory", true)
                    .findAll();

            for (Category category : categories) {
                takenNames.add(category.getName().trim().toLowerCase());
            }
        }

        return takenNames;
    }

    /**
     * The first character is capitalized, while an empty or null name is stored unchanged.
     */
    public static void renameCategory(final Category category, String name) {
        if (!TextUtils.isEmpty(name)) {
            name = name.substring(0, 1).toUpperCase() + name.substring(1);
        }

        Logger.log("category", "rename category from: " + category.getName() + " to: " + name);

        final String finalName = name;
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                category.setName(finalName);
                category.setLastModifiedDate(new Date());
                category.setDirty(true);
            });
        }
    }

    /**
     * Missing settings or a missing or deleted category is only logged; the transaction then
     * commits with no change and nothing is thrown.
     */
    public static void setCurrentCategory(final String categoryId) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                Settings settings = r.where(Settings.class).findFirst();
                if (settings != null) {
                    Category category = r.where(Category.class).equalTo("deleted", false).and().equalTo("id", categoryId).findFirst();
                    if (category != null) {
                        settings.setCurrentCategory(category);
                        settings.setLastModifiedDate(new Date());
                        settings.setDirty(true);
                    } else {
                        Log.e("changeCategory", "Cannot find category with id: " + categoryId);
                    }
                } else {
                    Log.e("changeCategory", "Cannot find settings");
                }
            });
        }
    }

    /**
     * The settings row is read before the transaction and captured by the lambda. Without
     * settings, both durations stay at the int default of 0. Creating an object with an id that
     * already exists makes Realm throw.
     */
    public static String createCategory(String categoryName, final String categoryId) {
        if (!TextUtils.isEmpty(categoryName)) {
            categoryName = categoryName.substring(0, 1).toUpperCase() + categoryName.substring(1);
        }

        Logger.log("category", "create root category: " + categoryName + ", id: " + categoryId);

        final String finalCategoryName = categoryName;
        try (Realm realm = Realm.getDefaultInstance()) {
            Settings settings = realm.where(Settings.class).findFirst();

            realm.executeTransaction(r -> {
                final Category category = r.createObject(Category.class, categoryId);
                category.setCreatedDate(new Date());
                category.setName(finalCategoryName);
                category.setRootCategory(true);
                category.setColor(DefaultCategoryService.DEFAULT_CATEGORY_COLOR);

                if (settings != null) {
                    category.setCategoryWorkDuration(settings.getCategoryWorkDuration());
                    category.setCategoryBreakDuration(settings.getCategoryBreakDuration());
                }

                category.setLastModifiedDate(new Date());
                category.setDirty(true);
            });
        }

        return categoryId;
    }

    /**
     * The parent is looked up before the transaction, and a missing or soft-deleted parent raises
     * IllegalArgumentException before anything is written. The child inherits the parent's
     * durations and, when valid, its color.
     */
    public static String createSubCategory(String subcategoryName, final String subcategoryId, final String parentCategoryId) {
        Logger.log("category", "create sub category: " + subcategoryName + ", id: " + subcategoryId + ", rootCategoryId: " + parentCategoryId);

        try (Realm realm = Realm.getDefaultInstance()) {
            Category parentCategory = realm.where(Category.class).equalTo("deleted", false).and().equalTo("id", parentCategoryId).findFirst();

            if (parentCategory == null) {
                throw new IllegalArgumentException("Could not find root category: " + parentCategoryId);
            }

            realm.executeTransaction(r -> {
                final Category subCategory = r.createObject(Category.class, subcategoryId);

                subCategory.setCreatedDate(new Date());
                subCategory.setName(subcategoryName);
                subCategory.setRootCategory(false);
                subCategory.setCategoryWorkDuration(parentCategory.getCategoryWorkDuration());
                subCategory.setCategoryBreakDuration(parentCategory.getCategoryBreakDuration());
                subCategory.setColor(StringUtils.isValidColor(parentCategory.getColor()) ? parentCategory.getColor() : DefaultCategoryService.DEFAULT_CATEGORY_COLOR);
                subCategory.setLastModifiedDate(new Date());
                subCategory.setDirty(true);

                // Linking the child into the parent's list is what makes it part of the tree; the
                // parent is stamped and marked dirty as well.
                parentCategory.getSubCategories().add(subCategory);
                parentCategory.setLastModifiedDate(new Date());
                parentCategory.setDirty(true);

                Logger.log("category", "Added category: " + subCategory.getName() + " to: " + parentCategory.getName());
            });
        }

        return subcategoryId;
    }

    /**
     * The editors below change one field inside the caller's transaction (they open none), stamp
     * the category and mark it dirty for sync.
     */
    public static void editCategoryName(final Category category, final String name, final Realm realm) {
        Logger.log("category", "edit category name from: " + category.getName() + " to: " + name);
        category.setName(name);
        category.setLastModifiedDate(new Date());
        category.setDirty(true);
    }

    /** The work duration is in seconds. */
    public static void editCategoryWorkDuration(final Category category, final int duration, final Realm realm) {
        category.setCategoryWorkDuration(duration);
        category.setLastModifiedDate(new Date());
        category.setDirty(true);
    }

    /** The break duration is in seconds. */
    public static void editCategoryBreakDuration(final Category category, final int duration, final Realm realm) {
        category.setCategoryBreakDuration(duration);
        category.setLastModifiedDate(new Date());
        category.setDirty(true);
    }
}
