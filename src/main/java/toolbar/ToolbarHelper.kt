/*
 * Every method looks up the support action bar through an as? cast, so a null activity, one that
 * is not an AppCompatActivity, or one without an action bar turns the call into nothing.
 */
package toolbar

import android.app.Activity
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import org.fentazo.workresttimer.R

/**
 * Sets the host activity's action bar for the page shown. A host without an action bar is left
 * as it is.
 */
object ToolbarHelper {

    private fun actionBar(activity: Activity?) = (activity as? AppCompatActivity)?.supportActionBar

    @JvmStatic
    fun prepareToolbar(activity: Activity?) {
        actionBar(activity)?.show()
    }

    @JvmStatic
    fun setupToolbar(activity: Activity?) = prepareToolbar(activity)

    @JvmStatic
    fun setTitle(activity: Activity?, @StringRes title: Int) {
        actionBar(activity)?.setTitle(title)
    }

    @JvmStatic
    fun setRootTitle(activity: Activity?) = setTitle(activity, R.string.category_root_title)

    @JvmStatic
    fun setSubcategoryTitle(activity: Activity?) = setTitle(activity, R.string.category_subcategory_title)

    @JvmStatic
    fun setCategoryTitle(activity: Activity?, name: String?) {
        // Uses the CharSequence overload, so name is shown as given rather than looked up as a
        // resource.
        actionBar(activity)?.title = name
    }
}
