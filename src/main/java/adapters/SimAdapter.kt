package adapters

import android.app.Activity
import android.telephony.SubscriptionInfo
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenview.R

/** One row per active SIM (name, and its number when known); a tap reports that subscription. */
class SimAdapter(
    private val activity: Activity,
    subscriptions: List<SubscriptionInfo>,
    isDark: Boolean,
    private val onSelected: (SubscriptionInfo) -> Unit,
) : RecyclerView.Adapter<SimAdapter.SimViewHolder>() {
    private val subscriptions = ArrayList(subscriptions)
    private val primaryColor = activity.getColor(if (isDark) R.color.white else R.color.black)
    private val secondaryColor = activity.getColor(if (isDark) R.color.white_50 else R.color.black_50)

    class SimViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.sim_1)
        val number: TextView = view.findViewById(R.id.sim_2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimViewHolder =
        SimViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_sim, parent, false))

    override fun getItemCount(): Int = subscriptions.size

    override fun onBindViewHolder(holder: SimViewHolder, position: Int) {
        val info = subscriptions[position]
        holder.name.text = info.displayName ?: "SIM ${position + 1}"
        holder.name.setTextColor(primaryColor)
        val number = info.number
        if (!number.isNullOrBlank()) {
            holder.number.text = number
            holder.number.setTextColor(secondaryColor)
            holder.number.visibility = View.VISIBLE
        } else {
            holder.number.text = ""
            holder.number.visibility = View.GONE
        }
        holder.itemView.setOnClickListener {
            val at = holder.bindingAdapterPosition
            if (at != RecyclerView.NO_POSITION && at < subscriptions.size) onSelected(subscriptions[at])
        }
    }
}
