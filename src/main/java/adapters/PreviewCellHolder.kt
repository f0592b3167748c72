package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenview.R

/** One cell of the quick controls preview rows (apps, tiles, favourite contacts): an icon over a label. */
class PreviewCellHolder(view: View) : RecyclerView.ViewHolder(view) {
    val icon: ImageView = view.findViewById(R.id.cellIcon)
    val label: TextView = view.findViewById(R.id.cellLabel)

    companion object {
        fun create(parent: ViewGroup): PreviewCellHolder =
            PreviewCellHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_quick_preview_cell, parent, false))
    }
}
