package adapters

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenview.Models.AppItem
import com.zentenix.notchscreenview.utils.AppSettings

/**
 * The app shortcuts row of the quick controls preview. Edit slots show their icon tinted to stand
 * out on the notch colour; a tap on any cell is reported.
 */
class AppsAdapter(
    private val context: Context,
    private val listener: Listener
) : RecyclerView.Adapter<PreviewCellHolder>() {

    interface Listener {
        fun onAppClicked(individual: AppItem?)
    }

    private val items = ArrayList<AppItem>()

    fun submitItems(list: List<AppItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun addItem(item: AppItem) {
        items.add(item)
        notifyItemInserted(items.size - 1)
    }

    /** Rebinds every cell, so the edit slots take the current notch colour. */
    fun applyColors() {
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreviewCellHolder = PreviewCellHolder.create(parent)

    override fun onBindViewHolder(holder: PreviewCellHolder, position: Int) {
        val item = items[position]
        holder.label.text = item.appName
        if (item.isEditType) {
            holder.icon.setImageResource(item.iconRes ?: 0)
            val notch = Color.parseColor(AppSettings.getString(context, "NotchColor", "#000000"))
            holder.icon.setColorFilter(if (ColorUtils.calculateLuminance(notch) > 0.5) Color.BLACK else Color.WHITE)
        } else {
            holder.icon.clearColorFilter()
            holder.icon.setImageDrawable(item.icon)
        }
        holder.itemView.setOnClickListener { listener.onAppClicked(item) }
    }
}
