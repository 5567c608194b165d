/*
 * Drives a RecyclerView that mixes category cards and native ad cards, choosing the layout and
 * holder by each item's viewType: 0 means a category card and any other value means an ad. Binding
 * a category fills in its work and break durations and its name, tints the color button, and
 * routes button taps to the Listener. Delete is the exception: it opens a confirmation dialog here
 * instead. A change listener on each category redraws the whole list. These listeners are attached
 * at construction, and setItems detaches the old ones before swapping in the new list.
 */
package ui.category

import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.dialog.DialogBuilder
import app.logging.Logger
import app.theme.ItemStyle
import app.time.TimeFormatter
import app.ui.ThemeHelper
import tutorial.showCategoryTutorial

import ui.category.model.AdItem
import ui.category.model.CategoryItem
import ui.category.model.ListItem

import org.fentazo.workresttimer.App
import org.fentazo.workresttimer.R
import org.fentazo.workresttimer.ads.nativetemplates.TemplateView
import org.fentazo.workresttimer.objects.category.Category
import org.fentazo.workresttimer.objects.category.CategoryDataResolver
import org.fentazo.workresttimer.objects.category.CategoryService
import org.fentazo.workresttimer.objects.category.DefaultCategoryService

/**
 * items is the live backing list, and the delete dialog removes entries from it directly. view is
 * used only when passing it to the tutorial call.
 */
