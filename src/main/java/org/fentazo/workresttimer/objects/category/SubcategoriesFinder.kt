/*
 * Gathers a category and all its descendants into one set by recursing depth-first over
 * subCategories; nothing is filtered, and repeated process calls keep adding to the same set.
 */
package org.fentazo.workresttimer.objects.category

class SubcategoriesFinder {
    private val subcategories: MutableSet<Category>

    init {
        subcategories = HashSet()
    }

    fun get(): Set<Category> {
        return subcategories
    }

    fun process(category: Category) {
        subcategories.add(category)

        val sort = category.subCategories.sort("name")
        for (dbCategory in sort) {
            process(dbCategory)
        }
    }
}
