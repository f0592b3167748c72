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

/** The calls with one number: type, when, how long. A tap on a row reports it with its view. */
class UserCallAdapter(
    private val context: Context,
    private val isDarkMode: Boolean,
    private val listener: OnCallClickListener,
) : RecyclerView.Adapter<UserCallAdapter.CallHolder>() {

    interface OnCallClickListener {
        fun onCallClick(callItem: Call, view: View?)
    }

    private val calls = ArrayList<Call>()

    class CallHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.iv_iconUser)
        val status: TextView = view.findViewById(R.id.tv_status)
        val time: TextView = view.findViewById(R.id.tv_timeCall)
        val duration: TextView = view.findViewById(R.id.tv_duration)
        val bottomLine: View = view.findViewById(R.id.viewBottomLine)
    }

    /** Shows [list]; [onUpdated] runs once the rows are handed to the list. */
    fun updateList(list: List<Call>, onUpdated: (() -> Unit)? = null) {
        calls.clear()
        calls.addAll(list)
        notifyDataSetChanged()
        onUpdated?.invoke()
    }

    override fun getItemCount(): Int = calls.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CallHolder =
        CallHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_user_call_history, parent, false))

    override fun onBindViewHolder(holder: CallHolder, position: Int) {
        val call = calls[position]
        val textColor = context.getColor(if (isDarkMode) R.color.white else R.color.black)
        val secondaryColor = context.getColor(if (isDarkMode) R.color.white_50 else R.color.black_50)
        holder.icon.setImageResource(R.drawable.ic_call_icon)
        holder.status.text = CallAdapter.statusLabel(call.type)
        holder.status.setTextColor(if (call.type == Call.TYPE_MISSED) context.getColor(R.color.red) else textColor)
        holder.time.text = DateUtils.formatDateTime(
            context, call.timestamp,
            DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_ABBREV_MONTH,
        )
        holder.time.setTextColor(secondaryColor)
        // A missed call has no duration to show.
        holder.duration.text = if (call.type == Call.TYPE_MISSED) "" else DateUtils.formatElapsedTime(call.duration)
        holder.duration.setTextColor(secondaryColor)
        holder.bottomLine.visibility = if (position == calls.size - 1) View.GONE else View.VISIBLE
        holder.itemView.setOnClickListener { listener.onCallClick(call, it) }
    }
}
