/*
 * Lists the categories of one level in a RecyclerView and mixes native ad rows in among them.
 * rootCategoryId comes from the arguments or is set by the page fragment; empty selects all root
 * categories, otherwise the subcategories of that parent. categoriesResults runs a fresh Realm
 * query on each read, and categoriesWithAds turns the results into adapter items. The realm field
 * is opened in onCreateView and closed in onDestroyView, so these getters only work between those
 * two calls. The host must implement CategoryListAdapter.Listener, which is handed to the adapter.
 */
package org.fentazo.workresttimer.fragments

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.gms.ads.nativead.NativeAd

import io.realm.Realm
import io.realm.RealmResults

import kotlin.jvm.JvmStatic

import app.ui.ThemeHelper

import org.fentazo.workresttimer.App
import org.fentazo.workresttimer.R
import org.fentazo.workresttimer.objects.category.Category

import toolbar.ToolbarHelper

import ui.category.CategoryListAdapter

import ui.category.model.AdItem
import ui.category.model.CategoryItem
import ui.category.model.ListItem

import ads.AdsService

/**
 * Fragment for list of categories
 */
class CategoryListFragment(
    private var addCategoryFabView: View? = null,
    private val adsService: AdsService = AdsService.get(App.getContext())
) : Fragment() {

    /**
     * Taken from the host in onAttach, passed to the adapter in onCreateView, and cleared in
     * onDetach.
     */
    private var onRecyclerCategoryClickListener: CategoryListAdapter.Listener? = null

    lateinit var recyclerView: RecyclerView

    /**
     * Public so the page fragment can change the level; the getters read it on every access.
     */
    var rootCategoryId: String? = null

    /**
     * Opened in onCreateView and closed in onDestroyView; every query below goes through it.
     */
    private lateinit var realm: Realm

    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout

    /**
     * Both branches leave out deleted categories and sort by name. The subcategory branch queries
     * the parent's subCategories list, so it depends on rootCategory finding that parent.
     */
    private val categoriesResults: RealmResults<Category>
        get() =
            if (TextUtils.isEmpty(rootCategoryId))
                realm.where(Category::class.java)
                    .equalTo("deleted", false)
                    .and()
                    .equalTo("isRootCategory", true)
                    .sort("name")
                    .findAll()
            else
                rootCategory.subCategories.where()
                    .equalTo("deleted", false)
                    .sort("name")
                    .findAll()

    /**
     * Throws IllegalArgumentException when no undeleted category has the current id, so it is only
     * read when rootCategoryId is not empty.
     */
    private val rootCategory: Category
        get() {
            return realm.where(Category::class.java)
                .equalTo("deleted", false)
                .and()
                .equalTo("id", rootCategoryId)
                .sort("name")
                .findFirst() ?: throw IllegalArgumentException("Category with id: $rootCategoryId does not exists")
        }

    /**
     * Null unless ads are both enabled and loaded; when present, the same NativeAd object is used
     * for every ad row.
     */
    private val nativeAds: NativeAd?
        get() = if (adsService.isEnabled && adsService.isNativeAdLoaded)
            adsService.nativeAd
        else
            null

    val categoriesWithAds: MutableList<ListItem>
        get() {
            val categories: MutableList<ListItem> = mutableListOf()

            // An ad follows the first category and precedes every sixth one
            val results = categoriesResults
            // Worked example with 8 results and a loaded ad: C0, Ad, C1 to C5, Ad, C6, C7, which
            // is 10 items. With no ad, the list holds only the 8 categories; with no results, it
            // is empty.
            for (i in results.indices) {
                if (i == 0) {
                    categories.add(CategoryItem(results[i]!!))
                    nativeAds?.let { categories.add(AdItem(it)) }
                } else {
                    if (i % 6 == 0) {
                        nativeAds?.let { categories.add(AdItem(it)) }
                    }
                    categories.add(CategoryItem(results[i]!!))
                }
            }

            return categories
        }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is CategoryListAdapter.Listener) {
            onRecyclerCategoryClickListener = context
        } else {
            throw RuntimeException("$context must implement CategoryListAdapter.Listener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            rootCategoryId = it.getString(ARG_ROOT_CATEGORY_ID)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_category_list, container, false)

        mSwipeRefreshLayout = view.findViewById(R.id.category_swipe_container)
        // Pull-to-refresh is turned off, and no refresh listener is set here.
        mSwipeRefreshLayout.isEnabled = false

        recyclerView = view.findViewById(R.id.category_recycler)

        context?.let {
            view.setBackgroundColor(ThemeHelper.resolveThemeColor(it, R.attr.my_background))
            recyclerView.setBackgroundColor(ThemeHelper.resolveThemeColor(it, R.attr.my_background))
            mSwipeRefreshLayout.setBackgroundColor(ThemeHelper.resolveThemeColor(it, R.attr.my_background))
        }

        // Must be opened before the adapter is built, since categoriesWithAds and rootCategory
        // query through it.
        realm = Realm.getDefaultInstance()

        // The item list is built once here. After a category is added, the page fragment rebuilds
        // it through categoriesWithAds and setItems.
        recyclerView.adapter = CategoryListAdapter(
            requireContext(),
            categoriesWithAds,
            onRecyclerCategoryClickListener,
            requireActivity(),
            addCategoryFabView
        )

        if (TextUtils.isEmpty(rootCategoryId)) {
            ToolbarHelper.setRootTitle(activity)
        } else {
            // Shows the parent's name as the title; rootCategory throws if the id matches no
            // undeleted category.
            ToolbarHelper.setCategoryTitle(activity, rootCategory.name)
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the open in onCreateView, so each view creation opens exactly one instance.
        realm.close()
    }

    override fun onDetach() {
        super.onDetach()
        onRecyclerCategoryClickListener = null
    }

    companion object {
        private const val ARG_ROOT_CATEGORY_ID = "rootCategoryId"

        /**
         * Creates new Instance of fragment.
         *
         * @return fragment.
         */
        @JvmStatic
        fun newInstance(rootCategoryId: String?): CategoryListFragment {
            // Uses the constructor defaults: no FAB view, and an AdsService taken from the
            // application context.
            val fragment = CategoryListFragment()

            val args = Bundle()
            args.putString(ARG_ROOT_CATEGORY_ID, rootCategoryId)
            fragment.arguments = args

            return fragment
        }
    }
}
