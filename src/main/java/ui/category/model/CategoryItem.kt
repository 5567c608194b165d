/*
 * Category-list row of view type 0, wrapping one Category.
 */
package ui.category.model

import org.fentazo.workresttimer.objects.category.Category

class CategoryItem(val category: Category) : ListItem(0)
