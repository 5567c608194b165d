/*
 * Defines the persisted category record: an id primary key, name, color, work and break durations,
 * root flag, a list of child categories, and dirty and deleted flags. Each public getter and
 * setter goes through a realmGet$ or realmSet$ accessor. On an unmanaged instance those accessors
 * read and write the plain fields directly. The constructor attaches a proxy to its realm before
 * touching any field, then starts with an empty child list. Categories form a tree because
 * subCategories holds further Category objects.
 */
package org.fentazo.workresttimer.objects.category;

import androidx.annotation.NonNull;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.realm.internal.RealmObjectProxy;
import io.realm.org_fentazo_workresttimer_objects_category_CategoryRealmProxyInterface;

import java.util.Date;

public class Category extends RealmObject implements org_fentazo_workresttimer_objects_category_CategoryRealmProxyInterface {

    /**
     * Unique key that CategoryService and DefaultCategoryService pass to createObject, either a
     * random UUID string or the fixed default id; it cannot be null.
     */
    @NonNull
    @PrimaryKey
    @Required
    private String id;
    private Date createdDate;
    private String name;
    /**
     * Direct children only. CategoryService.createSubCategory appends each new child at the end,
     * so the list keeps creation order.
     */
    private RealmList<Category> subCategories;
    /**
     * True for top-level categories. CategoryService finds root-level names by querying this
     * field.
     */
    private boolean isRootCategory;
    /**
     * Copied from Settings for a new root and from the parent for a new child, then changed
     * through the CategoryService editors.
     */
    private int categoryWorkDuration;
    private int categoryBreakDuration;
    /**
     * A hex color string such as the default one. A new child takes its parent's color only when
     * StringUtils.isValidColor accepts it.
     */
    private String color;
    private Date lastModifiedDate;
    /**
     * Set to true by every write in CategoryService and DefaultCategoryService; no shown code sets
     * it back to false.
     */
    private boolean dirty;
    /**
     * Soft-delete flag: a deleted row stays in the database, and the CategoryService queries skip
     * it by filtering on deleted == false.
     */
    private boolean deleted;

    public Category() {
        // Managed proxies need their realm context before any field is touched
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Goes through realmSet$ rather than assigning the field, so a proxy's override of the
        // setter handles the empty list; an unmanaged category therefore never starts with a null
        // child list.
        realmSet$subCategories(new RealmList<>());
    }

    public int getCategoryBreakDuration() {
        return realmGet$categoryBreakDuration();
    }

    public int getCategoryWorkDuration() {
        return realmGet$categoryWorkDuration();
    }

    public String getColor() {
        return realmGet$color();
    }

    public Date getCreatedDate() {
        return realmGet$createdDate();
    }

    public String getId() {
        return realmGet$id();
    }

    public Date getLastModifiedDate() {
        return realmGet$lastModifiedDate();
    }

    public String getName() {
        return realmGet$name();
    }

    public RealmList<Category> getSubCategories() {
        return realmGet$subCategories();
    }

    public boolean isDeleted() {
        return realmGet$deleted();
    }

    public boolean isDirty() {
        return realmGet$dirty();
    }

    /**
     * Returns the same value as isDirty.
     */
    public boolean getDirty() {
        return realmGet$dirty();
    }

    public boolean isRootCategory() {
        return realmGet$isRootCategory();
    }

    public void setCategoryBreakDuration(int categoryBreakDuration) {
        realmSet$categoryBreakDuration(categoryBreakDuration);
    }

    public void setCategoryWorkDuration(int categoryWorkDuration) {
        realmSet$categoryWorkDuration(categoryWorkDuration);
    }

    public void setColor(String color) {
        realmSet$color(color);
    }

    public void setCreatedDate(Date date) {
        realmSet$createdDate(date);
    }

    public void setDeleted(boolean deleted) {
        realmSet$deleted(deleted);
    }

    public void setDirty(boolean dirty) {
        realmSet$dirty(dirty);
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public void setLastModifiedDate(Date date) {
        realmSet$lastModifiedDate(date);
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public void setRootCategory(boolean rootCategory) {
        realmSet$isRootCategory(rootCategory);
    }

    public void setSubCategories(RealmList<Category> subCategories) {
        realmSet$subCategories(subCategories);
    }

    @Override
    public String toString() {
        // Prints the child list too, so its length grows with the tree below this category; both
        // date fields are left out.
        return "Category{id='" + realmGet$id() + "', name='" + realmGet$name() + "', subCategories=" + realmGet$subCategories() + ", isRootCategory=" + realmGet$isRootCategory() + ", categoryWorkDuration=" + realmGet$categoryWorkDuration() + ", categoryBreakDuration=" + realmGet$categoryBreakDuration() + ", color=" + realmGet$color() + ", dirty=" + realmGet$dirty() + ", deleted=" + realmGet$deleted() + '}';
    }

    /**
     * The interface accessors that every public getter routes through; here they simply return the
     * backing field.
     */
    @Override
    public int realmGet$categoryBreakDuration() {
        return categoryBreakDuration;
    }

    @Override
    public int realmGet$categoryWorkDuration() {
        return categoryWorkDuration;
    }

    @Override
    public String realmGet$color() {
        return color;
    }

    @Override
    public Date realmGet$createdDate() {
        return createdDate;
    }

    @Override
    public boolean realmGet$deleted() {
        return deleted;
    }

    @Override
    public boolean realmGet$dirty() {
        return dirty;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public boolean realmGet$isRootCategory() {
        return isRootCategory;
    }

    @Override
    public Date realmGet$lastModifiedDate() {
        return lastModifiedDate;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public RealmList<Category> realmGet$subCategories() {
        return subCategories;
    }

    /**
     * Plain field writes with no checks, so null strings, null dates and any int are accepted.
     */
    public void realmSet$categoryBreakDuration(int categoryBreakDuration) {
        this.categoryBreakDuration = categoryBreakDuration;
    }

    public void realmSet$categoryWorkDuration(int categoryWorkDuration) {
        this.categoryWorkDuration = categoryWorkDuration;
    }

    public void realmSet$color(String color) {
        this.color = color;
    }

    public void realmSet$createdDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void realmSet$deleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void realmSet$dirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void realmSet$id(String id) {
        this.id = id;
    }

    public void realmSet$isRootCategory(boolean isRootCategory) {
        this.isRootCategory = isRootCategory;
    }

    public void realmSet$lastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public void realmSet$name(String name) {
        this.name = name;
    }

    public void realmSet$subCategories(RealmList<Category> subCategories) {
        this.subCategories = subCategories;
    }
}
