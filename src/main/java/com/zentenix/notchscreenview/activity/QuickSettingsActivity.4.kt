package com.zentenix.notchscreenview.activity

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.widget.ImageView
import com.zentenix.notchscreenview.R
import compat.DrawableLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import notch.NotchBackgrounds
import ui.AppAdapter
import ui.QuickSettingsBinding

class QuickSettingsActivity : BaseActivity() {

    private lateinit var binding: QuickSettingsBinding
    private var appAdapter: AppAdapter? = null

    private val installedApps2 = mutableListOf<AppInfo>()
    private val selectedApps = mutableListOf<AppInfo>()
    private val lazyBinding = lazy { binding.notchPreview }
    private val appsLazy      = lazy { binding.notchPreview.contactsView }
    private val analogWeatherLazy = lazy { binding.notchPreview.analogWeatherView }
    private val analogClockTimestamps = arrayOfNulls<Long>(10)
    private val highValues = arrayOfNulls<Long>(10)
    private val scope = CoroutineScope(Dispatchers.Main)
    private var cornerRadius: Int = 0

    private var pendingItems: MutableList<AppItem> = mutableListOf()

    private var installedApps: MutableList<AppInfo> = mutableListOf()
    private var appItemList: MutableList<AppItem> = mutableListOf()
    private var accentColor: Int = 0
    private var loadJob: Job? = null
    private var contactsLoaded = false

    companion object {
        @JvmField
        val logTag: String = QuickSettingsActivity::class.java.simpleName
    }

