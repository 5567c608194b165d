/*
 * Builds a list dialog of categories with their subcategory paths, read from Realm, and hands the
 * tapped entry back to the caller. The list is filled once in init. Root categories are queried,
 * and SubcategoriesHierarchyListProcessor expands each one into pairs whose halves go into two
 * parallel collections in the same order. show() displays the paths and, on a tap, passes the path
 * text and the stored value for that row. Users without pro get at most three rows in total.
 */
package app.ui.activityedit

import android.content.Context
import android.util.SparseArray
import app.donate.ProStore
import app.donate.RealmProStore
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import io.realm.Realm
import io.realm.RealmResults
import io.realm.kotlin.where
import org.fentazo.workresttimer.R
import org.fentazo.workresttimer.objects.category.Category
import org.fentazo.workresttimer.objects.category.SubcategoriesHierarchyListProcessor
import java.util.concurrent.atomic.AtomicInteger

class CategoryPickerDialog(
    private val context: Context,
    private val purchaseService: ProStore = RealmProStore.getInstance(context)
) {
    /**
     * Maps a row index to the first half of each hierarchy pair. Keys run 0, 1, 2 in the same
     * order that categoryPaths is filled, so a list position is also a key.
     */
    private val categories: SparseArray<String> = SparseArray()
    private val categoryPaths: ArrayList<CharSequence> = ArrayList()

    private val dialog = MaterialDialog(context).apply {
        title(R.string.category_picker_title)
    }

    init {
        val isPro = purchaseService.isPro()
        val catIndex = AtomicInteger()
        // use closes the Realm instance once loading ends, so the dialog keeps only the strings
        // taken from the results.
        Realm.getDefaultInstance().use { realm ->
            val rootCats: RealmResults<Category> =
                if (isPro) {
                    // ignore categories limit list for a pro user
                    realm.where<Category>()
                        .equalTo("deleted", false).and()
                        .equalTo("isRootCategory", true)
                        .sort("name")
                        .findAll()
                } else {
                    // return only 3 categories for the list
                    realm.where<Category>()
                        .equalTo("deleted", false).and()
                        .equalTo("isRootCategory", true)
                        .sort("createdDate")
                        .limit(3)
                        .findAll()
                }

            // The cap of three counts rows, not root categories, so a first root that expands to
            // three or more pairs leaves no room for later roots. return@forEach skips only the
            // current item, so the loops keep running but add nothing more.
            rootCats.forEach { cat ->
                // if not pro - limit the list to 3 entries
                if (isPro ||
                    categories.size() < 3
                ) {
                    val hierachy: SubcategoriesHierarchyListProcessor = SubcategoriesHierarchyListProcessor()
                    hierachy.process(cat, "", "")
                    hierachy.get().forEach { catName ->

                        // if not pro - limit the list to 3 entries
                        if (isPro ||
                            categories.size() < 3
                        ) {
                            categories.put(catIndex.getAndIncrement(), catName.first)
                            categoryPaths.add(catName.second)
                        } else {
                            return@forEach
                        }
                    }
                } else {
                    return@forEach
                }
            }
        }
    }

    /**
     * index is the tapped row and is used as the key into categories.
     */
    fun show(function: ((dialog: CategoryPickerDialog, text: CharSequence, categoryId: CharSequence) -> Unit)? = null): CategoryPickerDialog {
        dialog.listItems(items = categoryPaths) { _, index, text ->
            function?.invoke(this, text, categories[index])
        }
        dialog.show()

        return this
    }
}
