package ui.category.model

/**
 * A row of the category list: 0 is a category card, any other type an ad card.
 */
abstract class ListItem(val viewType: Int)
