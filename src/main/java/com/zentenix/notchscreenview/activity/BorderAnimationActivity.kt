/*
 * Edits an animated border: a multi-color gradient style or a two-entry solid style, plus speed on
 * a 1..5 scale and width as a 0..100 percent. Slider moves and color edits go to the on-screen
 * preview, to the primary and secondary border animations exposed by MyAccesibilityService, and to
 * AppSettings for persistence. The working state (color lists, speed, width percent, style) lives
 * in activity fields. Companion functions and the color-picker callback classes take the activity
 * and binding as arguments and change those fields. ColorAdapter holds its own copy of the
 * gradient list, refreshed through submitColors after each add, edit, remove or reset. The
 * pickerOpen flag is set when a picker is shown and cleared when it is dismissed, so only one
 * picker can open at a time.
 */
package com.zentenix.notchscreenview.activity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.graphics.toColorInt
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.customliquid.LiquidSliderView
import com.zentenix.notchscreenview.customviews.GradientBorderAnimation
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.zentenix.notchscreenview.utils.AppSettings
import com.intuit.sdp.R.dimen
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener
import app.notch.PaymentDialog
import app.notch.ValueRange
import cook.permissions.CookFeatureAuthorizationGate
import com.zentenix.notchscreenview.databinding.ActivityNotchBorderAnimationBinding
import ads.AdManager
import helpers.DeviceProfile
import helpers.OverlayManager
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class BorderAnimationActivity : AppCompatActivity() {

    /**
     * Null until onCreate inflates the layout, and stays null when the authorization gate makes
     * onCreate return early. That is why applyStoredDimensions checks it.
     */
    private var binding: ActivityNotchBorderAnimationBinding? = null
    /**
     * Set to true only after a picker dialog has been shown, and reset by each callback's
     * onDialogDismissed. The three picker functions return at once while it is true.
     */
    var pickerOpen = false
    /**
     * Compared by updateStyle to skip work when the style does not change. Because it starts at 1,
     * onCreate passes force = true so a stored style of 1 is still applied.
     */
    private var borderStyle = 1 // 1 = Gradient, 2 = Solid
    /**
     * Color strings in a form Color.parseColor accepts. Adding is capped at 5 entries, and the
     * adapter hides its remove buttons at 2, so the list normally holds 2 to 5 colors.
     */
    val gradientColors = mutableListOf<String>()
    /**
     * Index 1 is the user-chosen color shown on linearColor and the only entry any code here
     * edits. Code indexes it directly, so the parsed setting must yield at least two entries.
     */
    val solidColors = mutableListOf<String>()
    /**
     * Turned into pixels as dimensions[0] + percent / 100 * dimensions[1] wherever the border
     * width is applied.
     */
    var borderWidthPercent = 0 // 0-100
    /**
     * Kept in step with the speed sliders, whose range is 1..5. It is handed to setSpeed as a
     * float.
     */
    var speed = 0
    /**
     * Index 0 is the base border width in pixels (from _1sdp) and index 1 the extra pixels added
     * at 100 percent (from _9sdp). Both stay 0 until onCreate or applyStoredDimensions fills them.
     */
    val dimensions = mutableListOf(0, 0)
    /**
     * Built in onCreate from a copy of gradientColors. It is read through ?. by code that may run
     * before or without it.
     */
    var adapter: ColorAdapter? = null
    /**
     * Position of the row whose remove button was tapped, read by onColorRemoved.
     */
    private var removedIndex = RecyclerView.NO_POSITION


    /**
     * Order matters here. The color lists and the adapter must exist before updateStyle runs at
     * the end, and dimensions must be filled before any width is turned into pixels.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the gate refuses, the method returns before inflating, so binding stays null and no
        // listeners are attached.
        if (!CookFeatureAuthorizationGate.guardCurrentActivity(this)) {
            return
        }

        binding = ActivityNotchBorderAnimationBinding.inflate(layoutInflater)
        // Any exception from setting the content view, loading ads or installing the inset
        // listener is swallowed, and setup continues below.
        try {
            setContentView(binding!!.root)
            enableEdgeToEdge()

            AdManager.loadAds(this)


            // The edge-to-edge layout draws under the system bars, so the root view takes the bar
            // insets as padding.
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
                applyInsets(v, insets)
            }

        } catch (e: java.lang.Exception) {
        }

        // Clearing first means a second onCreate on the same instance cannot append duplicates to
        // the lists.
        solidColors.clear()
        gradientColors.clear()
        solidColors.addAll(GradientBorderAnimation.parseColors(AppSettings.getBorderSolidColors(this)))
        gradientColors.addAll(GradientBorderAnimation.parseColors(AppSettings.getBorderGradientColors(this)))
        binding!!.activityBorderAnimationPreview.setAnimating(false)

        // toMutableList gives the adapter a separate list. submitColors clears its own list before
        // copying the new one, so sharing gradientColors here would empty both.
        adapter = ColorAdapter(gradientColors.toMutableList(), this, {
            pickColorAt(this, binding!!, it)
        }, {
            onColorRemoved(this, binding!!, it)
        })
        binding!!.activityBorderAnimationPreview.setVisibilityHandler(false)


        // Horizontal layout, so the color swatches sit in a single row.
        binding!!.recyclerViewBorderAnimationColors.setLayoutManager(
            LinearLayoutManager(this).apply { setOrientation(RecyclerView.HORIZONTAL) }
        )

        binding!!.recyclerViewBorderAnimationColors.setAdapter(adapter)

        // Five is the cap that onAddColorClick enforces, so the add button starts hidden when the
        // stored list is already full.
        if (gradientColors.size == 5) {
            binding!!.addNewColor.setVisibility(View.GONE)
        }

        binding!!.addNewColor.setOnClickListener { onAddColorClick(this, binding!!, it) }


        binding!!.playBorderAnimation.setOnClickListener {
            onResetClick(binding!!, it)
        }
        binding!!.backButton.setOnClickListener {

            onBackClick(this, it)

        }


        // Scalable-size dimensions from the sdp library. They set the pixel floor and range that
        // every width percent is mapped onto.
        dimensions.set(0, resources.getDimensionPixelSize(dimen._1sdp))
        dimensions.set(1, resources.getDimensionPixelSize(dimen._9sdp))



        // Read from settings before the sliders are ranged, so the dimming checks further down
        // compare against stored values.
        borderWidthPercent = AppSettings.getBorderWidth(applicationContext)
        speed = AppSettings.getBorderSpeed(applicationContext)
        // setSliderRange maps both 1 and 5 to the range 1..5, so each speed slider gets the same
        // range twice.
        setSliderRange(binding!!.linearBorderSpeed, 1)
        setSliderRange(binding!!.linearBorderSpeed, 5)
        setSliderRange(binding!!.multicolorSeekbarSpeed, 1)
        setSliderRange(binding!!.multicolorSeekbarSpeed, 5)
        // Worked example: if the two dimensions came to 3 px and 27 px and the stored width is 10,
        // the preview width is 3 + 0.1 * 27 = 5.7 px.
        binding!!.activityBorderAnimationPreview.setBorderWidth(dimensions.get(0) + borderWidthPercent / 100f * dimensions.get(1))
        binding!!.activityBorderAnimationPreview.setSpeed(speed.toFloat())

        // The preview's corner radius is matched to the service's clip layout only when the
        // service has one.
        val clipLayout = MyAccesibilityService.clipLayout()
        if (clipLayout != null) {
            val radius = clipLayout.getRadius()

            binding!!.activityBorderAnimationPreview.setCornerRadius(
                radius
            )
        }

        // Both width sliders get the range 0..100, the same for either value passed.
        setSliderRange(binding!!.multicolorSeekbarBorder, 0)
        setSliderRange(binding!!.multicolorSeekbarBorder, 100)
        setSliderRange(binding!!.linerBorderThickNess, 0)
        setSliderRange(binding!!.linerBorderThickNess, 100)


        // Shows the editable solid color. This throws if the parsed solid list has fewer than two
        // entries.
        binding!!.linearColor.setCardBackgroundColor(Color.parseColor(solidColors.get(1)))
        binding!!.linearColor.setOnClickListener { onSolidColorClick(this, binding!!, it) }

        // A single speed listener instance serves both panels' speed sliders.
        val speedListener = SpeedSliderListener(binding!!, this)

        // The slider calls this object through invoke, since it is registered as a (Float) -> Unit
        // with setOnValueChangeListener.
        val widthListener = object : (Float) -> Unit {
            fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Update previews and borders live
                val minWidth = dimensions[0]
                val widthRange = dimensions[1]
                val px = minWidth + (progress / 100f) * widthRange
                binding!!.activityBorderAnimationPreview.setBorderWidth(px)
                MyAccesibilityService.primaryBorderAnimation()?.setBorderWidth(
                    px * if (DeviceProfile.isCompact()) 0.65f else 1f
                )

                MyAccesibilityService.secondaryBorderAnimation()?.setBorderWidth(
                    px * if (DeviceProfile.isCompact()) 0.65f else 1f
                )
                borderWidthPercent = progress
            }

            fun onStartTrackingTouch(bar: SeekBar?) {}

            fun onStopTrackingTouch(bar: SeekBar?) {
                // Enforce side alpha after final release
                if (bar != null) {
                    AppSettings.setBorderWidth(applicationContext, bar.progress)
                    binding!!.btnMinusBorderAnimationWidthSingleColor.setAlpha(if (bar.progress == 0) 0.5f else 1f)
                    binding!!.btnMinusBorderAnimationWidthMultiColor.setAlpha(if (bar.progress == 0) 0.5f else 1f)
                    binding!!.btnPlusBorderAnimationWidthSingleColor.setAlpha(if (100 == bar.progress) 0.5f else 1f)
                    binding!!.btnPlusBorderAnimationWidthMultiColor.setAlpha(if (100 == bar.progress) 0.5f else 1f)
                }
                updateResetButton(binding!!)
            }

            // On every value change, syncs both width sliders, updates the preview and both
            // overlay animations, stores the percent and refreshes the dimmed state of the
            // buttons.
            override fun invoke(value: Float) {
                // Rounds the slider's float to a whole percent, for example 37.6 becomes 38.
                val progress = value.roundToInt()
                // Ensure thumb value is synced
                binding!!.multicolorSeekbarBorder.setValueSilently(progress.toFloat())
                binding!!.linerBorderThickNess.setValueSilently(progress.toFloat())

                // Update previews and borders live
                val minWidth = dimensions[0]
                val widthRange = dimensions[1]
                // Worked example: progress 38 with dimensions 3 and 27 px gives 3 + 0.38 * 27 =
                // 13.26 px.
                val px = minWidth + (progress / 100f) * widthRange
                binding!!.activityBorderAnimationPreview.setBorderWidth(px)
                // On a compact device profile the overlay borders get 65 percent of the preview
                // width, so 13.26 px becomes about 8.62 px. The preview itself keeps the full
                // width.
                MyAccesibilityService.primaryBorderAnimation()?.setBorderWidth(
                    px * if (DeviceProfile.isCompact()) 0.65f else 1f
                )

                MyAccesibilityService.secondaryBorderAnimation()?.setBorderWidth(
                    px * if (DeviceProfile.isCompact()) 0.65f else 1f
                )

                // Stored both in the field, which updateStyle reads, and in settings, which the
                // +/- buttons and updateResetButton read.
                borderWidthPercent = progress

                AppSettings.setBorderWidth(applicationContext, progress)
                // The minus buttons dim at 0 and the plus buttons at 100, the ends of the 0..100
                // range set above.
                binding!!.btnMinusBorderAnimationWidthSingleColor.setAlpha(if (progress == 0) 0.5f else 1f)
                binding!!.btnMinusBorderAnimationWidthMultiColor.setAlpha(if (progress == 0) 0.5f else 1f)
                binding!!.btnPlusBorderAnimationWidthSingleColor.setAlpha(if (100 == progress) 0.5f else 1f)
                binding!!.btnPlusBorderAnimationWidthMultiColor.setAlpha(if (100 == progress) 0.5f else 1f)
                updateResetButton(binding!!)
            }
        }
        // Each button pair, one per style panel, shares one listener, so both panels change the
        // same stored value.
        val speedDownListener = View.OnClickListener { view ->
            decreaseSpeed(this, binding!!, view)

        }
        val speedUpListener = View.OnClickListener { view ->
            increaseSpeed(this, binding!!, view)

        }
        val widthDownListener = View.OnClickListener { view ->
            decreaseWidth(this, binding!!, view)

        }
        val widthUpListener = View.OnClickListener { view ->
            increaseWidth(this, binding!!, view)

        }

        // The speed and width buttons work from the value stored in settings rather than the
        // slider, then push the result back to both sliders.
        binding!!.btnMinusBorderAnimationSpeedMultiColor.setOnClickListener(speedDownListener)
        binding!!.btnMinusBorderAnimationSpeedSingleColor.setOnClickListener(speedDownListener)

        binding!!.btnPlusBorderAnimationSpeedMultiColor.setOnClickListener(speedUpListener)
        binding!!.btnPlusBorderAnimationSpeedSingleColor.setOnClickListener(speedUpListener)

        binding!!.btnMinusBorderAnimationWidthMultiColor.setOnClickListener(widthDownListener)
        binding!!.btnMinusBorderAnimationWidthSingleColor.setOnClickListener(widthDownListener)

        binding!!.btnPlusBorderAnimationWidthMultiColor.setOnClickListener(widthUpListener)
        binding!!.btnPlusBorderAnimationWidthSingleColor.setOnClickListener(widthUpListener)



        // Both panels' sliders share each listener, and the listener writes back into both
        // sliders, keeping the hidden panel in step with the visible one.
        binding!!.multicolorSeekbarSpeed.setOnValueChangeListener(speedListener)
        binding!!.multicolorSeekbarBorder.setOnValueChangeListener(widthListener)
        binding!!.linearBorderSpeed.setOnValueChangeListener(speedListener)
        binding!!.linerBorderThickNess.setOnValueChangeListener(widthListener)

        // Style selection
        binding!!.borderAnimationStyle1.setOnClickListener { onStyleOneClick(this, binding!!, it) }
        binding!!.borderAnimationStyle2.setOnClickListener { onStyleTwoClick(this, binding!!, it) }

        // Restored before the change listener is attached, so restoring the state cannot call
        // onRewardToggled.
        binding!!.imgSwitchBorderAnimation.setChecked(AppSettings.isBorderAnimationEnabled(this))

        // The listener's argument is the new checked state as a Boolean.
        binding!!.imgSwitchBorderAnimation.setOnCheckedChangeListener {
            onRewardToggled(this, it)
        }


        // Buttons are drawn at half alpha when the stored value sits at the slider's range edge,
        // for example speed 1 dims both minus buttons.
        binding!!.btnMinusBorderAnimationSpeedSingleColor.setAlpha(if (minValue(binding!!.multicolorSeekbarSpeed) == speed) .5f else 1f)
        binding!!.btnMinusBorderAnimationSpeedMultiColor.setAlpha(if (minValue(binding!!.multicolorSeekbarSpeed) == speed) .5f else 1f)

        binding!!.btnPlusBorderAnimationSpeedSingleColor.setAlpha(if (maxValue(binding!!.multicolorSeekbarSpeed) == speed) .5f else 1f)
        binding!!.btnPlusBorderAnimationSpeedMultiColor.setAlpha(if (maxValue(binding!!.multicolorSeekbarSpeed) == speed) .5f else 1f)

        binding!!.btnMinusBorderAnimationWidthSingleColor.setAlpha(if (minValue(binding!!.multicolorSeekbarBorder) == borderWidthPercent) .5f else 1f)
        binding!!.btnMinusBorderAnimationWidthMultiColor.setAlpha(if (minValue(binding!!.multicolorSeekbarBorder) == borderWidthPercent) .5f else 1f)

        binding!!.btnPlusBorderAnimationWidthSingleColor.setAlpha(if (maxValue(binding!!.multicolorSeekbarBorder) == borderWidthPercent) .5f else 1f)
        binding!!.btnPlusBorderAnimationWidthMultiColor.setAlpha(if (maxValue(binding!!.multicolorSeekbarBorder) == borderWidthPercent) .5f else 1f)
        // Dims the reset button if the stored values already equal the defaults.
        updateResetButton(binding!!)

        // Reset to defaults
        binding!!.btnResetBorderAnimation.setOnClickListener { onResetToDefaults(binding!!, this, it) }

        // Initialize style from settings and update UI
        updateStyle(AppSettings.getBorderStyle(applicationContext), binding!!, true)

    }

    /**
     * Runs the same gate as onCreate on every resume, so a refused check skips the refresh below.
     */
    override fun onResume() {
        super.onResume()

        if (!CookFeatureAuthorizationGate.guardCurrentActivity(this)) {
            return
        }

        val clipLayout = MyAccesibilityService.clipLayout()
        if (clipLayout != null) {
            // Posted through the clip layout, so the dimensions and width are re-read later on the
            // UI thread rather than during resume. Nothing runs when the service has no clip
            // layout.
            clipLayout.post { applyStoredDimensions(this) }
        }
    }


    /**
     * Switches between style 1, which uses gradientColors, and style 2, which uses the two solid
     * colors. It updates panels, tick icons, sliders, preview and overlay colors, then persists
     * the style.
     */
    fun updateStyle(
        style: Int,
        binding: ActivityNotchBorderAnimationBinding,
        force: Boolean = false
    ) {
        // Without force, picking the style that is already active does nothing.
        if (!force && this.borderStyle == style) return
        this.borderStyle = style

        // Panels visibility
        binding.animationStyle2Controller.setVisibility(if (style == 1) View.GONE else View.VISIBLE)
        // Style 1 shows panel 1 and hides panel 2, style 2 does the reverse, and any other value
        // leaves both panels visible because each check tests for a single style.
        binding.animationStyle1Controller.setVisibility(if (style == 2) View.GONE else View.VISIBLE)

        // Ticks
        binding.animationStyle2.setImageResource(if (style == 1) R.drawable.untick_blue else R.drawable.tick_blue)
        binding.animationStyle1.setImageResource(if (style == 2) R.drawable.untick_blue else R.drawable.tick_blue)

        // Pushes the current width and speed into all four sliders so the panel that just became
        // visible shows the same values.
        setValueRaw(binding.multicolorSeekbarBorder, borderWidthPercent)
        setValueRaw(binding.linerBorderThickNess, borderWidthPercent)
        setValueRaw(binding.multicolorSeekbarSpeed, speed)
        setValueRaw(binding.linearBorderSpeed, speed)

        // Apply colors immediately for each style
        val colors = if (style == 1) {
            gradientColors.map { Color.parseColor(it) }
        } else {
            solidColors.map { Color.parseColor(it) }
        }
        // The solid style is also drawn as a gradient, across its two parsed entries.
        binding.activityBorderAnimationPreview.setGradientColors(colors.toIntArray())
        // Both overlay animations get the same colors as the preview, skipped when the service
        // does not provide them.
        MyAccesibilityService.primaryBorderAnimation()?.setGradientColors(
            (if (style == 1) gradientColors.map { Color.parseColor(it) } else solidColors.map {
                Color.parseColor(
                    it
                )
            }).toIntArray()
        )
        MyAccesibilityService.secondaryBorderAnimation()?.setGradientColors(
            (if (style == 1) gradientColors.map { Color.parseColor(it) } else solidColors.map {
                Color.parseColor(
                    it
                )
            }).toIntArray()
        )

        // Persisted on every applied change, including the forced call from onCreate.
        AppSettings.setBorderStyle(applicationContext, style)
        // Rebinds every swatch. The fallback to the list size only applies when the adapter is
        // null, in which case the call does nothing anyway.
        adapter?.notifyItemRangeChanged(0, adapter?.getItemCount() ?: gradientColors.size)
    }

    /**
     * Reads all four stored values back from settings. The reset button is drawn at half alpha
     * only when every one equals the default written by onResetToDefaults.
     */
    fun updateResetButton(binding: ActivityNotchBorderAnimationBinding) {
        val solid = AppSettings.getBorderSolidColors(applicationContext)
        val gradient = AppSettings.getBorderGradientColors(applicationContext)
        val speed = AppSettings.getBorderSpeed(applicationContext)
        val width = AppSettings.getBorderWidth(applicationContext)
        // These literals must match the values onResetToDefaults writes, or the reset button will
        // not dim after a reset.
        if (solid == "#00000000;#FFFFFF00" && gradient == "#4285F4;#EA4335;#FBBC04;#34A853;#4285F4"
            && speed == 4 && width == 10
        ) {
            binding.btnResetBorderAnimation.alpha = .5f
            binding.btnResetBorderAnimation.alpha = .5f
        } else {
            binding.btnResetBorderAnimation.alpha = 1f
            binding.btnResetBorderAnimation.alpha = 1f
        }
    }



    /**
     * Speed counterpart of the width listener. It is registered on both speed sliders and holds
     * the activity explicitly, since it is a nested, not inner, class.
     */
    class SpeedSliderListener constructor(
        private val binding: ActivityNotchBorderAnimationBinding,
        private val activity: BorderAnimationActivity
    ) : (Float) -> Unit {


        /**
         * Called by the slider on each value change. It syncs both speed sliders, the preview and
         * the overlays, then stores the speed.
         */
        override fun invoke(value: Float) {

            // Speeds are whole steps, so for example 3.4 becomes 3.
            val progress = value.roundToInt()
            binding.multicolorSeekbarSpeed.setValueSilently(progress.toFloat())
            binding.linearBorderSpeed.setValueSilently(progress.toFloat())
            binding.activityBorderAnimationPreview.setSpeed(progress.toFloat())
            MyAccesibilityService.primaryBorderAnimation()?.setSpeed(progress.toFloat())

            MyAccesibilityService.secondaryBorderAnimation()?.setSpeed(progress.toFloat())

            // Updates the activity's field so a later updateStyle pushes this speed into the
            // sliders.
            activity.speed = progress

            AppSettings.setBorderSpeed(activity.applicationContext, progress)
            // Dimming is checked against the slider's own range, so with the range 1..5, speed 1
            // dims the minus buttons and speed 5 dims the plus buttons.
            binding.btnMinusBorderAnimationSpeedSingleColor.setAlpha(if (minValue(binding.multicolorSeekbarSpeed) == progress) .5f else 1f)
            binding.btnMinusBorderAnimationSpeedMultiColor.setAlpha(if (minValue(binding.multicolorSeekbarSpeed) == progress) .5f else 1f)

            binding.btnPlusBorderAnimationSpeedSingleColor.setAlpha(if (maxValue(binding.multicolorSeekbarSpeed) == progress) .5f else 1f)
            binding.btnPlusBorderAnimationSpeedMultiColor.setAlpha(if (maxValue(binding.multicolorSeekbarSpeed) == progress) .5f else 1f)
            activity.updateResetButton(binding)

        }

        fun onProgressChanged(sb: SeekBar?, progress: Int, fromUser: Boolean) {
            binding.activityBorderAnimationPreview.setSpeed(progress.toFloat())
            MyAccesibilityService.primaryBorderAnimation()?.setSpeed(progress.toFloat())

            MyAccesibilityService.secondaryBorderAnimation()?.setSpeed(progress.toFloat())

            activity.speed = progress
        }

        fun onStartTrackingTouch(sb: SeekBar?) {}


        fun onStopTrackingTouch(sb: SeekBar?) {

            if (sb != null) {
                AppSettings.setBorderSpeed(activity.applicationContext, sb.progress)
                binding.btnMinusBorderAnimationSpeedSingleColor.setAlpha(if (sb.min == sb.progress) .5f else 1f)
                binding.btnMinusBorderAnimationSpeedMultiColor.setAlpha(if (sb.min == sb.progress) .5f else 1f)

                binding.btnPlusBorderAnimationSpeedSingleColor.setAlpha(if (sb.max == sb.progress) .5f else 1f)
                binding.btnPlusBorderAnimationSpeedMultiColor.setAlpha(if (sb.max == sb.progress) .5f else 1f)
            }
            activity.updateResetButton(binding)

        }
    }


    /**
     * Helpers that take the activity and binding as parameters. They mutate the activity's public
     * fields and call its methods.
     */
    companion object {


        /**
         * Opens a picker for a new gradient color. ColorAddCallback appends the result.
         */
        fun onAddColorClick(
            activity: BorderAnimationActivity,
            binding: ActivityNotchBorderAnimationBinding, view: View
        ) {
            // A second tap while a picker is open is ignored.
            if (activity.pickerOpen) return
            try {
            // The cap matches the add button being hidden at 5 entries. This toast covers the case
            // where the button is still visible.
            if (activity.gradientColors.size >= 5) {
                Toast.makeText(activity, "Max Limit Of adding Color Reached !", Toast.LENGTH_SHORT).show()
                return
            }

            // The picker offers an alpha slider and presets, and starts at a fixed color.
            val picker: ColorPickerDialog = ColorPickerDialog.newBuilder()
                .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                .setShowAlphaSlider(true)
                .setAllowPresets(true)
                .setDialogTitle(R.string.choose_bg_color)

                .setColor("#FFFF0000".toColorInt())
                .create()
            picker.setColorPickerDialogListener(ColorAddCallback(activity, binding))
            picker.show(activity.supportFragmentManager, "BorderAnimationColor")
            // Set only after show returns. If building or showing the dialog throws, the flag
            // stays false and the user can try again.
            activity.pickerOpen = true
            } catch (e: java.lang.Exception) {}
        }

        /**
         * Opens a picker preset to the color at index. ColorEditCallback writes the result back to
         * the same index.
         */
        fun pickColorAt(
            activity: BorderAnimationActivity,
            binding: ActivityNotchBorderAnimationBinding,
            index: Int
        ) {
            if (activity.pickerOpen) return
            try {

            val picker: ColorPickerDialog = ColorPickerDialog.newBuilder()
                .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                .setShowAlphaSlider(true)
                .setAllowPresets(true)
                .setDialogTitle(R.string.choose_bg_color)

                .setColor(activity.gradientColors.get(index).toColorInt())
                .create()
            // The index is captured in the callback when the dialog opens, so it must still point
            // at the same entry when a color is chosen.
            picker.setColorPickerDialogListener(ColorEditCallback(activity, index, binding))
            picker.show(activity.supportFragmentManager, "BorderAnimationColor")
            activity.pickerOpen = true
            } catch (e: java.lang.Exception) {}
        }

        /**
         * Converts the whole-number value to the slider's float.
         */
        fun setValueRaw(slider: LiquidSliderView, value: Int) {
            slider.setValue(value.toFloat())
        }

        /**
         * Truncates the range start to an Int, so the range 1f..5f gives 1.
         */
        fun minValue(sliderView: LiquidSliderView): Int {
            return sliderView.getValueRange().start.toInt()
        }

        /**
         * Truncates the range end to an Int, so the range 0f..100f gives 100.
         */
        fun maxValue(sliderView: LiquidSliderView): Int {
            return sliderView.getValueRange().end.toInt()
        }

        fun roundedValue(sliderView: LiquidSliderView): Int {
            return sliderView.getValue().roundToInt()
        }


        /**
         * Stops the preview animation and hides the replay button for a second
         * before the animation is restarted.
         */
        fun onResetClick(
            binding: ActivityNotchBorderAnimationBinding,
            it: View
        ) {
            // Stops the preview and asks OverlayManager to refresh before the one-second pause.
            binding.activityBorderAnimationPreview.stopAnimation()
            OverlayManager.refresh()
            binding.playBorderAnimation.setVisibility(View.GONE)
            // Runs on the main looper, so the restart touches views on the UI thread. Nothing
            // cancels it, so it still fires if the screen closes within the second.
            Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                override fun run() {
                    restoreAnimation(binding)
                }
            }, 1000)
        }

        /**
         * Restarts the preview and shows the replay button again after the delay.
         */
        private fun restoreAnimation(binding: ActivityNotchBorderAnimationBinding) {
            binding.activityBorderAnimationPreview.startAnimation()
            binding.playBorderAnimation.setVisibility(View.VISIBLE)
        }

        /**
         * Re-reads the border dimensions and the stored border width and syncs the width sliders.
         */
        fun applyStoredDimensions(activity: BorderAnimationActivity) {
            // The same resource lookups as onCreate.
            activity.dimensions.set(0, activity.getResources().getDimensionPixelSize(dimen._1sdp))
            activity.dimensions.set(1, activity.getResources().getDimensionPixelSize(dimen._9sdp))
            activity.borderWidthPercent =
                AppSettings.getBorderWidth(activity.getApplicationContext())
            // Guards against a binding that was never inflated because onCreate returned at the
            // gate.
            if (activity.binding != null) {
                if (activity.binding!!.multicolorSeekbarBorder != null)
                    setValueRaw(activity.binding!!.multicolorSeekbarBorder, activity.borderWidthPercent)
                if (activity.binding!!.linerBorderThickNess != null)
                    setValueRaw(activity.binding!!.linerBorderThickNess, activity.borderWidthPercent)
            }
        }

        /**
         * Lowers the stored speed by one step, clamped to the slider minimum, then writes the
         * result to both speed sliders and to settings.
         */
        fun decreaseSpeed(
            activity: BorderAnimationActivity,
            binding: ActivityNotchBorderAnimationBinding,
            view: View
        ) {
            try{
            // Clamp to the slider's range.
            val min = minValue(binding.multicolorSeekbarSpeed)

            // Worked example: stored 3 with minimum 1 gives 2. Stored 1 stays 1 because max picks
            // the minimum.
            val speed = max(AppSettings.getBorderSpeed(activity.getApplicationContext()) - 1, min)
            setValueRaw(binding.multicolorSeekbarSpeed, speed)

            setValueRaw(binding.linearBorderSpeed, speed)
            // The new value is saved at once, so repeated taps step from the saved value rather
            // than from the slider.
            AppSettings.setBorderSpeed(activity.getApplicationContext(), speed)

            // Dim buttons at the range boundaries.
            binding.btnMinusBorderAnimationSpeedSingleColor.setAlpha(if (minValue(binding.multicolorSeekbarSpeed) == speed) .5f else 1f)
            // The new speed is compared with the slider's range ends, which gives the same dimming
            // rule as the speed listener.
            binding.btnMinusBorderAnimationSpeedMultiColor.setAlpha(if (minValue(binding.multicolorSeekbarSpeed) == speed) .5f else 1f)

            binding.btnPlusBorderAnimationSpeedSingleColor.setAlpha(if (maxValue(binding.multicolorSeekbarSpeed) == speed) .5f else 1f)
            binding.btnPlusBorderAnimationSpeedMultiColor.setAlpha(if (maxValue(binding.multicolorSeekbarSpeed) == speed) .5f else 1f)
            activity.updateResetButton(binding)
            }catch (e: Exception){}
        }

        /**
         * Raises the stored speed by one step, clamped to the slider maximum, and writes it to
         * both sliders and to settings.
         */
        fun increaseSpeed(
            activity: BorderAnimationActivity,
            binding: ActivityNotchBorderAnimationBinding,
            view: View
        ) {
            try{
            val max = maxValue(binding.multicolorSeekbarSpeed)

            // Worked example: stored 4 with maximum 5 gives 5, and a further tap keeps 5 and
            // leaves the plus buttons dimmed.
            val speed = min(AppSettings.getBorderSpeed(activity.getApplicationContext()) + 1, max)
            setValueRaw(binding.multicolorSeekbarSpeed, speed)

            setValueRaw(binding.linearBorderSpeed, speed)
            AppSettings.setBorderSpeed(activity.getApplicationContext(), speed)

            // Dim buttons at the range boundaries.
            binding.btnMinusBorderAnimationSpeedSingleColor.setAlpha(if (minValue(binding.multicolorSeekbarSpeed).toInt() == speed) .5f else 1f)
            binding.btnMinusBorderAnimationSpeedMultiColor.setAlpha(if (minValue(binding.multicolorSeekbarSpeed).toInt() == speed) .5f else 1f)

            binding.btnPlusBorderAnimationSpeedSingleColor.setAlpha(if (maxValue(binding.multicolorSeekbarSpeed).toInt() == speed) .5f else 1f)
            binding.btnPlusBorderAnimationSpeedMultiColor.setAlpha(if (maxValue(binding.multicolorSeekbarSpeed).toInt() == speed) .5f else 1f)
            activity.updateResetButton(binding)
            }catch (e: Exception){}
        }

        /**
         * Lowers the stored width percent by one, clamped to the slider minimum, and writes it to
         * both width sliders and to settings.
         */
        fun decreaseWidth(
            activity: BorderAnimationActivity,
            binding: ActivityNotchBorderAnimationBinding,
            view: View
        ) {
            try{
            // For width, 0..100 is a percentage mapped onto dimension range in preview.
            val min = minValue(binding.multicolorSeekbarBorder)

            // Worked example: stored 10 becomes 9. Stored 0 stays 0.
            val width = max(AppSettings.getBorderWidth(activity.getApplicationContext()) - 1, min)
            setValueRaw(binding.multicolorSeekbarBorder, width)

            setValueRaw(binding.linerBorderThickNess, width)
            AppSettings.setBorderWidth(activity.getApplicationContext(), width)

            // Dim buttons if they hit the range limits (0 or 100).
            binding.btnMinusBorderAnimationWidthSingleColor.setAlpha(if (width == 0) .5f else 1f)
            // Width dimming uses the fixed ends 0 and 100, which match the range that
            // setSliderRange gives the width sliders.
            binding.btnMinusBorderAnimationWidthMultiColor.setAlpha(if (width == 0) .5f else 1f)

            binding.btnPlusBorderAnimationWidthSingleColor.setAlpha(if (100 == width) .5f else 1f)
            binding.btnPlusBorderAnimationWidthMultiColor.setAlpha(if (100 == width) .5f else 1f)
            activity.updateResetButton(binding)
            }catch (e: Exception){}
        }

        /**
         * Raises the stored width percent by one, clamped to the slider maximum, mirroring
         * decreaseWidth.
         */
        fun increaseWidth(
            activity: BorderAnimationActivity,
            binding: ActivityNotchBorderAnimationBinding,
            view: View
        ) {
            try {
                // For width: 0..100 is a percentage mapped onto dimension range in preview.
                val max = maxValue(binding.multicolorSeekbarBorder)

                // Worked example: stored 99 becomes 100 and dims both plus buttons. Stored 100
                // stays 100.
                val width = min(AppSettings.getBorderWidth(activity.getApplicationContext()) + 1, max)
                setValueRaw(binding.multicolorSeekbarBorder, width)

                setValueRaw(binding.linerBorderThickNess, width)
                AppSettings.setBorderWidth(activity.getApplicationContext(), width)

                // Dim buttons if they hit the range limits (0 or 100).
                binding.btnMinusBorderAnimationWidthSingleColor.setAlpha(if (width == 0) .5f else 1f)
                binding.btnMinusBorderAnimationWidthMultiColor.setAlpha(if (width == 0) .5f else 1f)

                binding.btnPlusBorderAnimationWidthSingleColor.setAlpha(if (100 == width) .5f else 1f)
                binding.btnPlusBorderAnimationWidthMultiColor.setAlpha(if (100 == width) .5f else 1f)
                activity.updateResetButton(binding)
            } catch (e: Exception) {
            }
        }



        /**
         * Back-button handler that routes through the activity's normal back handling.
         */
        fun onBackClick(
            activity: BorderAnimationActivity,
            view: View
        ) {
            activity.onBackPressed()
        }

        /**
         * Selects the gradient style. updateStyle does nothing if it is already active.
         */
        fun onStyleOneClick(
            activity: BorderAnimationActivity,
            binding: ActivityNotchBorderAnimationBinding,
            view: View
        ) {
            activity.updateStyle(1, binding)
        }

        /**
         * Selects the solid style. updateStyle does nothing if it is already active.
         */
        fun onStyleTwoClick(
            activity: BorderAnimationActivity,
            binding: ActivityNotchBorderAnimationBinding,
            view: View
        ) {
            activity.updateStyle(2, binding)
        }

        /**
         * Handles the enable switch. Enabling is allowed only for premium users, and any exception
         * is swallowed.
         */
        fun onRewardToggled(
            activity: BorderAnimationActivity,
            checked: Boolean

        ) {
            try {


            // For a non-premium user, the stored flag is kept false and the VIP dialog is shown
            // instead. The switch's own checked state is not changed here.
            if (checked == true && !AppSettings.isPremium(activity)) {
                AppSettings.setBorderAnimationEnabled(activity, false)
                PaymentDialog.showVipDialog(activity, 0, null)
            } else {
                // Premium users, and any user turning the switch off, get the requested state
                // stored. Only enabling refreshes the overlay.
                AppSettings.setBorderAnimationEnabled(activity, checked)
                if (checked) {
                    OverlayManager.refresh()

                }
            }
            } catch (e: java.lang.Exception) {}
        }

        /**
         * Opens a picker preset to the editable solid color at index 1. SolidColorCallback writes
         * the result back.
         */
        fun onSolidColorClick(
            activity: BorderAnimationActivity,
            binding: ActivityNotchBorderAnimationBinding,
            view: View
        ) {
            if (activity.pickerOpen) return
            try {
            // Built the same way as the other pickers, so the same pickerOpen rule applies.
            val picker: ColorPickerDialog = ColorPickerDialog.newBuilder()
                .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                .setShowAlphaSlider(true)
                .setAllowPresets(true)
                .setDialogTitle(R.string.choose_bg_color)

                .setColor(
                    activity.solidColors.get(1).toColorInt()
                )
                .create()
            picker.setColorPickerDialogListener(SolidColorCallback(activity, binding))
            picker.show(
                activity.supportFragmentManager,
                "BorderAnimationColor"
            )
            activity.pickerOpen = true
            }catch (e: Exception){}


        }

        /**
         * Restores default colors, speed 4 and width 10 percent. Settings are written first, then
         * the overlays, the activity's fields, the sliders, the swatches, the solid card and the
         * preview are brought in line.
         */
        fun onResetToDefaults(
            binding: ActivityNotchBorderAnimationBinding,
            activity: BorderAnimationActivity,
            view: View
        ) {
            // Hidden because the default gradient list has five entries, which is the cap.
            binding.addNewColor.setVisibility(View.GONE)
            AppSettings.setBorderSolidColors(
                activity.getApplicationContext(),
                "#00000000;#FFFFFF00"
            )
            AppSettings.setBorderGradientColors(
                activity.getApplicationContext(),
                "#4285F4;#EA4335;#FBBC04;#34A853;#4285F4"
            )
            // Speed 4 and width 10 are the values updateResetButton treats as defaults.
            AppSettings.setBorderSpeed(activity.getApplicationContext(), 4)
            AppSettings.setBorderWidth(
                activity.getApplicationContext(),
                10 /* 10% */
            )
            // The overlay colors are read back from the settings just written, choosing the
            // gradient or solid list by the stored style.
            MyAccesibilityService.primaryBorderAnimation()?.setGradientColors(
                (if ((AppSettings.getBorderStyle(
                        activity.getApplicationContext()
                    ) == 1
                )
                )
                    GradientBorderAnimation.parseColors(
                        AppSettings.getBorderGradientColors(activity.getApplicationContext())
                    )
                else
                    GradientBorderAnimation.parseColors(
                        AppSettings.getBorderSolidColors(activity.getApplicationContext())
                    )).map { color ->
                    color.toColorInt()
                }.toIntArray()
            )


            MyAccesibilityService.secondaryBorderAnimation()?.setGradientColors(
                (if ((AppSettings.getBorderStyle(
                        activity.getApplicationContext()
                    ) == 1
                )
                )
                    GradientBorderAnimation.parseColors(
                        AppSettings.getBorderGradientColors(activity.getApplicationContext())
                    )
                else
                    GradientBorderAnimation.parseColors(
                        AppSettings.getBorderSolidColors(activity.getApplicationContext())
                    )).map { color ->
                    color.toColorInt()
                }.toIntArray()
            )
            // Same pixel formula as the sliders: 10 / 100 * 27 + 3 = 5.7 px with dimensions of 3
            // and 27 px, times 0.65 on a compact profile, giving about 3.7 px. The secondary line
            // spells the condition the other way round but yields the same factor.
            MyAccesibilityService.primaryBorderAnimation()?.setBorderWidth(((AppSettings.getBorderWidth(activity.getApplicationContext()) / 100f) * (activity.getResources()
                .getDimensionPixelSize(dimen._9sdp)) + (activity.getResources()
                .getDimensionPixelSize(dimen._1sdp))) * (if (DeviceProfile.isCompact()) 0.65f else 1f))
            MyAccesibilityService.secondaryBorderAnimation()?.setBorderWidth(((AppSettings.getBorderWidth(activity.getApplicationContext()) / 100f) * (activity.getResources()
                .getDimensionPixelSize(dimen._9sdp)) + (activity.getResources()
                .getDimensionPixelSize(dimen._1sdp))) * (if (!DeviceProfile.isCompact()) 1f else 0.65f))

            MyAccesibilityService.primaryBorderAnimation()?.setSpeed(
                (AppSettings.getBorderSpeed(
                    activity.getApplicationContext()
                )).toFloat()
            )
            MyAccesibilityService.secondaryBorderAnimation()?.setSpeed(
                (AppSettings.getBorderSpeed(
                    activity.getApplicationContext()
                )).toFloat()
            )
            // The fields must match the stored defaults, because updateStyle and the sliders read
            // them.
            activity.speed = 4
            activity.borderWidthPercent = 10
            activity.solidColors.clear()
            activity.solidColors.addAll(GradientBorderAnimation.parseColors("#00000000;#FFFFFF00"))

            activity.gradientColors.clear()
            activity.gradientColors.addAll(GradientBorderAnimation.parseColors("#4285F4;#EA4335;#FBBC04;#34A853;#4285F4"))

            // Both panels' sliders are moved so either panel shows the defaults.
            setValueRaw(binding.multicolorSeekbarSpeed, activity.speed)

            setValueRaw(binding.linearBorderSpeed, activity.speed)
            setValueRaw(
                binding.multicolorSeekbarBorder,
                activity.borderWidthPercent
            )
            setValueRaw(
                binding.linerBorderThickNess,
                activity.borderWidthPercent
            )
            // Every +/- button goes to full alpha, because 4 lies strictly inside 1..5 and 10 lies
            // strictly inside 0..100.
            binding.btnMinusBorderAnimationSpeedSingleColor.setAlpha(1f)
            binding.btnMinusBorderAnimationSpeedMultiColor.setAlpha(1f)
            binding.btnPlusBorderAnimationSpeedSingleColor.setAlpha(1f)
            binding.btnPlusBorderAnimationSpeedMultiColor.setAlpha(1f)
            binding.btnMinusBorderAnimationWidthSingleColor.setAlpha(1f)
            binding.btnMinusBorderAnimationWidthMultiColor.setAlpha(1f)
            binding.btnPlusBorderAnimationWidthSingleColor.setAlpha(1f)
            binding.btnPlusBorderAnimationWidthMultiColor.setAlpha(1f)
            // Replaces the swatches with the default list. A jump of more than one entry makes
            // submitColors rebind every row.
            activity.adapter?.submitColors(activity.gradientColors)
            binding.linearColor.setCardBackgroundColor(
                Color.parseColor(
                    activity.solidColors.get(1)
                )
            )
            // The preview takes the list that matches the stored style.
            binding.activityBorderAnimationPreview.setGradientColors(
                (if ((AppSettings.getBorderStyle(
                        activity.applicationContext
                    ) == 1
                )
                ) activity.gradientColors.map { color ->
                    Color.parseColor(
                        color
                    )
                } else
                    activity.solidColors.map { color ->
                        Color.parseColor(
                            color
                        )
                    }
                        ).toIntArray()
            )
            // All four stored values now equal the defaults, so the reset button ends up dimmed.
            activity.updateResetButton(binding)
        }

        /**
         * Removal is by value. With duplicate colors, the tapped row's entry is removed when its
         * position is known, else the first equal entry, and a color that is not in the list
         * changes nothing.
         */
        fun onColorRemoved(
            activity: BorderAnimationActivity,
            binding: ActivityNotchBorderAnimationBinding,
            color: String,
        ) {
            // Runs after a swatch's remove button is tapped, with that swatch's color string.
            if (activity.gradientColors.contains(color)) {
                // Reads the tapped row's position and clears it at once, so a position is used for
                // one removal only.
                val at = activity.removedIndex
                activity.removedIndex = RecyclerView.NO_POSITION
                // The default list repeats its first color as its last. Tapping the last of five
                // rows removes index 4, while removal by value alone would drop index 0 instead.
                if (at in activity.gradientColors.indices && activity.gradientColors[at] == color) {
                    activity.gradientColors.removeAt(at)
                } else {
                    activity.gradientColors.remove(color)
                }
                // At the minimum of two colors, every row is rebound so its remove button gets
                // hidden.
                if (activity.gradientColors.size == 2) {
                    activity.adapter?.notifyItemRangeChanged(0, activity.adapter?.itemCount ?: activity.gradientColors.size)
                }
                // The adapter's separate copy is brought in line with the shortened list.
                activity.adapter?.submitColors(activity.gradientColors)
                binding.activityBorderAnimationPreview.setGradientColors(
                    activity.gradientColors.map { color ->
                        Color.parseColor(
                            color
                        )
                    }.toIntArray()
                )
                MyAccesibilityService.primaryBorderAnimation()?.setGradientColors(
                    activity.gradientColors.map { color ->
                        Color.parseColor(
                            color
                        )
                    }.toIntArray())
                MyAccesibilityService.secondaryBorderAnimation()?.setGradientColors(
                    activity.gradientColors.map { color ->
                        Color.parseColor(
                            color
                        )
                    }.toIntArray())
                // A removal always leaves room below the five-color cap, so the add button comes
                // back.
                binding.addNewColor.setVisibility(View.VISIBLE)

                // Saved in the same semicolon-separated form that onCreate parses on the next
                // start.
                AppSettings.setBorderGradientColors(
                    activity.getApplicationContext(),
                    activity.gradientColors.joinToString(";")
                )
                activity.updateResetButton(binding)
            }
        }



        /**
         * Pads the view by the system bar insets and returns the insets unchanged, so they still
         * reach child views.
         */
        private fun applyInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            val bars = insets.getInsets(
                WindowInsetsCompat.Type.systemBars()
            )
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
            return insets
        }

        /**
         * Only four values do anything: 1 or 5 give the speed range 1..5, and 0 or 100 give the
         * width range 0..100. Any other value leaves the slider's range as it was.
         */
        fun setSliderRange(slider: LiquidSliderView, value: Int) {
            if (value == 1) slider.setValueRange(ValueRange(1f, 5f))
            else if (value == 5) slider.setValueRange(ValueRange(1f, 5f))
            else if (value == 0) slider.setValueRange(ValueRange(0f, 100f))
            else if (value == 100) slider.setValueRange(ValueRange(0f, 100f))
        }


    }

    // Callback for color picker results
    class ColorAddCallback(
        private val activity: BorderAnimationActivity,
        private val binding: ActivityNotchBorderAnimationBinding
    ) : ColorPickerDialogListener {
        /**
         * Appends the chosen color, then updates the swatches, preview, overlays and settings, and
         * hides the add button once the list reaches five.
         */
        override fun onColorSelected(dialogId: Int, color: Int) {
            try {
            // The color is written as an eight-digit #AARRGGBB string. Opaque red, which is
            // negative as an Int, gives "#FFFF0000", and zero padding turns 0x0000FF00 into
            // "#0000FF00".
            val hex = java.lang.String.format("#%08X", color)
            activity.gradientColors.add(hex)
            activity.adapter?.submitColors(activity.gradientColors)
            try{
            // Scrolls to the appended swatch, which is the last position. A failure here does not
            // stop the steps that follow.
            binding.recyclerViewBorderAnimationColors.smoothScrollToPosition(activity.gradientColors.size-1)
        }catch (e: java.lang.Exception){}
            binding.activityBorderAnimationPreview.setGradientColors(activity.gradientColors.map { color ->
                Color.parseColor(
                    color
                )
            }.toIntArray())
            MyAccesibilityService.primaryBorderAnimation()?.setGradientColors(
                activity.gradientColors.map { color -> Color.parseColor(color) }.toIntArray())
            MyAccesibilityService.secondaryBorderAnimation()?.setGradientColors(
                activity.gradientColors.map { color -> Color.parseColor(color) }.toIntArray())
            AppSettings.setBorderGradientColors(
                activity.getApplicationContext(),
                activity.gradientColors.joinToString(";")
            )
            // The same cap of five that onAddColorClick checks.
            if(activity.gradientColors.size==5){
                binding.addNewColor.setVisibility(View.GONE)
            }
            activity.updateResetButton(binding)
            }catch (e: java.lang.Exception){}
        }

        /**
         * Clears the flag so the next picker can open, whether or not a color was chosen.
         */
        override fun onDialogDismissed(dialogId: Int) {
            activity.pickerOpen = false
        }
    }

    /**
     * Replaces the gradient color at a fixed index with the chosen one and applies it the same way
     * as an added color.
     */
    class ColorEditCallback(
        private val activity: BorderAnimationActivity,
        private val index: Int,
        private val binding: ActivityNotchBorderAnimationBinding
    ) : ColorPickerDialogListener {
        override fun onColorSelected(dialogId: Int, color: Int) {
            try {
            val hex = java.lang.String.format("#%08X", color)
            // Replaces in place, so the list length does not change. set throws for an index that
            // is no longer valid, and the outer catch swallows it.
            activity.gradientColors.set(index, hex)
            activity.adapter?.submitColors(activity.gradientColors)
            try{
                // Scrolls to the last swatch, whatever index was edited.
                binding.recyclerViewBorderAnimationColors.smoothScrollToPosition(activity.gradientColors.size-1)
            }catch (e: java.lang.Exception){}
            binding.activityBorderAnimationPreview.setGradientColors(
                activity.gradientColors.map { color ->
                    Color.parseColor(
                        color
                    )
                }.toIntArray()
            )
            MyAccesibilityService.primaryBorderAnimation()?.setGradientColors(
                activity.gradientColors.map { color -> Color.parseColor(color) }.toIntArray())
            MyAccesibilityService.secondaryBorderAnimation()?.setGradientColors(
                activity.gradientColors.map { color -> Color.parseColor(color) }.toIntArray())
            AppSettings.setBorderGradientColors(
                activity.getApplicationContext(),
                activity.gradientColors.joinToString(";")
            )
            if(activity.gradientColors.size==5){
                binding.addNewColor.setVisibility(View.GONE)
            }
            activity.updateResetButton(binding)
            }catch (e: java.lang.Exception){}
        }
        /**
         * Clears the flag so the next picker can open.
         */
        override fun onDialogDismissed(dialogId: Int) {
            activity.pickerOpen = false
        }
    }
    /**
     * Writes the chosen color to index 1 of the solid list, updates the card, preview and
     * overlays, and saves the list.
     */
    class SolidColorCallback(
        private val activity: BorderAnimationActivity,
        private val binding: ActivityNotchBorderAnimationBinding
    ) : ColorPickerDialogListener {
        override fun onColorSelected(dialogId: Int, color: Int) {
            try {
            val hex = java.lang.String.format("#%08X", color)
            // Index 0 is left untouched, so the solid style always draws from the stored first
            // entry to the chosen color.
            activity.solidColors.set(1, hex)
            binding.linearColor.setCardBackgroundColor(Color.parseColor(activity.solidColors.get(1)))
            // The preview and overlays switch to the solid colors here even while the gradient
            // style is selected.
            binding.activityBorderAnimationPreview.setGradientColors(
                activity.solidColors.map { color ->
                    Color.parseColor(
                        color
                    )
                }.toIntArray()
            )
            MyAccesibilityService.primaryBorderAnimation()?.setGradientColors(
                activity.solidColors.map { color -> Color.parseColor(color) }.toIntArray())
            MyAccesibilityService.secondaryBorderAnimation()?.setGradientColors(
                activity.solidColors.map { color -> Color.parseColor(color) }.toIntArray())
            AppSettings.setBorderSolidColors(
                activity.getApplicationContext(),
                activity.solidColors.joinToString(";")
            )
            activity.updateResetButton(binding)
            }catch (e: java.lang.Exception){}
        }
        /**
         * Clears the flag so the next picker can open.
         */
        override fun onDialogDismissed(dialogId: Int) {
            activity.pickerOpen = false
        }
    }

    /**
     * An inner class, so its rows can write the activity's removedIndex before calling onRemove.
     * It owns a separate colors list that only submitColors replaces.
     */
    inner class ColorAdapter(

        val colors: MutableList<String>,
        private val context: Context,
        val onChangeColor: (index: Int) -> Unit,
        val onRemove: (color: String) -> Unit
    ) : RecyclerView.Adapter<ColorAdapter.ColorViewHolder>() {



        /**
         * Looks up the swatch card and remove button once per inflated row.
         */
        inner class ColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val colorCard: CardView = itemView.findViewById(R.id.rootColor)
            val removeButton: ImageView = itemView.findViewById(R.id.removeColor)

            /**
             * Binds the color at index and attaches click handlers that call back into the
             * activity.
             */
            fun bind(index: Int) {
                // Skips binding while the holder has no adapter position.
                if (bindingAdapterPosition == RecyclerView.NO_POSITION) return
                colorCard.setCardBackgroundColor(Color.parseColor(colors[index]))
                // Keeps at least two colors by hiding every remove button at two items or fewer.
                removeButton.visibility = if (itemCount <= 2) View.GONE else View.VISIBLE
                // Reads the position when tapped, not at bind time, so it matches the row after
                // earlier removals.
                removeButton.setOnClickListener {
                    val pos = bindingAdapterPosition
                    if (pos != RecyclerView.NO_POSITION) {
                        if (itemCount > 2) {
                            val c = colors[pos]
                            // Recorded before onRemove so onColorRemoved can remove this exact
                            // entry when the list holds duplicates.
                            removedIndex = pos
                            onRemove(c)
                            // itemCount already reflects the shorter list here. Removing position
                            // 1 of 4 leaves 3, so positions 1 and 2 are rebound and their captured
                            // index fits again.
                            notifyItemRangeChanged(pos, itemCount - pos)
                        }
                    }
                }
                // Passes the index captured at bind time, which is why rows after a removal must
                // be rebound.
                colorCard.setOnClickListener {
                    if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                        onChangeColor(
                            index
                        )
                    }
                }
            }
        }

        /**
         * Inflated against the parent for its layout params but not attached, since RecyclerView
         * attaches rows itself.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.item_border_animation_color, parent, false)
            return ColorViewHolder(view)
        }

        override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
            holder.bind(position)
        }

        /**
         * Tracks the adapter's own list, not gradientColors.
         */
        override fun getItemCount(): Int = colors.size



        /**
 * Replaces the adapter's colors with [newList] and dispatches the computed diff.
 */
