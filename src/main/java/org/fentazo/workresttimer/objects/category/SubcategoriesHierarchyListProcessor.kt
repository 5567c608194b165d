/*
 * Flattens a category tree into (id, display name) pairs in depth-first order, with children
 * sorted by name and deleted ones skipped, and indents each level's name with three more leading
 * dashes than its parent's.
 */
package org.fentazo.workresttimer.objects.category

import java.util.regex.Pattern

class SubcategoriesHierarchyListProcessor {
    private val subcategories: ArrayList<Pair<String, String>>

    init {
        subcategories = ArrayList()
    }

    fun get(): List<Pair<String, String>> {
        return subcategories
    }

    fun process(category: Category, prefix: String, postfix: String) {
        val categoryName = postfix + prefix + CategoryDataResolver.getName(category)
        val categoryId = category.id
        val subcategoriesList = ArrayList<Category>()
        val sort = category.subCategories.sort("name")
        for (subCategory in sort) {
            if (!subCategory.isDeleted) {
                subcategoriesList.add(subCategory)
            }
        }

        subcategories.add(Pair<String, String>(categoryId, categoryName))
        // Leading dashes of this level's name become the indent for nested levels
        val pattern = Pattern.compile("^-+")
        val matcher = pattern.matcher(categoryName)

        var addSpacer = ""
        if (matcher.find()) {
            addSpacer += matcher.group()
        }

        for (subCategory in subcategoriesList) {
            // Both branches put the parent's dashes plus three more in front of the child's name,
            // so root Work, child A and grandchild B, called with empty prefix and postfix, give
            // Work, ---A, ------B; the size check counts deleted children too.
            if (subCategory.subCategories.size > 0) {
                process(subCategory, "", addSpacer + "---")
            } else {
                process(subCategory, "---", addSpacer)
            }
        }
    }
}
