package adapters

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenview.Models.ContactModel
import com.zentenix.notchscreenview.R
import java.util.Collections
import java.util.Locale

/**
 * The favourite contacts sheet: each contact with a remove button, reordered by dragging and
 * narrowed by a search query. Removal is only reported; the screen stores it and passes the new
 * list back through [updateList].
 */
class ContactsEditAdapter(
    private val context: Context,
    private val listener: Listener
) : RecyclerView.Adapter<ContactsEditAdapter.Holder>() {

    interface Listener {
        fun onContactRemoved(contact: ContactModel)

        fun onListChanged(contactList: List<ContactModel>)

        fun onListReordered(contactList: MutableList<ContactModel?>)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val logo: ImageView = view.findViewById(R.id.appLogo)
        val name: TextView = view.findViewById(R.id.appName)
        val remove: ImageView = view.findViewById(R.id.btnRemove)
    }

    private val allItems = ArrayList<ContactModel>()
    private val items = ArrayList<ContactModel>()
    private var query = ""

    fun getItems(): List<ContactModel> = allItems

    /** Takes the contacts of [list]; other entries are skipped. */
    fun setItems(list: List<Any?>) {
        updateList(list.filterIsInstance<ContactModel>())
    }

    fun updateList(list: List<ContactModel>) {
        allItems.clear()
        allItems.addAll(list.filter { !it.clearLevel })
        filter(query)
        listener.onListChanged(allItems)
    }

    fun filter(text: String) {
        query = text
        val needle = text.trim().lowercase(Locale.getDefault())
        items.clear()
        items.addAll(if (needle.isEmpty()) allItems else allItems.filter {
            it.name.lowercase(Locale.getDefault()).contains(needle) || it.phoneNumber.contains(needle)
        })
        notifyDataSetChanged()
    }

    /** Drags reorder the contacts while no query narrows the list; the new order is reported on drop. */
    val touchCallback: ItemTouchHelper.Callback = object : ItemTouchHelper.SimpleCallback(
        ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0
    ) {
        override fun isLongPressDragEnabled(): Boolean = query.isBlank()

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            val from = viewHolder.bindingAdapterPosition
            val to = target.bindingAdapterPosition
            if (from < 0 || to < 0) return false
            Collections.swap(items, from, to)
            Collections.swap(allItems, from, to)
            notifyItemMoved(from, to)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            listener.onListReordered(ArrayList<ContactModel?>(allItems))
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_selected_app, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val contact = items[position]
        holder.name.text = contact.name
        if (contact.photoUri.isNullOrEmpty()) {
            holder.logo.setImageResource(R.drawable.ic_contact_placeholder)
        } else {
            holder.logo.setImageURI(Uri.parse(contact.photoUri))
        }
        holder.remove.setOnClickListener { listener.onContactRemoved(contact) }
    }
}
