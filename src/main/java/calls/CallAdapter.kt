package calls

import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.modelcall.Call
import java.text.DateFormat
import java.util.Calendar
import java.util.Date

/**
 * The call-history list: calls grouped under a date row, newest first. Tapping a call opens its
 * actions (call, message, WhatsApp, history), a long press its menu.
 */
class CallAdapter(
    private val context: Context,
    private val listener: CallActionListener,
    private val isDarkTheme: Boolean,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface CallActionListener {
        fun dialCall(call: Call)
        fun sendSms(call: Call)
        fun onWhatsAppClick(call: Call)
        fun openHistory(call: Call)
        fun onCallMenuClick(call: Call, view: View)
    }

    /** A date row (String) or a call (Call). */
    private val rows = ArrayList<Any>()
    private var expandedId: Int? = null

    private class DateHolder(view: View) : RecyclerView.ViewHolder(view) {
        val date: TextView = view.findViewById(R.id.date_text)
    }

    private class CallHolder(view: View) : RecyclerView.ViewHolder(view) {
        val row: View = view.findViewById(R.id.lay_history)
        val icon: ImageView = view.findViewById(R.id.statusIcon)
        val caller: TextView = view.findViewById(R.id.tv_caller)
        val status: TextView = view.findViewById(R.id.tv_statusTime)
        val time: TextView = view.findViewById(R.id.tv_time)
        val actions: View = view.findViewById(R.id.collapsibleLayout)
        val call: View = view.findViewById(R.id.btn_call)
        val message: View = view.findViewById(R.id.btn_message)
        val whatsApp: View = view.findViewById(R.id.btn_WPcall)
        val history: View = view.findViewById(R.id.btn_history)
        val bottomLine: View = view.findViewById(R.id.viewBottomLine)
    }

    fun setCalls(calls: List<Call>) {
        rows.clear()
        var day: Long? = null
        for (call in calls.sortedByDescending { it.timestamp }) {
            val start = startOfDay(call.timestamp)
            if (start != day) {
                rows.add(dayLabel(call.timestamp))
                day = start
            }
            rows.add(call)
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = rows.size

    override fun getItemViewType(position: Int): Int = if (rows[position] is Call) TYPE_CALL else TYPE_DATE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_DATE) {
            DateHolder(inflater.inflate(R.layout.item_call_history_date, parent, false))
        } else {
            CallHolder(inflater.inflate(R.layout.item_call_history_layout, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val textColor = context.getColor(if (isDarkTheme) R.color.white else R.color.black)
        val secondaryColor = context.getColor(if (isDarkTheme) R.color.white_50 else R.color.black_50)
        if (holder is DateHolder) {
            holder.date.text = rows[position] as String
            holder.date.setTextColor(secondaryColor)
            return
        }
        holder as CallHolder
        val call = rows[position] as Call
        holder.icon.setImageResource(R.drawable.ic_call_icon)
        holder.caller.text = call.name.ifBlank { call.number }
        holder.caller.setTextColor(if (call.type == Call.TYPE_MISSED) context.getColor(R.color.red) else textColor)
        holder.status.text = statusLabel(call.type)
        holder.status.setTextColor(secondaryColor)
        holder.time.text = DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(call.timestamp))
        holder.time.setTextColor(secondaryColor)
        holder.actions.visibility = if (expandedId == call.id) View.VISIBLE else View.GONE
        val next = rows.getOrNull(position + 1)
        holder.bottomLine.visibility = if (next is Call) View.VISIBLE else View.GONE
        // One call's actions are open at a time; tapping it again closes them.
        holder.row.setOnClickListener {
            val previous = expandedId
            expandedId = if (previous == call.id) null else call.id
            if (previous != null) {
                val at = rows.indexOfFirst { it is Call && it.id == previous }
                if (at >= 0) notifyItemChanged(at)
            }
            notifyItemChanged(holder.bindingAdapterPosition)
        }
        holder.row.setOnLongClickListener {
            listener.onCallMenuClick(call, it)
            true
        }
        holder.call.setOnClickListener { listener.dialCall(call) }
        holder.message.setOnClickListener { listener.sendSms(call) }
        holder.whatsApp.setOnClickListener { listener.onWhatsAppClick(call) }
        holder.history.setOnClickListener { listener.openHistory(call) }
    }

    private fun startOfDay(time: Long): Long = Calendar.getInstance().run {
        timeInMillis = time
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        timeInMillis
    }

    private fun dayLabel(time: Long): String = when {
        DateUtils.isToday(time) -> "Today"
        DateUtils.isToday(time + DateUtils.DAY_IN_MILLIS) -> "Yesterday"
        else -> DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(time))
    }

    companion object {
        private const val TYPE_DATE = 0
        private const val TYPE_CALL = 1

        /** The label of a call [type] (Call.TYPE_...). */
        @JvmStatic
        fun statusLabel(type: Int): String = when (type) {
            Call.TYPE_INCOMING -> "Incoming"
            Call.TYPE_OUTGOING -> "Outgoing"
            Call.TYPE_MISSED -> "Missed"
            else -> "Call"
        }
    }
}