fun submitColors(newList: MutableList<String>) {
            val oldSize = colors.size
            // Compute diff and merge changes.
            val diff = DiffUtil.calculateDiff(
                object : DiffUtil.Callback() {
                    // Reads colors, which is still the old list, because calculateDiff finishes
                    // before colors is cleared below.
                    override fun getOldListSize(): Int {
                        return colors.size
                    }

                    override fun getNewListSize(): Int {
                        return newList.size
                    }

                    // Identity and content are both plain string equality, so an edited color
                    // shows up as a removal plus an insertion.
                    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                        return colors.get(oldItemPosition) == newList.get(newItemPosition)
                    }

                    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                        return colors.get(oldItemPosition) == newList.get(newItemPosition)
                    }
                })
            // Update the adapter list first, then dispatch diff updates.
            colors.clear()
            // newList must not be this adapter's own colors list, since the clear above would
            // already have emptied it.
            colors.addAll(newList)
            // Dispatched after the list is replaced, so rebinds triggered by the diff read the new
            // entries.
            diff.dispatchUpdatesTo(this)
            // Also re-bind visible items when the count enables/disables remove controls,
            // or when the size changed by more than one.
            val countChanged = when {
                // Sizes 2 and 3 are where remove buttons switch visibility: going from 3 to 2
                // hides them, and from 2 to 3 shows them again.
                newList.size == 2 || newList.size == 3 -> true
                Math.abs(newList.size - oldSize) > 1 -> true
                else -> false
            }
            if (countChanged) {
                // Rebinds every row so visibility and captured indices match the new list.
                notifyItemRangeChanged(0, itemCount)
            }
        }
    }
}
