package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenview.Models.AppsDataModel
import com.zentenix.notchscreenview.R
import java.util.Locale
import util.BlockedAppsStore

/**
 * The list of the app-blocking screens: a header, the blocked apps, a section title, the other apps.
 * [mode] ("notification" or "music") picks the titles and where block-all stores its flags; a tap on
 * an app is only reported, the screen stores it.
 */
class AppsAdapter(
    private val context: Context,
    private val listener: Listener,
    private val mode: String,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Listener {
        fun onItemClick(item: AppsDataModel, position: Int)

        /** After block-all or a tap: whether every app is now blocked. */
        fun onBlockAllChanged(allSelected: Boolean)

        /** The rows now shown for [query], header rows included. */
        fun onFilterChanged(filteredList: List<AppListItem>, query: String)

        fun onAppsChanged(appList: ArrayList<AppsDataModel>)
    }

    private val apps = ArrayList<AppsDataModel>()
    private var rows: List<AppListItem> = emptyList()
    private var query = ""

    private class TitleHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tvHeaderTitle)
    }

    private class AppHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.imgAppIcon)
        val name: TextView = view.findViewById(R.id.txtAppName)
        val switch: ImageView = view.findViewById(R.id.imgSwitch)
        val bottomLine: View = view.findViewById(R.id.viewBottomLine)
    }

    /** Takes the apps of [items] (header rows are rebuilt here) and shows them for the current query. */
    fun setData(items: List<AppListItem>?) {
        apps.clear()
        items?.forEach { item -> item.app?.let { apps.add(it) } }
        filter(query)
        listener.onBlockAllChanged(allSelected())
    }

    fun filter(text: String) {
        query = text
        val needle = text.trim().lowercase(Locale.ROOT)
        val matching = apps.filter { needle.isEmpty() || it.name.lowercase(Locale.ROOT).contains(needle) }
        val list = ArrayList<AppListItem>(matching.size + 2)
        list.add(AppListItem(isHeader = true))
        matching.filter { it.isSelected }.forEach { list.add(AppListItem(it)) }
        list.add(AppListItem(isSection = true))
        matching.filter { !it.isSelected }.forEach { list.add(AppListItem(it)) }
        rows = list
        notifyDataSetChanged()
        listener.onFilterChanged(list, text)
    }

    /** Flips the row's blocked state on screen; the row changes group with the next filter. */
    fun toggleItem(item: AppsDataModel) {
        item.isSelected = !item.isSelected
        val index = rows.indexOfFirst { it.app === item }
        if (index >= 0) notifyItemChanged(index)
        listener.onBlockAllChanged(allSelected())
        listener.onAppsChanged(ArrayList(apps))
    }

    /** Blocks every app, or unblocks every app when all are blocked, and stores each flag. */
    fun toggleAll() {
        val block = !allSelected()
        for (app in apps) {
            app.isSelected = block
            BlockedAppsStore.setBlocked(context, mode, app.packageName, block)
        }
        filter(query)
        listener.onBlockAllChanged(block)
        listener.onAppsChanged(ArrayList(apps))
    }

    private fun allSelected(): Boolean = apps.isNotEmpty() && apps.all { it.isSelected }

    override fun getItemCount(): Int = rows.size

    override fun getItemViewType(position: Int): Int = if (rows[position].app == null) TYPE_TITLE else TYPE_APP

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_TITLE) {
            TitleHolder(inflater.inflate(R.layout.layout_header_title, parent, false))
        } else {
            AppHolder(inflater.inflate(R.layout.enable_app_layout, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        if (holder is TitleHolder) {
            val music = mode == "music"
            holder.title.setText(
                when {
                    row.isHeader -> if (music) R.string.music_notch_free_apps else R.string.notification_notch_blocked_apps
                    else -> if (music) R.string.music_notch_visible_apps else R.string.notification_notch_allowed_apps
                }
            )
            return
        }
        val app = row.app ?: return
        holder as AppHolder
        holder.icon.setImageDrawable(app.icon)
        holder.name.text = app.name
        holder.switch.setImageResource(if (app.isSelected) R.drawable.enable_app_switch else R.drawable.switch_off_new)
        // Rounded corners on the first and last app of a group, a divider between apps.
        val first = position == 0 || rows[position - 1].app == null
        val last = position == rows.size - 1 || rows[position + 1].app == null
        holder.itemView.setBackgroundResource(
            when {
                first && last -> R.drawable.bg_corner_10_white
                first -> R.drawable.top_rounded
                last -> R.drawable.bottom_rounded
                else -> R.drawable.no_radius
            }
        )
        holder.bottomLine.visibility = if (last) View.GONE else View.VISIBLE
        holder.itemView.setOnClickListener {
            val at = holder.bindingAdapterPosition
            if (at != RecyclerView.NO_POSITION) rows[at].app?.let { listener.onItemClick(it, at) }
        }
    }

    companion object {
        private const val TYPE_TITLE = 0
        private const val TYPE_APP = 1
    }
}
