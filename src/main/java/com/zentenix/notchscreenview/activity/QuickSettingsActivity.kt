package com.zentenix.notchscreenview.activity

import adapters.AnalogAdapter
import adapters.AppAdapter
import adapters.AppShortcutsAdapter
import adapters.ContactsAdapter
import adapters.FavoriteContactsAdapter
import adapters.QuickAppAdapter
import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.zentenix.notchscreenview.Models.AppsDataModel
import com.zentenix.notchscreenview.Models.LanguageModel
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.zentenix.notchscreenview.utils.AppSettings
import com.google.android.material.bottomsheet.BottomSheetDialog
import databinding.ActivityQuickSettingsBinding
import databinding.BottomSheetAppsBinding
import databinding.SearchSheetBinding
import i.h_2
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import language.LanguageManager
import notch.NotchController
import notch.PermissionPolicy
import permissions.ContactPermissionHelper
import permissions.PermissionRequester
import steps.StepCounterManager

class QuickSettingsActivity : BaseActivity() {

    companion object {
        @JvmField
        var lastBackPressTime: Long = 0

        const val highlightStandByLayoutName = "highlight_standby"
        const val highlightStepCountLayoutName = "highlight_stepcount"
        const val highlightAiNotchLayoutName = "highlight_ai_notch"
        const val KEY_APP_LIST_OPEN_QUICK = "key_app_list_open_quick"
        const val KEY_FAVORITE_CONTACT_BOTTOM_SHEET = "key_favorite_contact_bottom_sheet"
    }

    private var quickAppAdapter: QuickAppAdapter? = null
    private lateinit var appShortcutsAdapter: AppShortcutsAdapter
    private lateinit var appAdapter: AppAdapter
    private var contactHandler: FavoriteContactsAdapter? = null
    private var contactsAdapter: ContactsAdapter? = null
    private lateinit var bottomSheetBinding: BottomSheetAppsBinding
    private var bottomSheetDialog: BottomSheetDialog? = null
    private lateinit var analogAdapter: AnalogAdapter
    private var binding2: ActivityQuickSettingsBinding? = null
    private var searchBinding: SearchSheetBinding? = null
    private lateinit var preferences: SharedPreferences

    private var handler: Handler? = null
    private var pendingRunnable: Runnable? = null

    private var accentColor = 0
    private var contactsLoaded = false
    private var cornerRadius = 0

    private var loadJob: Job? = null

    private val appsList = mutableListOf<AppsDataModel>()
    private val installedApps = mutableListOf<AppsDataModel>()
    private val installedApps2 = mutableListOf<AppsDataModel>()

    private var selectedApps = mutableListOf<AppsDataModel>()
    private var pendingItems: MutableList<Any> = mutableListOf()
    private var allContacts: MutableList<Any> = mutableListOf()

    private val digitalClockLastClickTimes = arrayOf(System.currentTimeMillis(), 0L)
    private val digitalClockClickDelays = arrayOf(System.currentTimeMillis(), 0L)

    private fun getSettingsStore() = PermissionPolicy.getStore()

    /**
     * The store is fetched on first use, not when the activity is constructed.
     */
    private val apps by lazy { getSettingsStore() }

    private val analogWeatherLastClickTimes = arrayOf(System.currentTimeMillis(), 0L)
    private val analogWeatherClickDelays = arrayOf(System.currentTimeMillis(), 0L)

    /**
     * SupervisorJob keeps one failed child from cancelling the others launched in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    val scrollView by lazy { findNestedScrollView(this) }

    val contentLayout by lazy { getQuickCallSummaryButton(this) }

    val switchImage by lazy { getStepsCountSwitch(this) }

    val analogLayout by lazy { getStandbyParent(this) }

    val analogSkipWeatherActivitytImg by lazy { getStandbyBox(this) }

    private val contactsLayout by lazy { getStepCountBox(this) }

    val previewFrame by lazy { getQuickControlPreviewFrame(this) }

    /**
     * Registered as a property initializer because result launchers must be registered before the
     * activity reaches STARTED.
     */
    private val activityResultLauncher =
        registerForActivityResult(h_2()) { result ->
            onActivityResultReceived(result)
        }

    val activityPermissions = arrayOf(Manifest.permission.ACTIVITY_RECOGNITION)

    private val maxContacts = 5

    private val animationDelay = 300L

    fun setImageDrawableIfPresent(imageView: ImageView?, drawable: Drawable?) {
        imageView?.setImageDrawable(drawable)
    }

