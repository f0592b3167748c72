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
import com.zentenix.notchscreenview.Models.AppsDataModel
import com.zentenix.notchscreenview.R
import java.util.Collections
import java.util.Locale

/**
 * The app shortcuts edit sheet: the chosen apps (removable, reordered by dragging), then the other
 * installed apps (added with a tap), both narrowed by a search query. The chosen packages are
 * stored in order as selected_apps in [preferences]; [onChanged] runs after every change.
 */
class AppShortcutsAdapter(
    private val selected: MutableList<AppsDataModel>,
    private val remaining: MutableList<AppsDataModel>,
    private val preferences: SharedPreferences,
    private val context: Context,
    private val onChanged: () -> Unit
) : RecyclerView.Adapter<AppShortcutsAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val logo: ImageView = view.findViewById(R.id.appLogo)
        val name: TextView = view.findViewById(R.id.appName)
        val remove: View? = view.findViewById(R.id.btnRemove)
        val add: View? = view.findViewById(R.id.btnAdd)
    }

    private var query = ""
    private var shownSelected: List<AppsDataModel> = selected.toList()
    private var shownRemaining: List<AppsDataModel> = remaining.toList()

    private fun save() {
        preferences.edit().putString("selected_apps", selected.joinToString(",") { it.packageName }).apply()
    }

    fun filter(text: String) {
        query = text
        val needle = text.trim().lowercase(Locale.getDefault())
        fun matches(app: AppsDataModel) = needle.isEmpty() || app.name.lowercase(Locale.getDefault()).contains(needle)
        shownSelected = selected.filter(::matches)
        shownRemaining = remaining.filter(::matches)
        notifyDataSetChanged()
    }

    /** Moves the shown chosen app at [position] back to the other apps. */
    fun removeSelected(position: Int) {
        val app = shownSelected.getOrNull(position) ?: return
        selected.remove(app)
        remaining.add(0, app)
        save()
        filter(query)
        onChanged()
    }

    /** Moves the app shown at [position] of the whole list, if it is one of the other apps, to the chosen ones. */
    fun addSelected(position: Int) {
        val app = shownRemaining.getOrNull(position - shownSelected.size) ?: return
        remaining.remove(app)
        selected.add(app)
        save()
        filter(query)
        onChanged()
    }

    /** Lets the chosen apps be dragged into a new order while no query narrows the list. */
    fun touchHelperCallback(): ItemTouchHelper.Callback = object : ItemTouchHelper.SimpleCallback(
        ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0
    ) {
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
            if (query.isBlank() && viewHolder.bindingAdapterPosition in shownSelected.indices) super.getMovementFlags(recyclerView, viewHolder) else 0

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            val from = viewHolder.bindingAdapterPosition
            val to = target.bindingAdapterPosition
            if (from !in selected.indices || to !in selected.indices) return false
            Collections.swap(selected, from, to)
            shownSelected = selected.toList()
            notifyItemMoved(from, to)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            save()
            onChanged()
        }
    }

    override fun getItemViewType(position: Int): Int = if (position < shownSelected.size) 0 else 1

    override fun getItemCount(): Int = shownSelected.size + shownRemaining.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(
            if (viewType == 0) R.layout.item_selected_app else R.layout.item_remaining_app, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val app = if (position < shownSelected.size) shownSelected[position] else shownRemaining[position - shownSelected.size]
        holder.name.text = app.name
        holder.logo.setImageDrawable(app.icon)
        holder.remove?.setOnClickListener { removeSelected(holder.bindingAdapterPosition) }
        holder.add?.setOnClickListener { addSelected(holder.bindingAdapterPosition) }
    }
}
