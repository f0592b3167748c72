package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.customviews.FlexibleAspectRatioLayout
import managers.ChargingStateManager

/**
 * The ten island charging animations as preview tiles (charging_anim_preview_22 to _31); the
 * chosen one is drawn without the box tint. A tap reports the tile's model id.
 */
class ChargingAnimationAdapter(
    private val context: Context,
    private val onItemClick: (Int) -> Unit,
) : ListAdapter<ChargingStateManager.Item, ChargingAnimationAdapter.Holder>(DIFF) {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val root: FlexibleAspectRatioLayout = view.findViewById(R.id.mainRoot)
        val preview: ImageView = view.findViewById(R.id.notchAnimation)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_notch_battery_animation, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        val preview = context.resources.getIdentifier(
            "charging_anim_preview_" + (item.modelId + 21), "drawable", context.packageName
        )
        if (preview != 0) holder.preview.setImageResource(preview)
        holder.root.lightTintResId = if (item.selected) null else R.color.light_box
        holder.root.darkTintResId = if (item.selected) null else R.color.dark_box
        holder.root.applyTheme()
        holder.root.setOnClickListener { onItemClick(item.modelId) }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<ChargingStateManager.Item>() {
            override fun areItemsTheSame(a: ChargingStateManager.Item, b: ChargingStateManager.Item) = a.modelId == b.modelId
            override fun areContentsTheSame(a: ChargingStateManager.Item, b: ChargingStateManager.Item) = a == b
        }
    }
}
