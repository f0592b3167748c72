package com.zentenix.notchscreenview.utils

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/** Layout managers of the older version's lists. */
object CustomGridLayout {
    /**
     * A grid without predictive item animations: lists whose data is replaced wholesale (filters)
     * otherwise hit RecyclerView's "inconsistency detected" during the animation pass.
     */
    class NpaGridLayoutManager(
        context: Context,
        spanCount: Int,
        orientation: Int,
        reverseLayout: Boolean,
    ) : GridLayoutManager(context, spanCount, orientation, reverseLayout) {
        override fun supportsPredictiveItemAnimations(): Boolean = false
    }
}