    fun onStandbySwitchChanged(enabled: Boolean) {
        if (enabled) {
            MyAppIsland.logEvent(this, "QuickControlsScreen", "StandBy_ON")
            binding2?.standbyOptionsLayout?.let { layout ->
                expand(layout)
                // Posted 350 ms later so the scroll to the bottom runs after the options layout
                // has expanded, not before.
                layout.postDelayed({ scrollContainer().w(View.FOCUS_DOWN) }, 350L)
            }
            onStandbyEnabled()
            // ACTIVITY_RECOGNITION became a runtime permission at API 29, so below that step
            // counting is never switched on here.
            val supportsActivityPermission = Build.VERSION.SDK_INT >= 29
            // Initialised on every toggle, before any start or stop call.
            StepCounterManager.initialize(this)
            if (supportsActivityPermission && hasActivityRecognitionPermission()) {
                AppSettings.setStepCountEnabled(this, true)
                stepCountSwitch().setImageResource(R.drawable.switch_on_new)
                StepCounterManager.start()
                refreshStepCountUi()
            }
        } else {
            MyAppIsland.logEvent(this, "QuickControlsScreen", "StandBy_OFF")
            binding2?.standbyOptionsLayout?.let { collapse(it) }
            onStandbyDisabled()
            AppSettings.setStepCountEnabled(this, false)
            stepCountSwitch().setImageResource(R.drawable.switch_off_new)
            StepCounterManager.stop()
            refreshStepCountUi()
        }
        // Stored last, after the step count state has been brought in line with the new standby
        // state.
        AppSettings.setStandbyEnabled(applicationContext, enabled)
    }

    fun onBottomSheetCloseClick(view: View) {
        // Any exception from dismissing is ignored, so a close click on a sheet that is gone has
        // no effect.
        try {
            bottomSheetDialog?.dismiss()
        } catch (e: Exception) {
        }
    }

    fun onSearchClearClick(view: View) {
        val query = searchBinding?.searchEditText?.text?.trim()
        // A query that is empty after trimming (whitespace only included) hides the keyboard and
        // keeps the text; any other text is cleared.
        if (query != null && query.length == 0) {
            searchBinding?.searchEditText?.let { hideKeyboard(it) }
            searchBinding?.searchEditText?.clearFocus()
        } else {
            searchBinding?.searchEditText?.setText("")
        }
    }

    fun onAddContactClick(view: View) {
        // A missing adapter counts as zero contacts; at 5 or more the add is refused.
        val size = contactsAdapter?.getItems()?.size ?: 0
        if (size >= maxContacts) {
            Toast.makeText(this, "You reached max contact limit", Toast.LENGTH_SHORT).show()
            return
        }
        val permissionHelper = ContactPermissionHelper
        // Without permission this tap only starts the request and never opens the picker.
        if (!permissionHelper.hasPermission(this)) {
            PermissionRequester().request(
                this,
                true,
                permissionHelper.requiredPermissions(),
                activityResultRegistry,
                ContactPermissionCallback(this)
            )
            return
        }
        openContactPicker()
    }

    fun onSearchDialogDismissed(dialog: DialogInterface) {
        searchBinding?.searchEditText?.setText("")
    }

    fun onLanguageSelected(selectedLanguage: LanguageModel) {
        LanguageManager.applyLanguage(this, selectedLanguage.langCode, selectedLanguage.lanName)
    }

