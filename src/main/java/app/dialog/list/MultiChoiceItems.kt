/*
 * Adds a single-choice or multi-choice list to a DialogBuilder's dialog and reports the selection
 * through one callback shape for both modes.
 */
package app.dialog.list

import app.dialog.DialogBuilder
import com.afollestad.materialdialogs.list.listItemsMultiChoice
import com.afollestad.materialdialogs.list.listItemsSingleChoice

/**
 * A list of choices in the dialog, checked at [checkedItems]; [selection] gets the checked
 * indices and texts when the positive button is pressed.
 */
fun DialogBuilder.multiChoiceItems(
    items: List<CharSequence>,
    checkedItems: IntArray,
    isMultiChoice: Boolean,
    selection: (DialogBuilder, IntArray, List<CharSequence>) -> Unit,
) {
    if (isMultiChoice) {
        dialog.listItemsMultiChoice(items = items, initialSelection = checkedItems) { _, indices, texts ->
            selection(this, indices, texts)
        }
    } else {
        // Single choice uses only the first checked index, and an empty array gives -1, so nothing
        // starts checked. The one pick is wrapped in one-element collections.
        dialog.listItemsSingleChoice(items = items, initialSelection = checkedItems.firstOrNull() ?: -1) { _, index, text ->
            selection(this, intArrayOf(index), listOf(text))
        }
    }
}
