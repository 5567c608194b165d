/*
 * Shows the category screen: a header label naming the current parent category, an add button, and
 * a container into which it swaps a CategoryListFragment. onCreate reads the parent id from the
 * arguments. onCreateView then wires the button, fills the label from Realm, applies theme colours
 * and starts the child list, in that order. The add button either opens an add dialog, whose
 * callback refreshes the child's adapter with categoriesWithAds, or shows a premium dialog whose
 * positive button asks the host activity to open the donate screen. updateRootCategoryId switches
 * the parent on both fragments and on the label without recreating the view.
 */
package org.fentazo.workresttimer.fragments

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.afollestad.materialdialogs.MaterialDialog

import com.google.firebase.analytics.FirebaseAnalytics

import io.realm.Realm

import app.donate.ProStore
import app.donate.RealmProStore

import utils.TextConstants
import app.ui.ThemeHelper
import app.ui.activityedit.AddCategoryDialog

import app.logging.Logger

import toolbar.ToolbarHelper

import org.fentazo.workresttimer.R
import org.fentazo.workresttimer.gui.Fab
import ui.category.CategoryListAdapter
import org.fentazo.workresttimer.objects.category.Category
import org.fentazo.workresttimer.objects.category.CategoryDataResolver
import org.fentazo.workresttimer.objects.category.CategoryService

/**
 * Fragment for list of categories and group of categories
 */
class CategoriesPageFragment : Fragment() {

    /**
     * Set from the host in onAttach and cleared in onDetach, so the premium dialog's positive
     * button makes no call once the fragment is detached.
     */
    private var mListener: OnCategoriesPageFragment? = null

    /**
     * Assigned in onCreateView, and categoryCreationIsAvailable reads it, so the add button's
     * check works only after the view is created.
     */
    private lateinit var purchaseService: ProStore

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * The list currently placed in categories_items_container. Each startCategoriesListFragment
     * call replaces it, and the add-dialog callback reads it to refresh its adapter.
     */
    internal var categoryListFragment: CategoryListFragment? = null

    private var addCategoryButton: Fab? = null
    private var labelView: TextView? = null

    /**
     * Null or empty means the top level. Otherwise it is the parent whose subcategories are
     * listed, the parent given to new categories, and the category named in the header label.
     */
    private var rootCategoryId: String? = null

    // Without premium a new category is allowed only while fewer than 3 exist
    private fun categoryCreationIsAvailable(): Boolean =
        purchaseService.isPro() || CategoryService.getAllCategorySize() < 3