class CategoryListAdapter(private val context: Context,
                          private var items: MutableList<ListItem>,
                          private var listener: Listener?,
                          private val activity: Activity,
                          private val view: View?)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Items passed to the constructor never go through setItems, so their listeners must be
     * attached here.
     */
    init {
        registerRealmListeners()
    }

    /**
     * Any change to any category triggers a full notifyDataSetChanged rather than an update of
     * just that item.
     */
    private fun registerRealmListeners() {
        // track realm category changes
        for (item in items) {
            if (item is CategoryItem) {
                item.category.addChangeListener {
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Finds the ad template view once, when the holder is created.
     */
    open class AdViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val templateView: TemplateView = view.findViewById(R.id.category_card_ads_template)
    }

    /**
     * Only the name view is cached here; the buttons and the duration text are looked up again on
     * every bind.
     */
    open class CategoryViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = itemView.findViewById(R.id.category_text)

    }

    /**
     * Each callback receives the bound category. Deletion is not part of this interface because
     * the adapter handles it itself.
     */
    interface Listener {
        fun openCategory(category: Category)
        fun editCategory(category: Category)
        fun showCategoryStat(category: Category)
        fun editCategoryColor(category: Category)
        fun editCategoryWorkTime(category: Category)
        fun editCategoryBreakTime(category: Category)
    }

    /**
     * The name is HTML-escaped before being wrapped in bold, so characters such as < or & in a
     * name show as text rather than markup. A null name becomes empty.
     */
    @Suppress("DEPRECATION")
    private fun showDeleteDialog(category: Category, categoryItem: CategoryItem) {

        val linkHtml = context.getString(R.string.category_delete_dialog_content) + " <b>" + TextUtils.htmlEncode(category.name.orEmpty()) + "</b>?"
        // FROM_HTML_MODE_COMPACT needs API 24. Older devices use the deprecated one-argument form,
        // which is why the deprecation warning is suppressed.
        val dialogText: Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(linkHtml, Html.FROM_HTML_MODE_COMPACT)
        } else {
            Html.fromHtml(linkHtml)
        }

        val dialog = DialogBuilder(context)
        dialog.setTitle(R.string.category_delete_dialog_title)
        dialog.setMessage(text = dialogText)
        // On OK, the category and its subcategories are deleted, the current category is switched
        // to the id default-work, and the item is removed from the backing list.
        dialog.setPositiveButton(R.string.dialog_ok) {
            CategoryService.deleteCategoryWithSubcategories(category)
            CategoryService.setCurrentCategory("default-work")
            // delete deleted_category data from list
            items.remove(categoryItem)
        }
        dialog.setNegativeButton(R.string.dialog_cancel)
        dialog.show()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Each item supplies its own type. Both onCreateViewHolder and onBindViewHolder treat 0 as a
     * category and every other value as an ad.
     */
    override fun getItemViewType(position: Int): Int = items[position].viewType

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The casts assume that a position of type 0 holds a CategoryItem in a CategoryViewHolder.
        // A mismatch throws ClassCastException.
        if (getItemViewType(position) == 0) {
            val holder = viewHolder as CategoryViewHolder
            val categoryItem = items[position] as CategoryItem
            val category = categoryItem.category

            val timeValue = category.categoryWorkDuration
            val breakValue = category.categoryBreakDuration
            // The formatter receives the duration times 1000; for example, a stored 1500 becomes
            // 1500000F.
            val modifiedTimeValue = TimeFormatter.format(App.getContext(), timeValue * 1000F)
            val modifiedBreakValue = TimeFormatter.format(App.getContext(), breakValue * 1000F)
            // If the formatter returns an empty string, a dash is shown instead.
            val timeText = if (TextUtils.isEmpty(modifiedTimeValue)) "-" else modifiedTimeValue
            val breakText = if (TextUtils.isEmpty(modifiedBreakValue)) "-" else modifiedBreakValue
            val timeDurationsTextView = holder.view.findViewById<TextView>(R.id.cat_stat_overview_text)
            // Builds two lines: the work label with its time, then the rest label with its break
            // time.
            val timeDurations = String.format("%s: %s\n%s: %s",
                App.getContext().resources.getString(R.string.circle_root_category_type_description_work),
                timeText,
                App.getContext().resources.getString(R.string.circle_root_category_type_description_rest),
                breakText)
            timeDurationsTextView.text = timeDurations

            val text = CategoryDataResolver.getName(category)
            holder.nameView.text = text

            val deleteButton = holder.view.findViewById<View>(R.id.cat_delete_button)
            val editButton = holder.view.findViewById<View>(R.id.cat_edit_button)
            val editTimeButton = holder.view.findViewById<View>(R.id.cat_edit_work_time_button)
            val editColorButton = holder.view.findViewById<ImageButton>(R.id.cat_edit_color_button)
            val editBreakTimeButton = holder.view.findViewById<View>(R.id.cat_edit_break_time_button)
            val categoryStatButton = holder.view.findViewById<View>(R.id.cat_stat_button)
            val cardView = holder.view.findViewById<View>(R.id.category_card_view)

            // The parsed category color tints the color button's image.
            val color = ThemeHelper.parseColor(category.color)
            editColorButton.setColorFilter(color)

            // Click listeners are reassigned on every bind, so a recycled holder acts on the
            // category it is now showing. When listener is null, taps only log.
            cardView.setOnClickListener {
                Logger.debug("category", "click to: $text")
                listener?.openCategory(category)
            }
            // The default work category cannot be deleted from here. INVISIBLE hides the button
            // but keeps its space, so the row layout does not shift.
            if (DefaultCategoryService.isDefaultWorkCategory(category)) {
                deleteButton.visibility = View.INVISIBLE
            } else {
                deleteButton.visibility = View.VISIBLE
            }
            deleteButton.setOnClickListener {
                Logger.debug("category", "press delete button on: $text")
                showDeleteDialog(category, categoryItem)
            }
            editButton.setOnClickListener {
                Logger.debug("category", "press edit button on: $text")
                listener?.editCategory(category)
            }
            editTimeButton.setOnClickListener {
                Logger.debug("category", "press edit work time category button on: $text")
                listener?.editCategoryWorkTime(category)
            }
            editBreakTimeButton.setOnClickListener {
                Logger.debug("category", "press edit break time category button on: $text")
                listener?.editCategoryBreakTime(category)
            }
            editColorButton.setOnClickListener {
                Logger.debug("category", "press edit color category button on: $text")
                listener?.editCategoryColor(category)
            }
            categoryStatButton.setOnClickListener {
                Logger.debug("category", "press stat button on: $text")
                listener?.showCategoryStat(category)
            }

            // show the category tutorials
            showCategoryTutorial(activity, cardView, editTimeButton, editBreakTimeButton, categoryStatButton, timeDurationsTextView, view)
        } else {
            // A new StyleHolder's style is applied to the template before the native ad is set, on
            // every bind.
            val holder = viewHolder as AdViewHolder

            val styles = ItemStyle.StyleHolder().style
            val adItem = items[position] as AdItem
            holder.templateView.setStyles(styles)
            holder.templateView.setNativeAd(adItem.nativeAd)
        }
    }

    /**
     * Inflates with attachToRoot set to false because RecyclerView attaches the view itself.
     * viewType 0 gets the category card layout, and any other value gets the small ad layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_category_item, parent, false)
            CategoryViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_category_item_ads_small, parent, false)
            AdViewHolder(view)
        }
    }

    /**
     * Listeners on the outgoing categories are removed first, so they stop triggering redraws. The
     * new categories are registered after the refresh.
     */
    fun setItems(items: MutableList<ListItem>) {
        this.items.forEach { if (it is CategoryItem) it.category.removeAllChangeListeners() }
        this.items = items
        notifyDataSetChanged()
        registerRealmListeners()
    }

    /**
     * Ids equal positions, so an item's id changes whenever an item before it is added or removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    companion object
}
