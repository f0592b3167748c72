package com.zentenix.notchscreenview.activity

import adapters.AppListAdapter
import adapters.SelectedAppsAdapter
import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import com.zentenix.notchscreenview.Models.AppItem
import com.zentenix.notchscreenview.Models.AppsDataModel
import com.zentenix.notchscreenview.Models.LanguageModel
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.helpers.ResumeFlags
import com.zentenix.notchscreenview.utils.AppSettings
import com.google.android.material.bottomsheet.BottomSheetDialog
import databinding.ActivityQuickSettingsBinding
import databinding.SearchSheetBinding
import formatting.TemperatureFormatter
import icons.WeatherIcons
import kotlinx.coroutines.CoroutineScope
import n2.l2_2
import viewmodels.QuickSettingsViewModel
import widgets.retry.RetryButton

class QuickSettingsActivity : BaseActivity() {
    private var appAdapter: AppListAdapter? = null
    private var selectedAppsAdapter: SelectedAppsAdapter? = null
    private var bottomSheetDialog: BottomSheetDialog? = null
    private var binding2: ActivityQuickSettingsBinding? = null
    private var searchBinding: SearchSheetBinding? = null
    private var preferences: SharedPreferences? = null
    private var handler: Handler? = null
    private var pendingRunnable: Runnable? = null
    private var cornerRadius = 0
    private var contactsLoaded = false
    private var accentColor = 0

    private val installedApps = mutableListOf<AppsDataModel>()
    private val appItemList = mutableListOf<AppItem>()
    private val allContacts: MutableList<Any> = mutableListOf<Any>()
    private var pendingItems = mutableListOf<Any>()

    // Index 0 holds the time of the last release, index 1 is 1 while the control is held.
    private val digitalClockTimestamps: Array<Long>
    /**
     * Same two-slot layout as digitalClockTimestamps. Index 0 is restamped on every release, even
     * when no hold came before it.
     */
    private val durations: Array<Long>
    /**
     * Same two-slot layout as digitalClockTimestamps. The release time is kept across repeated
     * releases.
     */
    private val analogClockTimestamps: Array<Long>
    private val highValues: Array<Long>

    private val scope: CoroutineScope

    private val frameLazy: Lazy<*>
    private val analogWeatherLazy: Lazy<*>
    private val contentLazy: Lazy<*>

    private val maxContacts: Int
    private val animationDelay: Long

