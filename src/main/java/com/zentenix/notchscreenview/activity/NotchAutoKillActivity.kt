/*
 * Shows a setup guide that walks the user through turning off battery optimization and allowing
 * auto-start. It picks text, screenshots and settings shortcuts by matching substrings of
 * Build.MANUFACTURER. onCreate inflates the layout, then initViews binds every lateinit view, then
 * setupClickListeners fills the path texts through highlightPath and wires the buttons. Two
 * collapsible sections keep their state in firstSectionCollapsed and batteryExpanded. Each "done"
 * button starts a vendor settings screen by explicit component. If a start throws or reports
 * false, it falls back to this app's details page or to the system settings screen.
 */
package com.zentenix.notchscreenview.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.graphics.toColorInt
import androidx.core.net.toUri
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.customthemeviews.MyLanguageTextView
import app.notch.CompatHelper

class NotchAutoKillActivity : AppCompatActivity() {
    private lateinit var backButton: LinearLayout
    private lateinit var notchAppearanceSwitch: ImageView
    private lateinit var notchKillSwitch: ImageView
    private lateinit var viewStep1: MyLanguageTextView
    private lateinit var viewStep2: MyLanguageTextView
    private lateinit var batteryPath: TextView
    private lateinit var batteryPathPreview: TextView
    /**
     * State read and flipped only by toggleSecondSection, which shows or hides the second step's
     * views. It starts false, so the first tap on notchKillSwitch makes those views visible.
     */
    private var batteryExpanded = false
    private lateinit var autoStartPath: TextView
    private lateinit var autoStartPathPreview: TextView
    private lateinit var imgAppearanceScreenShot: ImageView
    private lateinit var imgAutoStartScreenShot: ImageView

    private lateinit var batteryDone: MyLanguageTextView
    private lateinit var autoStartDone: MyLanguageTextView
    /**
     * The batteryOptimization and autoKillOptimization cards hold the two step sections, and
     * otherOptimization holds the generic vendor card. setupClickListeners shows either the step
     * cards or the vendor card, depending on the manufacturer branch taken.
     */
    lateinit var otherOptimization: CardView
    lateinit var batteryOptimization: CardView
    lateinit var autoKillOptimization: CardView
    lateinit var otherDone: TextView
    lateinit var txtAllDevice: TextView
    lateinit var txtOppoDevice: TextView
    lateinit var txtVivoDevice: TextView

