/*
 * Shows a modal text-input dialog that names a new category, either at the root level or under a
 * given parent, and creates it through CategoryService when confirmed. The dialog is built once at
 * construction, and its input callback checks the typed name against the names already at the same
 * level. A clash or a leading dash shows an error and disables the OK button. show() logs an
 * analytics event, attaches the OK handler and reports the resulting category id to the caller.
 */
package app.ui.activityedit

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import app.ui.ThemeHelper
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.afollestad.materialdialogs.input.input
import com.google.firebase.analytics.FirebaseAnalytics
import org.fentazo.workresttimer.R
import org.fentazo.workresttimer.objects.category.Category
import org.fentazo.workresttimer.objects.category.CategoryService

class AddCategoryDialog(
    private val context: Context,
    val category: Category? = null,
    private val parentCategoryId: String? = null,
    private val analytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)
) {
    /**
     * Built eagerly, so validation and styling are in place before show() adds the positive
     * button.
     */
    @SuppressLint("CheckResult")
    private val dialog = MaterialDialog(context).apply {
        title(R.string.add_category_title)
        val max = context.resources.getInteger(R.integer.cat_name_max)
        // waitForPositiveButton = false makes this callback run on each text change rather than
        // only on confirm, and the maximum length comes from a resource integer.
        input(hintRes = R.string.add_category_name_hint, maxLength = max, waitForPositiveButton = false) { dialog, text ->
            val inputField = dialog.getInputField()
            // Normalised only for comparison, so "  Work " is checked as "work". The category that
            // gets created keeps the original casing, because the positive click only trims the
            // text.
            val name = text.toString().trim().lowercase()

            if (!TextUtils.isEmpty(name)) {
                if (name.startsWith("-")) {
                    inputField.error = context.getString(R.string.add_category_input_invalid_start_format_hint)
                    dialog.getActionButton(WhichButton.POSITIVE).isEnabled = false
                }
            }

            val isExists: Boolean
            // A blank parent id means the name is for a root category, so it is compared with
            // root-level names. Otherwise it is compared with the names under that parent.
            if (parentCategoryId.isNullOrBlank()) {
                // check categories on root categories level
                val namesInTheSameLocation = CategoryService.getTrimmedLowerCategoriesNamesOnRootCategoriesLevel()
                isExists = namesInTheSameLocation.contains(name)
            } else {
                // check categories on current subcategories level
                val namesInTheSameLocation = CategoryService.getTrimmedLowerCategoriesNamesOnCategoryCurrentLevel(parentCategoryId)
                isExists = namesInTheSameLocation.contains(name)
            }
            if (isExists) {
                inputField.error = context.getString(R.string.add_category_input_already_exists_hint)
                dialog.getActionButton(WhichButton.POSITIVE).isEnabled = false
            }
        }
        cancelable(false)
        negativeButton(R.string.add_category_button_cancel)
        getInputField().setBackgroundColor(ThemeHelper.resolveThemeColor(context, R.attr.my_background))
    }

    private fun logSelectEvent(itemId: String, itemName: String, contentType: String) {
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.ITEM_ID, itemId)
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName)
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType)
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params)
    }

    fun show(onResult: ((categoryId: String?) -> Unit)? = null): AddCategoryDialog {
        // The analytics item id depends only on whether a parent id was given.
        if (parentCategoryId.isNullOrBlank()) {
            logSelectEvent("edit_category", "edit_category", "category")
        } else {
            logSelectEvent("create_category", "create_category", "category")
        }

        // Registered on every show() call, and the method returns this so calls can be chained.
        dialog.positiveButton(R.string.add_category_button_ok, click = {
            var categoryId: String? = category?.id
            val text = it.getInputField().text.toString().trim()
            if (!TextUtils.isEmpty(text)) {
                // An empty trimmed text creates nothing and reports the constructor's category id,
                // or null. Otherwise the id returned by the matching CategoryService call is
                // reported.
                categoryId = if (parentCategoryId.isNullOrBlank()) {
                    CategoryService.createCategory(text)
                } else {
                    CategoryService.createSubCategory(text, parentCategoryId)
                }
            }
            onResult?.invoke(categoryId)
        })
        dialog.show()

        return this
    }
}