    companion object {
        /**
         * Holds SystemClock.elapsedRealtime() from the last time write-settings access was seen
         * granted, and stays 0 until then. It is a monotonic value, so wall-clock changes do not
         * shift it.
         */
        var lastSettingsGrantTime = 0L

        private val highlightStandbyKey: String

        private val highlightBottomLayoutName: String

        private val logTag: String

        private val PREFS_NAME: String

        private val favoriteContactBottomSheetKey: String

        fun onBackButtonClick(
            activity: QuickSettingsActivity,
            view: View
        ) {
            activity.onBackPressed()
        }

        fun findNestedScrollView(activity: QuickSettingsActivity): NestedScrollView? {
            return activity.findViewById<NestedScrollView>(R.id.nestedScrollView)
        }

        fun onAnalogStepCountClick(activity: QuickSettingsActivity, view: View) {
            MyAppIsland.logEvent(activity, "QuickControlsScreen", "AnalogStepCountTurnOn")
            activity.scrollAndHighlight(activity.getContactsLayout(), activity.getContentLayout())
        }

        fun findAppByName(activity: QuickSettingsActivity, appName: String): AppsDataModel? =
            activity.getAppsDataModel(appName)

        fun onShowPermissionDenied(activity: QuickSettingsActivity) {
            activity.showPermissionDeniedDialog()
        }

        fun onSettingsRowClick(
            activity: QuickSettingsActivity,
            view: View
        ) {
            activity.showQuickSettingsSheet()
        }

        /**
         * Pads the view by the values read from insets, then returns the same insets object it was
         * given.
         */
        fun applyInsetsPadding(view: View, insets: l2_2): l2_2 {
            val s = insets.g(l2_2.s_2.h())
            view.setPadding(s.a, s.b, s.c, s.d)
            return insets
        }

        fun openDigitalWeatherEdit(
            activity: QuickSettingsActivity,
            view: View
        ) {
            MyAppIsland.logEvent(activity, "QuickControlsScreen", "Edit_DigitalStandby3Weather")

            // Any exception while starting WeatherActivity becomes a short toast instead of a
            // crash.
            try {
                val intent = Intent(activity, WeatherActivity::class.java)
                intent.putExtra("highlight_layout_name", WeatherActivity.getHighlightLayoutName())
                activity.startActivity(intent)
            } catch (e: Exception) {
                Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show()
            }
        }

        fun getBinding(activity: QuickSettingsActivity): ActivityQuickSettingsBinding? = activity.binding2

        fun onShowSecondPermissionDialog(activity: QuickSettingsActivity) {
            activity.showPermissionDeniedDialog2()
        }

        fun onPrimaryButtonClick(activity: QuickSettingsActivity, view: View) {
            activity.showQuickSettingsSheet(1)
        }

        fun toggleCallSummary(
            activity: QuickSettingsActivity,
            view: View
        ) {
            // The stored setting is read once and then inverted. Every later use of !current
            // refers to the new state.
            val current = AppSettings.isCallSummaryEnabled(activity)
            AppSettings.setCallSummaryEnabled(activity, !current)
            MyAppIsland.logEvent(
                activity,
                "QuickControlsScreen",
                if (!current) "CallSummary_On" else "CallSummary_Off"
            )
            // The switch image and the summary card visibility both follow the new state. Off
            // hides the card with GONE, so it takes no layout space.
            activity.getAvatarImage().setImageResource(
                if (!current) R.drawable.switch_on_new else R.drawable.switch_off_new
            )
            activity.binding2?.callSummaryPreview?.summaryCard?.visibility =
                if (!current) View.VISIBLE else View.GONE
        }

        fun openAnalogWeatherEdit(
            activity: QuickSettingsActivity,
            view: View
        ) {
            MyAppIsland.logEvent(activity, "QuickControlsScreen", "Edit_AnalogStandby3Weather")
            // Any exception while starting WeatherActivity becomes a short toast instead of a
            // crash.
            try {
                val intent = Intent(activity, WeatherActivity::class.java)
                intent.putExtra(
                    "highlight_layout_name",
                    WeatherActivity.getHighlightLayoutName()
                )
                activity.startActivity(intent)
            } catch (e: Exception) {
                Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show()
            }
        }

        fun handleToggleResultCallback(activity: QuickSettingsActivity, enabled: Boolean) {
            handleToggleResult(activity, enabled)
        }

        fun getSelectedAppsAdapter(activity: QuickSettingsActivity): SelectedAppsAdapter? {
            return activity.selectedAppsAdapter
        }

        fun setSwitchState(activity: QuickSettingsActivity, isChecked: Boolean) {
            activity.updateSwitchIcon(isChecked)
        }

        fun onSecondaryButtonClick(
            activity: QuickSettingsActivity,
            view: View
        ) {
            activity.showQuickSettingsBottomSheet()
        }

        /**
         * Sets contactsLoaded on success, so bindWeatherData will not redo the placeholder swap.
         */
        fun updateSectionsVisibilityA(activity: QuickSettingsActivity) {
            val isSwitchEnabled = activity.getViewModel().isWeatherAvailable()
            if (isSwitchEnabled) {
                activity.binding2?.weatherPlaceholder?.visibility = View.GONE
                activity.binding2?.weatherContent?.visibility = View.VISIBLE
                activity.contactsLoaded = true
            } else {
                // On failure the placeholder is not hidden, so it stays visible alongside the
                // error view.
                activity.binding2?.weatherErrorView?.visibility = View.VISIBLE
            }
        }

        fun retryAnalogWeather(
            activity: QuickSettingsActivity,
            firstButton: RetryButton,
            secondButton: RetryButton,
            view: View
        ) {
            MyAppIsland.logEvent(activity, "QuickControlsScreen", "AnalogWeather3Error")
            // Both buttons are disabled before the refresh starts, so a second tap cannot begin an
            // overlapping refresh while one is in flight.
            firstButton.disable()
            secondButton.disable()

            activity.getViewModel().refreshWeather(activity.applicationContext) { granted ->
                analogWeatherResultCallback(
                    firstButton,
                    secondButton,
                    granted
                )
            }
        }

        fun enableBothTogglesCallback(
            firstButton: RetryButton,
            secondButton: RetryButton,
            granted: Boolean
        ) {
            enableBothRadios(firstButton, secondButton, granted)
        }

        fun getKeyFive(): String {
            return favoriteContactBottomSheetKey
        }

        fun onApplyThemeColors(activity: QuickSettingsActivity) {
            activity.applyThemeColors()
        }

        fun onToggleStandbyLayoutClick(activity: QuickSettingsActivity, view: View) {
            activity.toggleStandbyLayout()
        }

        fun updateSectionsVisibilityB(activity: QuickSettingsActivity) {
            val isSwitchEnabled = activity.getViewModel().isWeatherAvailable()
            if (isSwitchEnabled) {
                activity.binding2?.secondWeatherPlaceholder?.visibility = View.GONE
                activity.binding2?.secondWeatherContent?.visibility = View.VISIBLE
                activity.contactsLoaded = true
            } else {
                activity.binding2?.secondWeatherErrorView?.visibility = View.VISIBLE
            }
        }

        /**
         * The Boolean is ignored, and both buttons are always re-enabled.
         */
        fun enableAnalogRadios(
            firstButton: RetryButton,
            secondButton: RetryButton,
            b: Boolean
        ) {
            firstButton.setRetryEnabled(true)
            secondButton.setRetryEnabled(true)
        }

        fun getKeyThree(): String {
            return logTag
        }

        fun setImageStateForView(
            activity: QuickSettingsActivity,
            isEnabled: Boolean,
            imageView: ImageView
        ) {
            activity.setSwitchImage(isEnabled, imageView)
        }

        fun onLanguageClick(activity: QuickSettingsActivity, view: View) {
            activity.showLanguagePicker()
        }

        /**
         * Unlike the clock handlers, an unchecked event always stamps the release time, even
         * without a prior hold.
         */
        fun onDurationsStateChanged(activity: QuickSettingsActivity, isChecked: Boolean, value: Int) {
            if (isChecked) {
                activity.durations[1] = 1
            } else {
                activity.durations[1] = 0
                activity.durations[0] = System.currentTimeMillis()
            }
        }

        fun retryDigitalWeather(
            activity: QuickSettingsActivity,
            firstButton: RetryButton,
            secondButton: RetryButton,
            view: View
        ) {
            MyAppIsland.logEvent(activity, "QuickControlsScreen", "digitalWeather3Error")
            // Both buttons are disabled until the refresh callback runs enableBothRadios.
            firstButton.disable()
            secondButton.disable()

            // The buttons are re-enabled whatever the result, so a failed refresh can be retried.
            activity.getViewModel().refreshWeather(activity.applicationContext) { granted ->
                enableBothTogglesCallback(firstButton, secondButton, granted)
            }
        }

        fun getKeyOne(): String {
            return highlightStandbyKey
        }

        fun onToggleSettingClick(activity: QuickSettingsActivity, view: View) {
            activity.toggleSetting()
        }

        fun onHighValuesStateChanged(activity: QuickSettingsActivity, isChecked: Boolean, value: Int) {
            if (isChecked) {
                activity.highValues[1] = 1
            } else {
                activity.highValues[1] = 0
                activity.highValues[0] = System.currentTimeMillis()
            }
        }

        /**
         * The Boolean is ignored, and both buttons are always re-enabled.
         */
        fun enableBothRadios(
            firstButton: RetryButton,
            secondButton: RetryButton,
            b: Boolean
        ) {
            firstButton.setRetryEnabled(true)
            secondButton.setRetryEnabled(true)
        }

        fun getKeyTwo(): String {
            return highlightBottomLayoutName
        }

        /**
         * Checked marks the control as held. An unchecked event records the release time only if
         * it was held, then stores the Int argument in cornerRadius.
         */
        fun onDigitalClockStateChanged(activity: QuickSettingsActivity, isChecked: Boolean, timestamp: Int) {

            if (isChecked) {
                activity.digitalClockTimestamps[1] = 1
            } else {
                if (activity.digitalClockTimestamps[1] == 1L) {
                    activity.digitalClockTimestamps[0] = System.currentTimeMillis()
                }
                activity.digitalClockTimestamps[1] = 0
                activity.cornerRadius = timestamp
            }
        }

        fun setDateText(activity: QuickSettingsActivity, date: String, day: String, month: String) {
            activity.binding2?.let { binding ->
                binding.dateText?.text = date
                // The day gets a trailing comma, so "Mon" is shown as "Mon,".
                binding.dayText?.text = "$day,"
                binding.monthText?.text = month
            }
        }

        fun getKeyFour(): String {
            return PREFS_NAME
        }

        fun onSearchFocusChanged(activity: QuickSettingsActivity, view: View, hasFocus: Boolean) {
            val iconRes: Int = if (hasFocus) R.drawable.weather_icon_clear_search else R.drawable.ic_search
            activity.searchBinding?.searchIcon?.setImageResource(iconRes)

            // An exception from expanding the sheet is swallowed. The icon swap above has already
            // happened either way.
            if (hasFocus) {
                try {
                    val expand = activity.bottomSheetDialog?.behavior
                    expand?.v2(3)
                } catch (e: Exception) {}
            }
        }

        /**
         * Same hold and release handling as the digital clock, except the Int argument goes to
         * accentColor.
         */
        fun onAnalogClockStateChanged(activity: QuickSettingsActivity, isChecked: Boolean, myVariable: Int) {

            if (isChecked) {
                activity.analogClockTimestamps[1] = 1
            } else {
                if (activity.analogClockTimestamps[1] == 1L) {
                    activity.analogClockTimestamps[0] = System.currentTimeMillis()
                }
                activity.analogClockTimestamps[1] = 0
                activity.accentColor = myVariable
            }
        }

        fun setDateTextAlt(activity: QuickSettingsActivity, date: String, day: String, month: String) {
            activity.binding2?.let { binding ->
                binding.secondDateText?.text = date
                // The day gets a trailing comma here too, matching setDateText.
                binding.secondDayText?.text = "$day,"
                binding.secondMonthText?.text = month
            }
        }

        fun setDateTextCallback(activity: QuickSettingsActivity, date: String, day: String, month: String) {
            setDateText(activity, date, day, month)
        }

        fun getMaxContacts(activity: QuickSettingsActivity): Int {
            return activity.maxContacts
        }

        /**
         * Empty location or condition leaves every weather view exactly as it was.
         */
        fun bindWeatherData(activity: QuickSettingsActivity, model: QuickSettingsViewModel.WeatherInfo) {
            if (model.location().isEmpty() || model.condition().isEmpty()) return
            // contactsLoaded marks the weather sections as already revealed. The
            // placeholder-to-content swap therefore runs at most once, and also not at all after
            // one of the updateSectionsVisibility methods has set the flag.
            if (!activity.contactsLoaded && activity.getViewModel().isWeatherAvailable()) {
                activity.binding2?.let { b ->
                    b.secondWeatherPlaceholder?.visibility = View.GONE
                    b.weatherPlaceholder?.visibility = View.GONE

                    b.weatherContent?.visibility = View.VISIBLE
                    b.secondWeatherContent?.visibility = View.VISIBLE

                    b.fourthWeatherPlaceholder?.visibility = View.GONE
                    b.thirdWeatherPlaceholder?.visibility = View.GONE

                    b.thirdWeatherContent?.visibility = View.VISIBLE
                    b.fourthWeatherContent?.visibility = View.VISIBLE
                }
                activity.contactsLoaded = true
            }

            // All four icons use the same resolver call with false as the second argument.
            activity.binding2?.weatherIcon?.setImageResource(WeatherIcons.iconResolver(model.conditionCode(), !true))
            activity.binding2?.weatherTemperature?.text =
                TemperatureFormatter.format(activity.applicationContext, model.temperature())
            activity.binding2?.weatherCondition?.text = model.condition()
            activity.binding2?.weatherLocation?.text = model.location()

            activity.binding2?.secondWeatherIcon?.setImageResource(WeatherIcons.iconResolver(model.conditionCode(), !true))
            activity.binding2?.secondWeatherTemperature?.text =
                TemperatureFormatter.format(activity.applicationContext, model.temperature())
            activity.binding2?.secondWeatherCondition?.text = model.condition()
            activity.binding2?.secondWeatherLocation?.text = model.location()

            // The third and fourth sections get icon, condition and location but no temperature.
            activity.binding2?.thirdWeatherIcon?.setImageResource(WeatherIcons.iconResolver(model.conditionCode(), !true))
            activity.binding2?.thirdWeatherCondition?.text = model.condition()
            activity.binding2?.thirdWeatherLocation?.text = model.location()

            activity.binding2?.fourthWeatherIcon?.setImageResource(WeatherIcons.iconResolver(model.conditionCode(), !true))
            activity.binding2?.fourthWeatherCondition?.text = model.condition()
            activity.binding2?.fourthWeatherLocation?.text = model.location()
        }

        /**
         * Both step-count views always show the same value.
         */
        fun setStepCount(activity: QuickSettingsActivity, count: Int) {
            activity.binding2?.stepCountText?.text = count.toString()
            activity.binding2?.secondStepCountText?.text = count.toString()
        }

        fun onLanguageSelectedCallback(activity: QuickSettingsActivity, language: LanguageModel) {
            onLanguageSelected(activity, language)
        }

        fun getAdapterHolder(activity: QuickSettingsActivity): AppListAdapter? {
            return activity.appAdapter
        }

        /**
         * Matching uses the package name alone, so two entries with the same package always match.
         */
        fun matchesApp(model: AppsDataModel, item: AppItem): Boolean {
            return item.packageName == model.packageName
        }

        /**
         * Polls for the write-settings permission. Each call either finishes the grant flow or
         * reschedules itself once.
         */
        fun onWriteSettingsChecked(activity: QuickSettingsActivity, enabled: Boolean) {
            if (Settings.System.canWrite(activity)) {
                lastSettingsGrantTime = SystemClock.elapsedRealtime()
                // The flag must be set before the activities below start, so whatever reads it on
                // resume sees the return from Settings.
                ResumeFlags.setReturningFromSettings(true)
                // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and drops anything
                // above it. QuickSettingsActivity is then reordered back on top, so the user lands
                // here and not on MainActivity.
                val intent = Intent(activity, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                activity.startActivity(intent)
                val intent2 = Intent(activity, QuickSettingsActivity::class.java)
                intent2.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                activity.startActivity(intent2)
                // Stops any scheduled update once access is granted, so a stale check does not run
                // after this flow.
                activity.cancelScheduledUpdate()
                // Auto-start is set to the opposite of the incoming flag.
                activity.setAutoStartEnabled(!enabled)
                activity.runOnUiThread { refreshView(activity) }
                // Returning here keeps the recheck below from being posted after a grant.
                return
            }
            // Not granted yet: check again after the delay.
            activity.pendingRunnable?.let { runnable ->
                activity.handler?.postDelayed(runnable, activity.animationDelay)
            }
        }

        fun updateSectionsVisibilityC(activity: QuickSettingsActivity) {
            val isSwitchEnabled = activity.getViewModel().isWeatherAvailable()
            if (isSwitchEnabled) {
                activity.binding2?.thirdWeatherPlaceholder?.visibility = View.GONE
                activity.binding2?.thirdWeatherContent?.visibility = View.VISIBLE
                activity.contactsLoaded = true
            } else {
                // Unlike the A and B variants, failure here shows the placeholder again instead of
                // an error view.
                activity.binding2?.thirdWeatherPlaceholder?.visibility = View.VISIBLE
            }
        }

        /**
         * Writes the same two views as setStepCount.
         */
        fun setStepCountAlt(activity: QuickSettingsActivity, count: Int) {
            activity.binding2?.stepCountText?.text = count.toString()
            activity.binding2?.secondStepCountText?.text = count.toString()
        }
    }
}