    private fun showPermissionSettingsDialog() {
        try {
            val builder = AlertDialog.Builder(this)
            val view = layoutInflater.inflate(R.layout.dialog_setting_deny, null)
            val titleView = view.findViewById<TextView>(R.id.txtTitle)
            val descView = view.findViewById<TextView>(R.id.txtDesc)
            val positiveView = view.findViewById<TextView>(R.id.txtPositive)
            val negativeView = view.findViewById<TextView>(R.id.txtNegative)
            titleView?.text = "Permission Needed!"
            descView?.text = "Click on Setting > Permission > allow all Permission "
            // txtPositive dismisses and txtNegative opens settings, matching the labels set here.
            positiveView?.text = "Cancel"
            negativeView?.text = "Setting"
            builder.setView(view)
            val dialog = builder.create()
            // Colour 0 is fully transparent, so only the inflated layout's own background shows.
            dialog.window?.setBackgroundDrawable(ColorDrawable(0))
            positiveView?.setOnClickListener { dialog.dismiss() }
            negativeView?.setOnClickListener {
                dialog.dismiss()
                // Rechecked at click time, so settings are not opened if the permission was
                // granted meanwhile.
                if (!ContactPermissionHelper.hasPermission(this)) {
                    try {
                        val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                        intent.data = Uri.fromParts("package", packageName, null)
                        startActivity(intent)
                    } catch (e: Exception) {
                    }
                }
            }
            // A dialog shown on a finishing activity can throw, so it is skipped then.
            if (!isFinishing) {
                dialog.show()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The ObjectRef lets a click listener reach a dialog that is assigned after the listener is
     * created.
     */
    fun dismissDialog(dialogRef: Ref.ObjectRef<AlertDialog?>, view: View) {
        dialogRef.element?.dismiss()
    }

    fun openSettingsForActivityPermission(dialogRef: Ref.ObjectRef<AlertDialog?>, view: View) {
        dialogRef.element?.dismiss()
        // Settings open only while the permission is still missing.
        if (!hasActivityRecognitionPermission()) {
            try {
                val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                intent.data = Uri.fromParts("package", packageName, null)
                startActivity(intent)
            } catch (e: Exception) {
            }
        }
    }

    fun setPreviewDrawable(drawable: Drawable?) {
        binding2?.previewImage?.setImageDrawable(drawable)
    }

    fun showFavoriteContacts(list: List<Any?>) {
        // The same list goes to both adapters so they stay in step.
        contactHandler?.submit(list)
        contactsAdapter?.setItems(list)
    }

    fun onNotchSwitchClick(view: View) {
        // The toggle is driven by the stored setting, not by the switch image.
        if (AppSettings.isNotchEnabled(this)) {
            MyAppIsland.logEvent(this, "QuickControlsScreen", "Switch_Off")
            AppSettings.setNotchEnabled(this, false)
            binding2?.notchSwitch?.setImageResource(R.drawable.switch_off_new)
            // Without a notch scroller there is no overlay to hide, so only the setting changes.
            if (MyAccesibilityService.getNotchScroller() != null) {
                NotchController.hide()
            }
        } else {
            MyAppIsland.logEvent(this, "QuickControlsScreen", "Switch_On")
            AppSettings.setNotchEnabled(this, true)
            binding2?.notchSwitch?.setImageResource(R.drawable.switch_on_new)
            if (MyAccesibilityService.getNotchScroller() != null) {
                val scroller = MyAccesibilityService.getNotchScroller()
                // A missing scroller counts as priority 0. The notch is shown only for priority 2
                // or more, so priority 1 leaves it hidden.
                if ((scroller?.getHighestVisiblePriority() ?: 0) > 1) {
                    NotchController.show()
                }
            }
        }
        if (AppSettings.isStandbyEnabled(this)) {
            AppSettings.updateStandby(this)
            // Standby can't stay on without the notch, so switch it off here
            if (!AppSettings.isStandbyAvailable(this)) {
                binding2?.standbySwitch?.setChecked(false, false)
                AppSettings.setStandbyEnabled(this, false)
                binding2?.standbyOptionsLayout?.let { collapse(it) }
                onStandbyDisabled()
            }
        }
        // The refresh runs on the main thread after both the notch and standby settings are final.
        CoroutineScope(Dispatchers.Main).launch {
            NotchController.refresh()
        }
    }

    fun onEditAnalogStandbyWeatherClick(view: View) {
        MyAppIsland.logEvent(this, "QuickControlsScreen", "Edit_AnalogStandbyWeather")
        try {
            val intent = Intent(this, WeatherActivity::class.java)
            intent.putExtra("highlight_layout_name", WeatherActivity.highlightLayoutName())
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show()
        }
    }

    fun onLockScreenSwitchClick(view: View) {
        if (AppSettings.isLockScreenEnabled(this)) {
            MyAppIsland.logEvent(this, "QuickControlsScreen", "SwitchLockScreen_Off")
            AppSettings.setLockScreenEnabled(this, false)
            binding2?.lockScreenSwitch?.setImageResource(R.drawable.switch_off_new)
        } else {
            MyAppIsland.logEvent(this, "QuickControlsScreen", "SwitchLockScreen_On")
            AppSettings.setLockScreenEnabled(this, true)
            binding2?.lockScreenSwitch?.setImageResource(R.drawable.switch_on_new)
        }
    }

    fun onEditDigitalStandbyWeatherClick(view: View) {
        MyAppIsland.logEvent(this, "QuickControlsScreen", "Edit_DigitalStandbyWeather")
        try {
            val intent = Intent(this, WeatherActivity::class.java)
            intent.putExtra("highlight_layout_name", WeatherActivity.highlightLayoutName())
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show()
        }
    }

    fun onStepCountClick(view: View) {
        MyAppIsland.logEvent(this, "QuickControlsScreen", "StepCountClick")
        // Below API 29 no runtime request is needed, so the toggle goes straight through.
        val supportsActivityPermission = Build.VERSION.SDK_INT >= 29
        StepCounterManager.initialize(this)
        if (supportsActivityPermission && !hasActivityRecognitionPermission()) {
            PermissionRequester().request(
                this,
                true,
                activityPermissions,
                activityResultRegistry,
                StepCountPermissionCallback(this)
            )
            return
        }
        // The new state is the inverse of the stored one, so repeated taps alternate on and off.
        val wasEnabled = AppSettings.isStepCountEnabled(this)
        MyAppIsland.logEvent(
            this,
            "QuickControlsScreen",
            if (!wasEnabled) "StepCountOn" else "StepCountOff"
        )
        AppSettings.setStepCountEnabled(this, !wasEnabled)
        val switchView = stepCountSwitch()
        val switchIcon: Int
        if (!wasEnabled) {
            // Starting or stopping the counter and setting the icon follow the same flag, so the
            // UI matches the service.
            StepCounterManager.start()
            switchIcon = R.drawable.switch_on_new
        } else {
            StepCounterManager.stop()
            switchIcon = R.drawable.switch_off_new
        }
        switchView.setImageResource(switchIcon)
        refreshStepCountUi()
    }

    fun onDigitalStepCountTurnOnClick(view: View) {
        MyAppIsland.logEvent(this, "QuickControlsScreen", "DigitalStepCountTurnOn")
        scrollAndHighlight(stepCountLayout(), stepCountContainer())
    }

}
