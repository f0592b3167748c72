/*
 * A transparent activity that runs one of three short tasks, chosen by the "action_type" extra:
 * dial a phone number (asking which SIM when needed), ask for microphone permission, or handle
 * text shared through the process-text intent. onCreate picks the path, and paths that need
 * permissions go through requestPermissions, whose success lambda continues the flow. A denial
 * opens a dialog that points to the app's settings page. The paths end in onBackPressed, which
 * clears the SettingsFlags dialog flag before the activity closes, and finish turns off the exit
 * animation.
 */
package com.zentenix.notchscreenview.activity

import common.FeatureType
import common.PermissionCallback
import common.PermissionRequester
import common.ProcessTextPolicy

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.askAI.AiAssistant
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.helpers.SettingsFlags
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.zentenix.notchscreenview.utils.SharedPrefer

import cook.compat.CookDeviceProfile

import adapters.SimAdapter
import com.telrevia.cook.feature.home.MainActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OuterDialogTransparentActivity : AppCompatActivity() {
    /**
     * Only audio recording is requested, and only on the microphone path; the SIM path asks
     * FeatureType for its own permission list.
     */
    private val permissions: Array<String> = arrayOf(Manifest.permission.RECORD_AUDIO)

    /**
     * The zero transition is applied after super.finish so the activity leaves without an exit
     * animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Each exit path calls this method, so the dialog-showing flag is cleared before the default
     * back handling finishes the activity.
     */
    override fun onBackPressed() {
        SettingsFlags.setDialogShowing(false)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On a device that CookDeviceProfile rejects, the activity closes at once and does not
        // clear the dialog flag.
        if (!CookDeviceProfile.isAllowedDevice()) {
            finish()
            return
        }

        // A missing extra becomes "", which matches neither constant, so the process-text path
        // runs.
        val action = intent.getStringExtra("action_type") ?: ""
        if (action == simDialogAction) {
            // If the overlay check fails, the required permissions are requested first; the
            // success lambda checks overlay permission again before it dials.
            if (!FeatureType.hasOverlayPermission(this)) {
                requestPermissions(FeatureType.requiredPermissions()) { continueAfterPermissionGranted() }
            } else {
                handlePhoneNumber()
            }
        } else if (action == microphoneAction) {
            requestPermissions(permissions) { onMicrophonePermissionGranted() }
        } else {
            handleProcessText()
        }
    }

    /**
     * Dials only if the overlay check now passes; otherwise it returns without dialing or closing.
     */
    private fun continueAfterPermissionGranted() {
        if (FeatureType.hasOverlayPermission(this)) {
            handlePhoneNumber()
        }
    }

    /**
     * The microphone path needs only the grant itself, so success just closes the activity.
     */
    private fun onMicrophonePermissionGranted() {
        onBackPressed()
    }

    /**
     * When the user leaves the activity with Home, the flag is cleared and the activity finishes;
     * any exception is ignored.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        try {
            SettingsFlags.setDialogShowing(false)
            finish()
        } catch (_: Exception) {
        }
    }

    /**
     * b runs only from onSuccess. onDenied shows the deny dialog, and the rationale and
     * permanent-denial callbacks do nothing.
     */
    fun requestPermissions(permArr: Array<String>, b: () -> Unit) {
        PermissionRequester().request(
            this,
            true,
            permArr,
            activityResultRegistry,
            object : PermissionCallback {
                override fun onRationale() {
                }

                override fun onSuccess() {
                    b.invoke()

                }

                override fun onDenied() {
                    showPermissionDeniedDialog()
                }

                override fun onPermanentlyDenied() {
                }

            })
    }

    fun handleProcessText() {
        // A missing or null extra becomes an empty string.
        val text = intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT)?.toString().orEmpty()
        val aiText = ProcessTextPolicy.isEnabled(this)
        // Without the accessibility service or this choice, the main screen opens; it takes no text
        if (text.isNotEmpty() && (!MyAccesibilityService.isServiceRunning() || !aiText)) {
            val intent = Intent(this, MainActivity::class.java)
            // TaskStackBuilder starts MainActivity as the root of a new task, so this transparent
            // activity does not stay below it.
            TaskStackBuilder.create(this).addNextIntent(intent).startActivities()
            onBackPressed()
        } else {
            if (text.isNotEmpty()) {
                // launch returns at once, so onBackPressed below runs without waiting for the
                // answer; the scope is not tied to this activity's lifecycle.
                CoroutineScope(Dispatchers.Main).launch {
                    AiAssistant.answer(this@OuterDialogTransparentActivity, text)
                }
            }
            onBackPressed()
        }
    }

    fun handlePhoneNumber() {
        val number = intent.getStringExtra("phone_number").orEmpty()
        // Without a number there is nothing to dial, so the activity closes.
        if (number.isEmpty()) {
            onBackPressed()
            return
        }
        val subscriptionManager = getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
        // The list may be null, for example when there are no active subscriptions; dialPhone then
        // receives null.
        val subscriptions = subscriptionManager.activeSubscriptionInfoList

        // Example: with two active SIMs and no default voice SIM, the default id does not match
        // any active subscription, so the lookup returns null and the user must choose. With one
        // SIM or a valid default, the number is dialed directly.
        if (subscriptions != null && subscriptions.size > 1 && subscriptionManager.getActiveSubscriptionInfo(SubscriptionManager.getDefaultVoiceSubscriptionId()) == null) {
            showSimSelectionDialog(this, subscriptions, number)
        } else {
            FeatureType.dialPhone(this, number, subscriptions)
            onBackPressed()
        }
    }

    private fun showPermissionDeniedDialog() {
        try {
            val builder = AlertDialog.Builder(this)
            val dialogView = layoutInflater.inflate(R.layout.dialog_setting_deny, null)
            val title = dialogView.findViewById<TextView?>(R.id.txtTitle)
            val desc = dialogView.findViewById<TextView?>(R.id.txtDesc)
            // In this layout, the txtPositive view serves as Cancel and txtNegative as Setting.
            val cancelButton = dialogView.findViewById<TextView?>(R.id.txtPositive)
            val settingsButton = dialogView.findViewById<TextView?>(R.id.txtNegative)

            title?.text = "Permission Needed!"
            desc?.text = "Click on Setting > Permission > allow all Permission "
            cancelButton?.text = "Cancel"
            settingsButton?.text = "Setting"
            builder.setView(dialogView)
            val setDialog = builder.create()
            setDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            cancelButton?.setOnClickListener {
                setDialog.dismiss()
            }
            settingsButton?.setOnClickListener {
                setDialog.dismiss()

                // The app-details settings page opens only while overlay permission is still
                // missing.
                if (!FeatureType.hasOverlayPermission(this@OuterDialogTransparentActivity)) {
                    try {
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        val uri =
                            Uri.fromParts(
                                "package",
                                this@OuterDialogTransparentActivity.packageName,
                                null
                            )
                        intent.data = uri
                        this@OuterDialogTransparentActivity.startActivity(intent)
                    } catch (_: Exception) {

                    }
                }

            }
            // The dismiss listener is set after show, so closing the dialog with either button, or
            // dismissing it any other way, ends the activity.
            if (!isFinishing) setDialog.show()
            setDialog.setOnDismissListener {
                onBackPressed()
            }
        } catch (_: Exception) {

        }
    }

    fun showSimSelectionDialog(
        context: Activity,
        subscriptions: List<SubscriptionInfo>,
        phoneNumber: String
    ) {
        try {
            val dialog = Dialog(context)
            dialog.setContentView(R.layout.dialog_sim_selection)
            dialog.window?.run {
                setBackgroundDrawableResource(android.R.color.transparent)
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            val dialogBg: ConstraintLayout = dialog.findViewById(R.id.lSimDialogBg)
            val tvTitle: TextView = dialog.findViewById(R.id.dialog_title)
            val call_sim_list: RecyclerView = dialog.findViewById(R.id.sim_list)
            // The value from MyAppIsland wins, and the stored theme preference is used only when
            // that value is null.
            val isDark =
                MyAppIsland.onStartedEvent() ?: SharedPrefer.isCurrentThemeDark(context)
            tvTitle.setTextColor(
                if (!isDark) context.getColor(R.color.black) else context.getColor(
                    R.color.white
                )
            )
            ViewCompat.setBackgroundTintList(
                dialogBg,
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context,
                        if (!isDark) R.color.light_box else R.color.card_bg_dark
                    )
                )
            )
            call_sim_list.layoutManager = LinearLayoutManager(context)
            call_sim_list.adapter =
                SimAdapter(context, subscriptions, isDark)
                { info ->
                    dialog.setOnDismissListener(null)
                    dialog.dismiss()
                    chooseSubscription(context, phoneNumber, subscriptions, info)
                }

            // Dismissing the dialog without picking a row (for example with back or a touch
            // outside it) closes the activity without dialing.
            dialog.setOnDismissListener { onSimDialogDismissed() }
            dialog.show()
        } catch (_: Exception) {
            // If building the dialog fails, for example when a view id is missing, the activity
            // closes instead of staying invisible.
            onBackPressed()
        }
    }

    private fun onSimDialogDismissed() {
        onBackPressed()
    }

    private fun chooseSubscription(
        context: Activity,
        phoneNumber: String,
        subscriptions: List<SubscriptionInfo>,
        info: SubscriptionInfo,
    ) {
        // The chosen row's subscriptionId is passed, so the call uses that SIM and not the
        // default.
        FeatureType.dialPhone(context, phoneNumber, subscriptions, info.subscriptionId)
        onBackPressed()
    }

    companion object {
        /**
         * Callers put these values in the "action_type" extra, and onCreate compares them with ==.
         */
        val simDialogAction = "show_choose_sim_dialog"
        val microphoneAction = "show_microphone_permission"
    }
}
