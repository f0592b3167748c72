package helpers

import android.content.res.Resources

/** Screen class of the device: the island's border is drawn thinner on narrow screens. */
object DeviceProfile {
    private const val COMPACT_WIDTH_DP = 360

    @JvmStatic
    fun isCompact(): Boolean = Resources.getSystem().configuration.smallestScreenWidthDp < COMPACT_WIDTH_DP
}
