/*
 * Checks CategoryService against the default Realm: the sample seeder, creation of root and nested
 * categories, the values a subcategory takes from its parent, the root-level name list and
 * deletion of a subtree. The category helper runs its block while the Realm that loaded the
 * category is still open, because a managed object is only usable while its Realm is open.
 */
package org.fentazo.workresttimer.objects

import app.testdata.ActivityDataSeeder
import io.realm.Realm
import org.fentazo.workresttimer.objects.activity.Activity
import org.fentazo.workresttimer.objects.category.Category
import org.fentazo.workresttimer.objects.category.CategoryService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CategoryServiceTest {

    private fun <T> category(id: String, block: (Category) -> T): T = Realm.getDefaultInstance().use {
        block(it.where(Category::class.java).equalTo("id", id).findFirst()!!)
    }

    @Test
    fun theSampleDataAddsActivitiesInItsCategories() {
        ActivityDataSeeder.seedSampleData()
        Realm.getDefaultInstance().use { r ->
            val activities = r.where(Activity::class.java).findAll()
            assertEquals(61, activities.size)
            assertEquals(setOf("Work", "Pet project", "Movies", "Dog walking"), activities.map { it.category.name }.toSet())
        }
    }

    @Test
    fun subCategoriesInheritAndAreDeletedWithTheirParent() {
        val rootId = CategoryService.createCategory("reading")
        category(rootId) {
            assertEquals("Reading", it.name)
            assertTrue(it.isRootCategory)
            // A new root gets these defaults and a capitalised name, so reading becomes Reading.
            assertEquals("#00BCD4", it.color)
            assertEquals(1500, it.categoryWorkDuration)
            assertEquals(300, it.categoryBreakDuration)
        }
        Realm.getDefaultInstance().use { r ->
            r.executeTransaction {
                val root = r.where(Category::class.java).equalTo("id", rootId).findFirst()!!
                root.color = "#FF0000"
                root.categoryWorkDuration = 600
            }
        }
        // The subcategories are made after the root was changed to #FF0000 and 600, and the leaf
        // two levels down shows those values, so each category copies its parent's current values
        // when it is created.
        val childId = CategoryService.createSubCategory("books", rootId)
        val leafId = CategoryService.createSubCategory("novels", childId)
        category(leafId) {
            assertEquals("Novels", it.name)
            assertFalse(it.isRootCategory)
            assertEquals("#FF0000", it.color)
            assertEquals(600, it.categoryWorkDuration)
        }
        category(rootId) { assertEquals(listOf(childId), it.subCategories.map { c -> c.id }) }
        // Only root names are listed, trimmed and lowercased; work is a root the default data
        // already holds.
        assertEquals(setOf("reading", "work"), CategoryService.getTrimmedLowerCategoriesNamesOnRootCategoriesLevel())
        assertThrows(IllegalArgumentException::class.java) { CategoryService.createSubCategory("x", "missing") }

        assertEquals(4, CategoryService.getAllCategorySize())
        // Four categories (work, reading, books, novels) drop to two: deleting books takes novels
        // with it, and the leaf is only flagged deleted and dirty, so it can still be loaded
        // afterwards.
        category(childId) { CategoryService.deleteCategoryWithSubcategories(it) }
        assertEquals(2, CategoryService.getAllCategorySize())
        category(leafId) { assertTrue(it.isDeleted && it.isDirty) }
        category(rootId) { assertFalse(it.isDeleted) }
    }
}