    /**
     * Edge-to-edge setup, inflation and the insets listener share one try whose exceptions are
     * dropped silently. Binding and wiring still run afterwards.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
       try {
           enableEdgeToEdge()
           setContentView(R.layout.activity_notch_auto_kill)
           // Edge-to-edge lets content draw behind the system bars, so the root view with id main
           // is padded by their insets on every inset dispatch.
           ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
               applyWindowInsets(v, insets)
           }
       }catch (_: Exception){

       }
        // initViews must run before setupClickListeners, because the latter reads every lateinit
        // field and an unbound one throws UninitializedPropertyAccessException.
        initViews()
        setupClickListeners()
    }

    private fun initViews() {
        backButton = findViewById(R.id.backButton)
        notchAppearanceSwitch = findViewById(R.id.notchAppearanceSwitch)
        notchKillSwitch = findViewById(R.id.notchKillSwitch)
        viewStep1 = findViewById(R.id.viewStep1)
        viewStep2 = findViewById(R.id.viewStep2)
        batteryPath = findViewById(R.id.batteryPath)
        batteryPathPreview = findViewById(R.id.batteryPathPreview)
        autoStartPath = findViewById(R.id.autoStartPath)
        autoStartPathPreview = findViewById(R.id.autoStartPathPreview)
        imgAppearanceScreenShot = findViewById(R.id.imgAppearanceScreenShot)
        imgAutoStartScreenShot = findViewById(R.id.imgAutoStartScreenShot)
        batteryDone = findViewById(R.id.batteryDone)
        autoStartDone = findViewById(R.id.autoStartDone)
        otherOptimization = findViewById(R.id.otherOptimization)
        batteryOptimization = findViewById(R.id.batteryOptimization)
        autoKillOptimization = findViewById(R.id.autoKillOptimization)
        otherDone = findViewById(R.id.otherDone)
        txtAllDevice = findViewById(R.id.txt_allDevice)
        txtOppoDevice = findViewById(R.id.txt_oppoDevice)
        txtVivoDevice = findViewById(R.id.txt_vivoDevice)
    }

    /**
     * The first matching when branch wins, and Build.MANUFACTURER is lowercased first. For
     * example, "TECNO MOBILE" becomes "tecno mobile", which takes the tecno branch. A name
     * matching no listed substring takes the else branch, which shows only the generic vendor
     * card.
     */
    private fun setupClickListeners() {
        backButton.setOnClickListener {
            goBack()
        }

        // Highlights the last two path segments: in the default color for the collapsed preview,
        // and in black for the expanded step text.
        autoStartPathPreview.text =
            highlightPath(R.string.auto_start_path, 2)
        autoStartPath.text = highlightPath(R.string.auto_start_path, 2, color = Color.BLACK)

        // The manufacturer branch sits in its own try, so a failure here is printed and the
        // section toggles and otherDone below are still wired.
        try {
            val manufacturer = Build.MANUFACTURER.lowercase()
            when {
                // Uses the tecno screenshot and path text. Its battery button goes to the stock
                // power usage screen, and its auto-start button goes to openTranssionAutoStart.
                manufacturer.contains("tecno",true) -> {
                    imgAppearanceScreenShot.setImageResource(R.drawable.ic_img_tecno_dialogue)
                    batteryPath.text =
                        highlightPath(
                            R.string.battery_optimization_path_techno,
                            1,
                            color = Color.BLACK
                        )
                    batteryPathPreview.text =
                        highlightPath(R.string.battery_optimization_path_techno)
                    otherOptimization.visibility = View.GONE
                    batteryDone.setOnClickListener {
                        openPowerUsageSettings()

                    }
                    autoStartDone.setOnClickListener {
                        openTranssionAutoStart()
                    }
                }

                // The Infinix branch sets only batteryPath, so batteryPathPreview keeps whatever
                // text the layout gives it.
                manufacturer.contains("Infinix",true) -> {
                    otherOptimization.visibility = View.GONE
                    imgAppearanceScreenShot.setImageResource(R.drawable.ic_img_infinix_dialogue)
                    batteryPath.text =
                        highlightPath(
                            R.string.battery_optimization_path_infinex,
                            1,
                            color = Color.BLACK
                        )

                    batteryDone.setOnClickListener {
                        openTranBatterySaver()
                    }
                    autoStartDone.setOnClickListener {
                        openTranssionAutoStartAlt()
                    }
                }

                // The screenshot is swapped only when the security center activity cannot be
                // resolved. Otherwise the layout's default image stays.
                manufacturer.contains("xiaomi",true) -> {
                    try {
                        if (!isMiuiSecurityCenterInstalled(this)) {
                            imgAppearanceScreenShot.setImageResource(R.drawable.ic_img_infinix_dialogue)
                        }
                    } catch (_: Exception) {
                    }
                    otherOptimization.visibility = View.GONE
                    batteryPath.text =
                        highlightPath(
                            R.string.battery_optimization_path_xiomi1,
                            1,
                            color = Color.BLACK
                        )
                    batteryPathPreview.text =
                        highlightPath(R.string.battery_optimization_path_xiomi2)
                    batteryDone.setOnClickListener {
                        openMiuiPowerCenter()

                    }
                    autoStartDone.setOnClickListener {
                        openMiuiAutoStart()

                    }
                }

                // Hides both step cards and shows the vendor card with the oppo path, its last two
                // segments highlighted. The only action left is otherDone, which leads to
                // showOppoBatteryDialog2 through openVendorSettings.
                manufacturer.contains("oppo",true) -> {
                    txtOppoDevice.visibility = View.VISIBLE
                    otherOptimization.visibility = View.VISIBLE
                    batteryOptimization.visibility = View.GONE
                    autoKillOptimization.visibility = View.GONE
                    txtOppoDevice.text =
                        highlightPath(R.string.battery_optimization_path_oppo, 2)
                }

                // Only visibility changes here, so txtVivoDevice shows the layout's own text.
                // otherDone then opens showOppoBatteryDialog.
                manufacturer.contains("vivo",true) -> {
                    txtVivoDevice.visibility = View.VISIBLE
                    otherOptimization.visibility = View.VISIBLE
                    batteryOptimization.visibility = View.GONE
                    autoKillOptimization.visibility = View.GONE
                }

                else -> {
                    // Every manufacturer not matched above gets the generic text, which reuses the
                    // auto-start path string with two segments highlighted.
                    txtAllDevice.visibility = View.VISIBLE
                    otherOptimization.visibility = View.VISIBLE
                    batteryOptimization.visibility = View.GONE
                    autoKillOptimization.visibility = View.GONE
                    txtAllDevice.text =
                        highlightPath(R.string.auto_start_path, 2)

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // optionsVisible is initialized to true and no code in this class changes it, so the first
        // section's arrow stays visible.
        notchAppearanceSwitch.visibility = if (optionsVisible) View.VISIBLE else View.GONE
        notchAppearanceSwitch.setOnClickListener {
            toggleFirstSection()
        }

        notchKillSwitch.setOnClickListener {
            toggleSecondSection()
        }

        otherDone.setOnClickListener {
            onVendorSettingsClicked()
        }
    }

    private fun goBack() {
        // Handle back navigation
        onBackPressed()
    }

    /**
     * Starts false, so the first tap on notchAppearanceSwitch hides the first step's views.
     */
    private var firstSectionCollapsed = false
    private var optionsVisible = true

    /**
     * Traced from the start: firstSectionCollapsed is false, so isCurrentlyExpanded is true. The
     * arrow is set to the down icon, the four views become GONE and the flag becomes true. The
     * next tap does the reverse and shows the up icon.
     */
    private fun toggleFirstSection() {
        val isCurrentlyExpanded = !firstSectionCollapsed

        // Update arrow direction
        notchAppearanceSwitch.setImageResource(
            if (isCurrentlyExpanded) {
                R.drawable.ic_vector_down // Point down when expanded
            } else {
                R.drawable.ic_vector_up // Point up when collapsed
            }
        )

        // Toggle visibility based on new state
        val visibility = if (isCurrentlyExpanded) View.GONE else View.VISIBLE
        viewStep1.visibility = visibility
        batteryPath.visibility = visibility
        imgAppearanceScreenShot.visibility = visibility
        batteryDone.visibility = visibility

        // Update state
        firstSectionCollapsed = isCurrentlyExpanded
    }

    /**
     * Traced from the start: batteryExpanded is false, so isCurrentlyExpanded is false. The arrow
     * is set to the up icon, the four views become VISIBLE and the flag becomes true. The second
     * tap hides them and sets the down icon. The two sections therefore flip in opposite senses.
     */
    private fun toggleSecondSection() {
        val isCurrentlyExpanded = batteryExpanded

        // Update arrow direction
        notchKillSwitch.setImageResource(
            if (isCurrentlyExpanded) {
                R.drawable.ic_vector_down // Point down when expanded
            } else {
                R.drawable.ic_vector_up // Point up when collapsed
            }
        )

        // Toggle visibility based on new state
        val visibility = if (isCurrentlyExpanded) View.GONE else View.VISIBLE
        viewStep2.visibility = visibility
        autoStartPath.visibility = visibility
        imgAutoStartScreenShot.visibility = visibility
        autoStartDone.visibility = visibility

        // Update state
        batteryExpanded = !isCurrentlyExpanded
    }

    /**
     * Reached only from otherDone, which setupClickListeners wires for every manufacturer.
     */
    private fun onVendorSettingsClicked() {
        openVendorSettings()
    }

    /**
     * Opens this app's page in system app settings, addressed by a "package:" URI. If that start
     * throws, the general settings screen opens instead, and that second start has no catch of its
     * own.
     */
    private fun openAppDetailsSettings() {
        try {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                data = "package:${packageName}".toUri()
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            startActivity(intent)
        } catch (e: Exception) {
            startActivity(Intent(Settings.ACTION_SETTINGS))
        }
    }

    /**
     * Tries three screens in order: the iqoo power saving activity, the stock power usage summary,
     * then general settings. Each later screen is tried only when the one before throws. Every
     * intent adds FLAG_ACTIVITY_NEW_TASK.
     */
    private fun openPowerSavingSettings() {
        try {
            val powerSaverIntent = Intent().apply {
                component = ComponentName(
                    "com.iqoo.powersaving",
                    "com.iqoo.powersaving.PowerSavingManagerActivity"
                )
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            startActivity(powerSaverIntent)
        } catch (_: Exception) {
            try {
                val backupIntent = Intent().apply {
                    // The escaped dollar sign keeps "Settings$PowerUsageSummaryActivity" literal,
                    // naming a nested class instead of starting a Kotlin string template.
                    setClassName("com.android.settings", "com.android.settings.Settings\$PowerUsageSummaryActivity")
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                startActivity(backupIntent)
            } catch (_: Exception) {
                val fallbackIntent = Intent(Settings.ACTION_SETTINGS).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                startActivity(fallbackIntent)
            }
        }
    }



    private fun openVendorSettings() {
        val manufacturer = Build.MANUFACTURER.lowercase()
        // vivo opens the background-usage dialog and oppo opens the battery-use dialog.
        // setupClickListeners shows otherOptimization for every manufacturer outside tecno,
        // Infinix and xiaomi, and any name not listed here opens this app's details page with a
        // toast asking for manual setup.
        when {
            manufacturer.contains("vivo", ignoreCase = true) -> {
                showOppoBatteryDialog()
                return
            }
            manufacturer.contains("oppo", ignoreCase = true) -> {
                showOppoBatteryDialog2()
                return
            }

            // No ignoreCase is needed here, because manufacturer was already lowercased.
            manufacturer.contains("letv") -> {
                val started = try {
                    CompatHelper.tryStartActivity(
                        this,
                        Intent().setComponent(
                            ComponentName(
                                "com.letv.android.letvsafe",
                                "com.letv.android.letvsafe.AutobootManageActivity"
                            )
                        )
                    )
                } catch (_: Exception) {
                    false
                }
                // When the auto-boot screen cannot be started, the user is sent to this app's
                // details page with a toast. If even that start throws, general settings opens and
                // no toast is shown.
                if (!started) {
                    try {
                        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                            data = "package:${packageName}".toUri()
                        })
                        Toast.makeText(
                            this,
                            "Please enable auto-start & set battery as don't optimize manually",
                            Toast.LENGTH_LONG
                        ).show()
                    } catch (_: Exception) {
                        startActivity(Intent(Settings.ACTION_SETTINGS))
                    }
                }
            }

            // Same flow as the letv branch, but it targets the startup manager's normal app list.
            // Either substring selects this branch.
            manufacturer.contains("honor") || manufacturer.contains("huawei") -> {
                val started = try {
                    CompatHelper.tryStartActivity(
                        this,
                        Intent().setComponent(
                            ComponentName(
                                "com.huawei.systemmanager",
                                "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"
                            )
                        )
                    )
                } catch (_: Exception) {
                    false
                }
                if (!started) {
                    try {
                        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                            data = "package:${packageName}".toUri()
                        })
                        Toast.makeText(
                            this,
                            "Please enable auto-start & set battery as don't optimize manually",
                            Toast.LENGTH_LONG
                        ).show()
                    } catch (_: Exception) {
                        startActivity(Intent(Settings.ACTION_SETTINGS))
                    }
                }
            }

            else -> {
                // Covers every remaining manufacturer, which leads to the app details page with
                // the manual-setup toast.
                openAutoStartFallback()
            }
        }
    }

    /**
     * Builds a custom dialog from dialog_openbatteryuse. Quit only dismisses it. Retry dismisses
     * it and then opens this app's details page. Any exception while building or showing it is
     * swallowed, so nothing appears on failure.
     */
    private fun showOppoBatteryDialog2() {
        try {
            val inflater = LayoutInflater.from(this)
            // Inflated without a parent, so the root's layout params are not resolved against a
            // container. The AlertDialog sizes the view once setView attaches it.
            val dialogView = inflater.inflate(
                R.layout.dialog_openbatteryuse, null
            )

            val builder = AlertDialog.Builder(this)
                .setView(dialogView)
                .setCancelable(true)

            // The window background is cleared after create() and before show(), so only the
            // layout's own background is drawn behind the content.
            val dialog = builder.create()
            dialog.window?.setBackgroundDrawable(
                ColorDrawable(Color.TRANSPARENT)
            )

            // Set click listeners on buttons of the inflated layout
            dialogView.findViewById<TextView>(R.id.btnClickQuit).setOnClickListener {
                dismissDialog(dialog, it)
            }

            dialogView.findViewById<TextView>(R.id.btnClickRetry).setOnClickListener {
                dismissAndOpenAppDetails(dialog, it)
            }

            dialog.show()
        } catch (_: Exception) {
        }
    }

    private fun dismissDialog(dialog: AlertDialog, view: View) {
        dialog.dismiss()
    }

    /**
     * Dismisses before launching, so the dialog does not stay attached to the activity while
     * settings open on top.
     */
    private fun dismissAndOpenAppDetails(dialog: AlertDialog, view: View) {
        dialog.dismiss()
        openAppDetailsSettings()
    }

    /**
     * Same construction as showOppoBatteryDialog2, but it inflates
     * dialog_background_battery_usage. Its Retry button leads to the three-step
     * openPowerSavingSettings chain.
     */
    private fun showOppoBatteryDialog() {
        try {
            val inflater = LayoutInflater.from(this)
            val dialogView = inflater.inflate(
                R.layout.dialog_background_battery_usage, null
            )

            val builder = AlertDialog.Builder(this)
                .setView(dialogView)
                .setCancelable(true)

            val dialog = builder.create()
            dialog.window?.setBackgroundDrawable(
                ColorDrawable(Color.TRANSPARENT)
            )

            // Set click listeners on buttons of the inflated layout
            dialogView.findViewById<TextView>(R.id.btnClickQuit).setOnClickListener {
                dismissVivoDialog(dialog, it)
            }

            dialogView.findViewById<TextView>(R.id.btnClickRetry).setOnClickListener {
                dismissAndOpenPowerSaving(dialog, it)
            }

            dialog.show()
        } catch (_: Exception) {
        }
    }

    private fun dismissVivoDialog(dialog: AlertDialog, view: View) {
        dialog.dismiss()
    }

    /**
     * Dismisses first, then runs the power-saving chain, which always ends at general settings if
     * both vendor screens throw.
     */
    private fun dismissAndOpenPowerSaving(dialog: AlertDialog, view: View) {
        dialog.dismiss()
        openPowerSavingSettings()
    }

    /**
     * Only a thrown exception leads to general settings. The Boolean returned by
     * CompatHelper.tryStartActivity is not checked here, so a false result gives no fallback.
     */
    private fun openPowerUsageSettings() {
        try {
            val powerUsageIntent = Intent().apply {
                setClassName(
                    "com.android.settings",
                    "com.android.settings.Settings\$PowerUsageSummaryActivity"
                )
            }
            CompatHelper.tryStartActivity(this, powerUsageIntent)
        } catch (_: Exception) {
            startActivity(Intent(Settings.ACTION_SETTINGS))
        }
    }

    /**
     * setComponent changes the activity's own launch Intent and returns that same object. After
     * this call, the activity's getIntent() carries the phonemaster auto-start component. A false
     * result or any exception leads to openAutoStartFallback.
     */
    private fun openTranssionAutoStart() {
        // Reuses this activity's launch intent with the auto-start component
        val started = try {
            val intent =
                this.intent.setComponent(
                    ComponentName(
                        "com.transsion.phonemaster",
                        "com.cyin.himgr.autostart.AutoStartActivity"
                    )
                )
            CompatHelper.tryStartActivity(this, intent)
        } catch (_: Exception) {
            false
        }

        if (!started) {
            openAutoStartFallback()
        }
    }

    /**
     * Has no fallback: if the battery lab activity cannot be started, the exception is dropped and
     * nothing opens.
     */
    private fun openTranBatterySaver() {

        try {
            val intent = Intent().apply {
                setClassName(
                    "com.transsion.batterylab",
                    "com.android.settings.batterysave.BatteryLab\$TranOtherPowerSaveSettingsActivity"
                )
            }
            startActivity(intent)
        } catch (_: Exception) {
        }
    }

    /**
     * Same steps as openTranssionAutoStart, including changing the activity's own Intent. It is
     * reached from the Infinix branch's auto-start button.
     */
    private fun openTranssionAutoStartAlt() {
        // Reuses this activity's launch intent with the auto-start component
        val started = try {
            val intent =
                this.intent.setComponent(
                    ComponentName(
                        "com.transsion.phonemaster",
                        "com.cyin.himgr.autostart.AutoStartActivity"
                    )
                )
            CompatHelper.tryStartActivity(this, intent)
        } catch (_: Exception) {
            false
        }

        if (!started) {
            openAutoStartFallback()
        }
    }

    /**
     * As in openPowerUsageSettings, only an exception moves on. It tries the stock power usage
     * summary next, then general settings, and both of those add FLAG_ACTIVITY_NEW_TASK.
     */
    private fun openMiuiPowerCenter() {
        try {
            val intent = Intent().apply {
                component = ComponentName(
                    "com.miui.securitycenter",
                    "com.miui.powercenter.PowerMainActivity"
                )
            }
            CompatHelper.tryStartActivity(this, intent)

        } catch (_: Exception) {
            try {
                val fallback = Intent().apply {
                    component = ComponentName(
                        "com.android.settings",
                        "com.android.settings.Settings\$PowerUsageSummaryActivity"
                    )
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                startActivity(fallback)
            } catch (_: Exception) {
                val settingsIntent = Intent(Settings.ACTION_SETTINGS).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                startActivity(settingsIntent)
            }
        }
    }

    /**
     * Two starts are attempted one after the other. The first is the permission editor for this
     * package, passed through extra_pkgname, and its outcome is ignored. The second is the
     * auto-start management screen, which runs regardless of the first. Only the second's result
     * decides whether openAutoStartFallback runs.
     */
    private fun openMiuiAutoStart() {
        try {
            val newIntent = Intent("miui.intent.action.APP_PERM_EDITOR").apply {
                setClassName(
                    "com.miui.securitycenter",
                    "com.miui.permcenter.permissions.PermissionsEditorActivity"
                )
                putExtra("extra_pkgname", packageName)
            }
            CompatHelper.tryStartActivity(this, newIntent)
        } catch (_: Exception) {
        }

        val success = try {
            val intent = Intent().apply {
                component = ComponentName(
                    "com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity"
                )
            }
            CompatHelper.tryStartActivity(this, intent)
        } catch (_: Exception) {
            false
        }

        if (!success) {
            openAutoStartFallback()
        }
    }

    /**
     * Returns the insets unconsumed, so child views still receive them after the root is padded.
     */
    private fun applyWindowInsets(v: View, insets: WindowInsetsCompat) : WindowInsetsCompat{
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
        return insets
    }

    /**
     * Splits the string on ">" (or on "<" when it has no ">"), then bolds and colors the last
     * place segments. For example, "A > B > C" with place 2 gives parts ["A ", " B ", " C"]. "C"
     * and then "B" are trimmed and spanned at their indexOf positions. The default color is parsed
     * from a hex string with toColorInt.
     */
    private fun highlightPath(
        @StringRes stringRes: Int,
        place: Int = 1,
        color: Int = "#3478F6".toColorInt()
    ): SpannableString {
        val fullText = getString(stringRes)
        val spannable = SpannableString(fullText)

        val delimiter = if (fullText.contains(">")) ">" else "<"
        val parts = fullText.split(delimiter)

        // Fewer than two delimiters, or a place of zero or less, leaves the text unstyled. For
        // example, "A > B" splits into only two parts.
        if (parts.size <= 2 || place <= 0) return spannable // Return without span if invalid

        // Highlight the last `place` segments of the path
        for (i in 0 until place) {
            // place must not exceed the number of parts, or the index goes negative and throws,
            // which every call site here catches. Segments are counted from the end.
            val part = parts[parts.size - 1 - i].trim()
            // indexOf returns the first match, so a segment whose text also appears earlier gets
            // its span at that earlier spot.
            val start = fullText.indexOf(part)
            val end = start + part.length

            spannable.setSpan(
                StyleSpan(Typeface.BOLD),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                ForegroundColorSpan(color),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        return spannable
    }

    /**
     * This method is public. The toast is shown only when the details page started without
     * throwing. Otherwise general settings opens with no toast.
     */
    fun openAutoStartFallback() {
        try {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                data = "package:$packageName".toUri()
            }
            startActivity(intent)
            Toast.makeText(
                this,
                "Please enable auto-start & set battery as don't optimize manually",
                Toast.LENGTH_LONG
            ).show()
        } catch (_: Exception) {
            startActivity(Intent(Settings.ACTION_SETTINGS))
        }
    }



    /**
     * Reports whether the power center activity resolves through PackageManager.getActivityInfo
     * with no flags. NameNotFoundException, or any other exception, gives false.
     */
    fun isMiuiSecurityCenterInstalled(context: Context): Boolean {
        return try {
            val component =
                ComponentName("com.miui.securitycenter", "com.miui.powercenter.PowerMainActivity")
            context.packageManager.getActivityInfo(component, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        } catch (_: Exception) {
            false
        }
    }
}
