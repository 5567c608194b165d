/*
 * Binds a list of rating entries to rows that show place, avatar, name and score. The adapter owns
 * the list passed in and refills it in place through setItems. The place shown comes from the row
 * position, not from any field of the entry.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.loadCircularImage
import org.fentazo.workresttimer.R
import org.fentazo.workresttimer.data.sync.api.pojo.RatingDto

/**
 * The public rating list, in the server's order: the row's place is its position + 1.
 */
class RatingAdapter(private val items: ArrayList<RatingDto>) :
    RecyclerView.Adapter<RatingAdapter.RatingViewHolder>() {

    class RatingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val placeView: TextView = view.findViewById(R.id.rating_item_place)
        val avatarView: ImageView = view.findViewById(R.id.rating_item_avatar)
        val nameView: TextView = view.findViewById(R.id.rating_item_name)
        val ratingView: TextView = view.findViewById(R.id.rating_item_rating)
    }

    /**
     * Does not notify the RecyclerView itself, so a caller that wants the rows redrawn must call
     * one of the notify methods after it.
     */
    fun setItems(ratingList: List<RatingDto>) {
        items.clear()
        items.addAll(ratingList)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RatingViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.rating_item, parent, false)
        return RatingViewHolder(view)
    }

    override fun onBindViewHolder(holder: RatingViewHolder, position: Int) {
        val item = items[position]
        holder.placeView.text = (position + 1).toString()
        holder.nameView.text = item.displayName
        // A null rating sets null text, which the TextView shows as empty, because toString is
        // only called on a non-null value.
        holder.ratingView.text = item.rating?.toString()
        holder.avatarView.loadCircularImage(item.imageUrl)
    }

    override fun getItemCount(): Int = items.size
}
