package adapters

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenview.Models.QuickSetting
import com.zentenix.notchscreenview.Models.QuickSettingType
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.QuickSettingsActivity

/**
 * The quick settings tiles of the quick controls preview, in the chosen order. A tap on a tile
 * reports the tool; a tap on an edit slot asks to edit the selection.
 */
class SelectedQuickSettingsAdapter(
    private val context: Context,
    items: List<Any>,
    private val listener: Listener
) : RecyclerView.Adapter<PreviewCellHolder>() {

    interface Listener {
        fun onToolClicked(view: ImageView, historyItem: QuickSettingType?, nameOfTool: String, isSelected: Boolean)

        fun onSettingClicked(backImage: QuickSetting?)
    }

    private val items = ArrayList<QuickSetting>(items.filterIsInstance<QuickSetting>())

    fun setItems(list: List<QuickSetting>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun addItem(item: QuickSetting) {
        items.add(item)
        notifyItemInserted(items.size - 1)
    }

    fun removeItem(item: QuickSetting) {
        val index = items.indexOfFirst { it.type == item.type }
        if (index >= 0) {
            items.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreviewCellHolder = PreviewCellHolder.create(parent)

    override fun onBindViewHolder(holder: PreviewCellHolder, position: Int) {
        val item = items[position]
        holder.label.text = item.name
        if (item.isEditType) {
            holder.icon.setImageResource(R.drawable.ic_edit_app)
            holder.itemView.setOnClickListener { listener.onSettingClicked(item) }
        } else {
            holder.icon.setImageResource(QuickSettingsActivity.getIconResource(item.name))
            holder.icon.isSelected = item.isEnabled
            holder.itemView.setOnClickListener {
                listener.onToolClicked(holder.icon, item.type, item.name, item.isEnabled)
            }
        }
    }
}
