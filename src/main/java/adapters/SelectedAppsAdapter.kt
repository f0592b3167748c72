package adapters

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenview.Models.AppItem

/** The chosen app shortcuts as the preview shows them while they are edited, edit slots included. */
class SelectedAppsAdapter(private val context: Context) : RecyclerView.Adapter<PreviewCellHolder>() {

    private val items = ArrayList<AppItem>()

    fun setItems(list: List<AppItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun addItem(item: AppItem) {
        items.add(item)
        notifyItemInserted(items.size - 1)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreviewCellHolder = PreviewCellHolder.create(parent)

    override fun onBindViewHolder(holder: PreviewCellHolder, position: Int) {
        val item = items[position]
        holder.label.text = item.appName
        if (item.isEditType) {
            holder.icon.setImageResource(item.iconRes ?: 0)
        } else {
            holder.icon.setImageDrawable(item.icon)
        }
    }
}
