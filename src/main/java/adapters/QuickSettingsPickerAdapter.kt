package adapters

import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.zentenix.notchscreenview.Models.QuickSetting
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.QuickSettingsActivity
import java.util.Collections

/**
 * The quick controls edit sheet: the chosen settings (removable, reordered by dragging), then the
 * remaining ones (added with a tap). Every change is stored as quick_setting_list in [preferences]
 * and reported to [callback].
 */
class QuickSettingsPickerAdapter(
    private val selected: MutableList<Any>,
    private val remaining: MutableList<QuickSetting>,
    private val preferences: SharedPreferences,
    private val context: Context,
    private val callback: Callback
) : RecyclerView.Adapter<QuickSettingsPickerAdapter.Holder>() {

    interface Callback {
        fun onSelectionChanged(selectedApps: List<QuickSetting>, remainingApps: List<QuickSetting>)

        fun onItemAdded(item: QuickSetting, position: Int)

        fun onItemRemoved(item: QuickSetting, position: Int)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val logo: ImageView = view.findViewById(R.id.quick_setting_logo)
        val title: TextView = view.findViewById(R.id.quick_setting_title)
        val remove: View? = view.findViewById(R.id.btnRemove)
        val add: View? = view.findViewById(R.id.btnAdd)
    }

    private val chosen: List<QuickSetting>
        get() = selected.filterIsInstance<QuickSetting>()

    private fun save() {
        preferences.edit().putString("quick_setting_list", Gson().toJson(chosen)).apply()
    }

    /** Lets the chosen settings be dragged into a new order, which is stored on drop. */
    fun touchHelperCallback(): ItemTouchHelper.Callback = object : ItemTouchHelper.SimpleCallback(
        ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0
    ) {
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
            if (viewHolder.bindingAdapterPosition in 0 until selected.size) super.getMovementFlags(recyclerView, viewHolder) else 0

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            val from = viewHolder.bindingAdapterPosition
            val to = target.bindingAdapterPosition
            if (from !in 0 until selected.size || to !in 0 until selected.size) return false
            Collections.swap(selected, from, to)
            notifyItemMoved(from, to)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            save()
            callback.onSelectionChanged(chosen, remaining)
        }
    }

    override fun getItemViewType(position: Int): Int = if (position < selected.size) 0 else 1

    override fun getItemCount(): Int = selected.size + remaining.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(
            if (viewType == 0) R.layout.item_quick_setting else R.layout.item_remaining_quick, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = (if (position < selected.size) selected[position] else remaining[position - selected.size]) as? QuickSetting ?: return
        holder.title.text = item.name
        holder.logo.setImageResource(QuickSettingsActivity.getIconResource(item.name))
        holder.remove?.setOnClickListener {
            val index = holder.bindingAdapterPosition
            if (index !in 0 until selected.size) return@setOnClickListener
            selected.removeAt(index)
            remaining.add(0, item)
            notifyDataSetChanged()
            save()
            callback.onItemRemoved(item, index)
        }
        holder.add?.setOnClickListener {
            val index = holder.bindingAdapterPosition - selected.size
            if (index !in 0 until remaining.size) return@setOnClickListener
            remaining.removeAt(index)
            selected.add(item)
            notifyDataSetChanged()
            save()
            callback.onItemAdded(item, selected.size - 1)
        }
    }
}