    // Loads the theme settings and recolours the notch preview views with them.
    fun applyThemeColors() {
        // Everything below runs on the main thread, so views are touched directly; each settings
        // read is moved to IO and the contrast calculation to Default.
        CoroutineScope(Dispatchers.Main).launch {
            val s = withContext(Dispatchers.IO) {
                loadDefaultSettings(this@QuickSettingsActivity)
            }
            // Color.parseColor throws IllegalArgumentException if the stored string is not a valid
            // colour, even when the black-notch setting would replace it.
            var notchColor = Color.parseColor(withContext(Dispatchers.IO) {
                loadNotchColor(this@QuickSettingsActivity)
            })
            // The black override comes before the contrast calculation, so the progress and label
            // colours are worked out against the colour actually drawn.
            if (s.useBlackNotch()) notchColor = Color.BLACK
            val notchStyle = withContext(Dispatchers.IO) {
                loadNotchStyle(this@QuickSettingsActivity)
            }.toInt()
            val borderType = withContext(Dispatchers.IO) {
                loadBigNotchBorder(this@QuickSettingsActivity)
            }
            val borderColor = withContext(Dispatchers.IO) {
                loadNotchBorderColor(this@QuickSettingsActivity)
            }
            // notch layout
            getBinding(this@QuickSettingsActivity)?.notchPreview?.notchContainer?.let { container ->
                container.background = NotchBackgrounds.createBackground(
                    R.drawable.bg_black_notch_notification,
                    this@QuickSettingsActivity,
                    notchStyle,
                    notchColor,
                    borderType,
                    borderColor
                )
            }
            // The tint is cleared after the new background is set, so its own fill and border
            // colours show unchanged.
            getBinding(this@QuickSettingsActivity)?.notchPreview?.notchContainer?.backgroundTintList = null

            val contrast = withContext(Dispatchers.Default) {
                loadContrastColors(notchColor, s)
            }

            // Each call loads and mutates its own drawable, so the two progress bars never share
            // one instance or its state.
            val cl = createTintedDrawable(this@QuickSettingsActivity, contrast.second, contrast.first)
            val cl2 = createTintedDrawable(this@QuickSettingsActivity, contrast.second, contrast.first)
            getBinding(this@QuickSettingsActivity)?.notchPreview?.primaryProgress?.progressDrawable = cl
            getBinding(this@QuickSettingsActivity)?.notchPreview?.secondaryProgress?.progressDrawable = cl2

            getBinding(this@QuickSettingsActivity)?.notchPreview?.primaryLabel?.setTextColor(s.textColor())
            getBinding(this@QuickSettingsActivity)?.notchPreview?.secondaryLabel?.setTextColor(s.textColor())

            getAppsAdapter(this@QuickSettingsActivity)?.applyColors()
            getAdapterHolder(this@QuickSettingsActivity)?.refreshColors()

            val tintList = ColorStateList.valueOf(s.textColor())
            getBinding(this@QuickSettingsActivity)?.notchPreview?.firstIcon?.setImageTintList(tintList)
            getBinding(this@QuickSettingsActivity)?.notchPreview?.secondIcon?.setImageTintList(tintList)
            getBinding(this@QuickSettingsActivity)?.notchPreview?.thirdIcon?.setImageTintList(tintList)
            getBinding(this@QuickSettingsActivity)?.notchPreview?.fourthIcon?.setImageTintList(tintList)

            val color = withContext(Dispatchers.IO) {
                loadColorAlpha(s)
            }

            getBinding(this@QuickSettingsActivity)?.notchPreview?.run {
                firstTileText?.backgroundTintList = ColorStateList.valueOf(color)
                secondTileText?.backgroundTintList = ColorStateList.valueOf(color)
                thirdTileText?.backgroundTintList = ColorStateList.valueOf(color)
                fourthTile?.backgroundTintList = ColorStateList.valueOf(color)
                fifthTile?.backgroundTintList = ColorStateList.valueOf(color)
            }

            getBinding(this@QuickSettingsActivity)?.notchPreview?.run {
                firstTileText?.setTextColor(s.textColor())
                thirdTileText?.setTextColor(s.textColor())
                secondTileText?.setTextColor(s.textColor())
                firstCaption?.setTextColor(s.textColor())
                secondCaption?.setTextColor(s.textColor())
                thirdCaption?.setTextColor(s.textColor())
            }
            val ostandby  = requestStandbyState(this@QuickSettingsActivity)
            // The preview is hidden with GONE, not INVISIBLE, so a hidden view takes no space.
            getBinding(this@QuickSettingsActivity)?.notchPreview?.standbyView?.visibility   = if (ostandby) View.VISIBLE else View.GONE
            val ocontacts = fetchContacts(this@QuickSettingsActivity)
            getBinding(this@QuickSettingsActivity)?.notchPreview?.contactsView?.visibility  = if (ocontacts) View.VISIBLE else View.GONE
            getPresenter(this@QuickSettingsActivity)?.notifyDataSetChanged()
        }
    }



    // Tints the background and progress layers of the progress drawable.
    private suspend fun createTintedDrawable(
        context: QuickSettingsActivity,
        highRes: Int,
        restRes: Int
    ): Drawable? {
        // The drawable is loaded on IO and handed back to the main thread already tinted.
        return withContext(Dispatchers.IO) {
            DrawableLoader.getDrawable(
                context,
                R.drawable.progress_scale_drawable
            )?.mutate()?.apply {
                // If tinting throws, the mutated drawable is still returned without the remaining
                // tints.
                try {
                    // A layered drawable gets highRes on its background layer and restRes on its
                    // progress layer, and a missing layer is skipped. Any other drawable is tinted
                    // entirely with restRes.
                    if (this is LayerDrawable) {
                        findDrawableByLayerId(android.R.id.background)?.setTint(highRes)
                        findDrawableByLayerId(android.R.id.progress)?.setTint(restRes)
                    } else {
                        setTint(restRes)
                    }

                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * The drawable is loaded on the calling thread, and only setting it is posted to the UI
     * thread, so this can be called from any thread.
     */
    fun setSwitchImage(isEnabled: Boolean, img: ImageView) {
        val drawable = DrawableLoader.getDrawable(
            this@QuickSettingsActivity,
            if (isEnabled) R.drawable.switch_on_new
            else R.drawable.switch_off_new
        )
        runOnUiThread { setImageDrawableIfPresent(img, drawable) }
    }


}
