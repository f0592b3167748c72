package adapters

import android.content.Context
import android.net.Uri
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenview.Models.ContactModel
import com.zentenix.notchscreenview.R

/**
 * The favourite contacts row of the quick controls preview: the saved contacts, then empty slots
 * (models flagged clearLevel) that ask for a new contact when tapped.
 */
class FavoriteContactsAdapter(
    private val context: Context,
    private val listener: Listener
) : RecyclerView.Adapter<PreviewCellHolder>() {

    interface Listener {
        fun onAddContactClicked()

        fun onContactClicked(contact: ContactModel)
    }

    private val items = ArrayList<ContactModel>()

    /** The real contacts shown, without the empty slots. */
    val contacts: List<ContactModel>
        get() = items.filter { !it.clearLevel }

    fun setContacts(list: List<ContactModel>?) {
        items.clear()
        list?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    /** Takes the contacts of [list]; other entries are skipped. */
    fun submit(list: List<Any?>) {
        setContacts(list.filterIsInstance<ContactModel>())
    }

    fun addContact(contact: ContactModel) {
        items.add(contact)
        notifyItemInserted(items.size - 1)
    }

    fun addPlaceholder() {
        addContact(ContactModel(clearLevel = true))
    }

    /** Drops the empty slots, so the caller can pad the row again. */
    fun reload() {
        items.removeAll { it.clearLevel }
        notifyDataSetChanged()
    }

    fun refresh() {
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreviewCellHolder = PreviewCellHolder.create(parent)

    override fun onBindViewHolder(holder: PreviewCellHolder, position: Int) {
        val contact = items[position]
        if (contact.clearLevel) {
            holder.icon.setImageResource(R.drawable.ic_edit_app)
            holder.label.text = ""
            holder.itemView.setOnClickListener { listener.onAddContactClicked() }
        } else {
            if (contact.photoUri.isNullOrEmpty()) {
                holder.icon.setImageResource(R.drawable.ic_contact_placeholder)
            } else {
                holder.icon.setImageURI(Uri.parse(contact.photoUri))
            }
            holder.label.text = contact.name
            holder.itemView.setOnClickListener { listener.onContactClicked(contact) }
        }
    }
}