    /**
     * Sends one SELECT_CONTENT analytics event, with the three strings as item id, item name and
     * content type.
     */
    private fun firebaseLogEvent(id: String, name: String, type: String) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id)
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name)
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type)
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
    }

    private fun showBuyPremiumCategoryDialog() {
        firebaseLogEvent("premium_dummy_category", "premium_dummy_category", "premium")
        // The current category count is passed as the format argument of the string resource, and
        // the fixed suffix is appended after it.
        val premium =
            getString(R.string.dummy_premium_dialog_inner_text_category, CategoryService.getAllCategorySize()) +
                    TextConstants.PREMIUM_DIALOG_SUFFIX
        MaterialDialog(requireContext()).apply {
            title(R.string.dummy_premium_dialog_title)
            icon(R.drawable.donate_dummy)
            message(text = premium)
            positiveButton(R.string.dummy_premium_dialog_positive_button) { mListener?.startDonateFragment() }
            negativeButton(R.string.dummy_premium_dialog_negative_button) { it.cancel() }
        }.show()
    }

    private fun startCategoriesListFragment() {
        val fragmentManager: FragmentManager = requireActivity().supportFragmentManager
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        // At the root, the child gets the FAB view directly and the replacement is not put on the
        // back stack. For a subcategory, the child is built by newInstance, so it gets no FAB
        // view, and the transaction is added to the back stack so Back undoes the replacement.
        categoryListFragment = if (TextUtils.isEmpty(rootCategoryId)) {
            ToolbarHelper.setRootTitle(activity)
            CategoryListFragment(addCategoryButton)
        } else {
            ToolbarHelper.setSubcategoryTitle(activity)
            transaction.addToBackStack(null)
            CategoryListFragment.newInstance(rootCategoryId)
        }

        transaction.replace(R.id.categories_items_container, categoryListFragment!!)
        transaction.commit()
    }

    private fun updateCategoryHeaderLabel(rootCategoryId: String?) {
        // Returns early while no view exists, for example when updateRootCategoryId is called
        // before onCreateView.
        val label = labelView ?: return

        // `use` closes this Realm instance when the block ends, even on an exception. The name is
        // therefore read and assigned to the label inside the block, while the managed Category is
        // still readable.
        Realm.getDefaultInstance().use { realm ->
            val category = realm.where(Category::class.java)
                .equalTo("deleted", false)
                .and()
                .equalTo("id", rootCategoryId)
                .findFirst()
            if (category != null) {
                val title = CategoryDataResolver.getName(category)
                label.text = title
                label.visibility = View.VISIBLE
            } else {
                // The label is hidden when no category matches, including at the root where the id
                // is null, and shown again once a category matches.
                label.visibility = View.GONE
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the interface fails at attach time, not later when the
        // donate button is pressed.
        if (context is OnCategoriesPageFragment) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement OnCategoriesPageFragment")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments exist only when the fragment was made by newInstance; without them
        // rootCategoryId stays null and the top level is shown.
        if (arguments != null) {
            rootCategoryId = requireArguments().getString(ARG_ROOT_CATEGORY_ID)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_categories, container, false)

        // Both services are set before the click listener is attached, because the click path
        // reads purchaseService and the premium dialog logs through firebaseAnalytics.
        purchaseService = RealmProStore.getInstance(requireContext())

        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())

        // Must be found before startCategoriesListFragment, which hands this view to a root-level
        // child list.
        addCategoryButton = view.findViewById(R.id.add_category_fab)

        addCategoryButton?.setOnClickListener {
            Logger.log("category", "add category button press")
            if (categoryCreationIsAvailable()) {
                // The new category gets the current rootCategoryId as its parent. When the dialog
                // completes, the visible child's adapter gets a freshly built item list, ad rows
                // included.
                AddCategoryDialog(
                    requireContext(),
                    parentCategoryId = rootCategoryId
                ).show {
                    categoryListFragment?.let { fragment ->
                        val adapter = fragment.recyclerView.adapter
                        if (adapter is CategoryListAdapter) {
                            adapter.setItems(categoryListFragment!!.categoriesWithAds)
                        }
                    }
                }
            } else {
                showBuyPremiumCategoryDialog()
            }
        }

        labelView = view.findViewById(R.id.category_list_label_text)
        // Runs only after labelView is assigned; otherwise updateCategoryHeaderLabel would return
        // without doing anything.
        updateCategoryHeaderLabel(rootCategoryId)

        context?.let {
            view.setBackgroundColor(ThemeHelper.resolveThemeColor(it, R.attr.my_background))
            labelView?.setBackgroundColor(ThemeHelper.resolveThemeColor(it, R.attr.my_background))
            labelView?.setTextColor(ThemeHelper.resolveThemeColor(it, R.attr.colorSecondary))
        }

        // Called last so addCategoryButton is already set when a root-level child is built.
        startCategoriesListFragment()

        return view
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * Updates the id in place. This fragment uses it for later new categories and list starts, the
     * child's getters read it on their next query, and the label is refreshed at once.
     */
    fun updateRootCategoryId(rootCategoryId: String?) {
        this.rootCategoryId = rootCategoryId
        categoryListFragment?.rootCategoryId = rootCategoryId
        updateCategoryHeaderLabel(rootCategoryId)
    }

    /**
     * The host activity must implement this; its single callback opens the donate screen.
     */
    interface OnCategoriesPageFragment {
        fun startDonateFragment()
    }

    companion object {
        private const val ARG_ROOT_CATEGORY_ID = "rootCategoryId"

        /**
         * Creates new Instance of fragment
         *
         * @return fragment.
         */
        fun newInstance(rootCategoryId: String?): CategoriesPageFragment {
            val fragment = CategoriesPageFragment()

            // The id is kept in the arguments bundle, which the fragment still has when it is
            // recreated, so onCreate can read it again.
            val args = Bundle()
            args.putString(ARG_ROOT_CATEGORY_ID, rootCategoryId)
            fragment.arguments = args

            return fragment
        }
    }
}
