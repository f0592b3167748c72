/*
 * Shows the call history for one phone number, passed in the "user_number" extra, under a contact
 * card with buttons to dial, send an SMS or open a WhatsApp chat. onCreate wires the views,
 * adapter and listeners, then showContact fills in the name and photo and collects the database
 * call flow through CallListCollector, which replaces the calls list and hides the shimmer
 * placeholder once the adapter has the first list. Tapping a row opens a popup for copying or
 * deleting that entry. Deleting one entry or clearing the whole number goes through a shared
 * confirm dialog and then runs on IO coroutines that update both the database and the adapter.
 * SettingsFlags is set to true in onCreate and set back to false on back, destroy, leave hint or
 * after a call is placed.
 */
package com.zentenix.notchscreenview.service

import android.Manifest
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import calling.ServiceAccessGate
import calls.UserCallAdapter
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.db.CallDatabase
import com.zentenix.notchscreenview.helpers.SettingsFlags
import com.zentenix.notchscreenview.modelcall.Call
import com.zentenix.notchscreenview.utils.SharedPrefer
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.intuit.sdp.R as SdpR
import ads.AdManager
import common.ConfirmDialogBuilder
import common.FeatureType
import de.hdodenhof.circleimageview.CircleImageView
import io.supercharge.shimmerlayout.ShimmerLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import adapters.SimAdapter
import java.util.ArrayList

/**
 * Screen listing every stored call for one number, with dial, SMS and WhatsApp shortcuts and
 * per-entry removal.
 */
class UserCallHistoryActivity : AppCompatActivity() {

    // ─── Properties ───────────────────────────────────────────────────────
    var isDarkMode      = false
    /**
     * Assigned in onCreate, so applyTheme and the collector reach it through safe calls.
     */
    private var callRecycler    : RecyclerView? = null
    private var callAdapter     : UserCallAdapter?  = null
    /**
     * Runs from onCreate until the first list emitted by the call flow reaches the adapter.
     */
    private var shimmerLayout   : ShimmerLayout?  = null
    /**
     * Created on the first confirm request and then reused by both the clear-all and the
     * remove-entry dialogs, so each use resets its title, message and buttons.
     */
    private var confirmDialog  : ConfirmDialogBuilder? = null

    // ── Header ────────────────────────────────────────────────────────────
    val backButton      by lazy { findViewById<CardView>(R.id.backButton) }
    /**
     * These lazy lookups resolve on first access and cache the result, so nothing may touch them
     * before setContentView in onCreate, or they would cache a missing view.
     */
    val clearAllText    by lazy { findViewById<TextView>(R.id.tvClearAll) }
    val backArrow       by lazy { findViewById<ImageView>(R.id.ivBackArrow) }
    val clearAllCard    by lazy { findViewById<CardView>(R.id.clearAll) }

    // ── Contact Card ──────────────────────────────────────────────────────
    val profileImage    by lazy { findViewById<CircleImageView>(R.id.call_user_profile) }
    val callerName      by lazy { findViewById<TextView>(R.id.tv_caller_name) }
    val callerNumber    by lazy { findViewById<TextView>(R.id.tv_callerNumber) }

    // ── Action Buttons ────────────────────────────────────────────────────
    val whatsAppButton  by lazy { findViewById<RelativeLayout>(R.id.btn_WPcall) }
    val callButton      by lazy { findViewById<RelativeLayout>(R.id.btn_call) }
    val messageButton   by lazy { findViewById<RelativeLayout>(R.id.btn_message) }

    // ── Backgrounds ───────────────────────────────────────────────────────
    val mainLayout      by lazy { findViewById<RelativeLayout>(R.id.main) }
    val fullBackView    by lazy { findViewById<View>(R.id.viewFullBack) }
    val topHeader       by lazy { findViewById<RelativeLayout>(R.id.lay_topHeader) }
    val bottomBar       by lazy { findViewById<LinearLayout>(R.id.lay_bottomBar) }

    // ── Text Labels ───────────────────────────────────────────────────────
    val messageLabel    by lazy { findViewById<TextView>(R.id.txt3Message) }
    val smsLabel        by lazy { findViewById<TextView>(R.id.txt3Sms) }

    // ── Shimmer Views ─────────────────────────────────────────────────────
    val lightShimmer    by lazy { findViewById<LinearLayout>(R.id.linShimmerLight) }
    val darkShimmer     by lazy { findViewById<LinearLayout>(R.id.linShimmerDark) }

    // ── Card Layouts ──────────────────────────────────────────────────────
    val cardLayoutA     by lazy { findViewById<RelativeLayout>(R.id.lay_card1) }
    val cardLayoutB     by lazy { findViewById<RelativeLayout>(R.id.lay_card2) }
    val cardLayoutC     by lazy { findViewById<RelativeLayout>(R.id.lay_card3) }

    /**
     * Local copy of the latest list from the flow. The collector replaces it with a new list, and
     * the delete and clear paths change it in place before passing it to the adapter.
     */
    private var calls = ArrayList<Call>()

    // ─── Insets Helper ────────────────────────────────────────────────────
    private fun applyInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // enableEdgeToEdge lets content draw under the system bars, so the root is padded by their
        // insets. The insets are returned unconsumed, so child views still receive them.
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(
            systemBars.left,
            systemBars.top,
            systemBars.right,
            systemBars.bottom
        )
        return insets
    }

    // ─── WhatsApp ─────────────────────────────────────────────────────────
    private fun sendWhatsAppMessage(context: Context, phone: String, packageName: String) {
        // The number is already reduced to digits. setPackage limits the link to the chosen app,
        // and if that app cannot handle it startActivity throws and the user sees a toast naming
        // the package.
        try {
            val url = "https://wa.me/$phone"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.setPackage(packageName)
            context.startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(context, "Unable to open $packageName", Toast.LENGTH_SHORT).show()
        }
    }

    // ─── Selected SIM ─────────────────────────────────────────────────────
    private fun sendWithSelectedSim(
        activity         : UserCallHistoryActivity,
        phoneNumber      : String,
        subscriptionList : List<SubscriptionInfo>,
        host             : AppCompatActivity,
        selectedSim      : SubscriptionInfo
    ) {
        // Dials with the subscription id of the SIM picked in the dialog. It then clears the flag
        // and closes both this screen and any live CallHistoryScreen, so the user ends up on the
        // call UI.
        FeatureType.dialPhone(
            activity,
            phoneNumber,
            subscriptionList,
            selectedSim.subscriptionId
        )
        SettingsFlags.setFlag(false)
        host.finish()
        CallHistoryScreen.instance?.finish()
    }

    // ─── Theme ────────────────────────────────────────────────────────────
    private fun applyTheme(isDarkMode: Boolean) {

        // ── Backgrounds ───────────────────────────────────────────────────
        mainLayout.setBackgroundColor(
            ContextCompat.getColor(this, if (!isDarkMode) R.color.card_bg_light else R.color.card_bg_dark2)
        )
        // Every view in applyTheme takes a light or a dark resource depending only on the
        // isDarkMode argument. It runs once, at the end of onCreate, after the adapter and
        // listeners are set.
        fullBackView.setBackgroundColor(
            ContextCompat.getColor(this, if (!isDarkMode) R.color.bg_backside_light else R.color.bg_backside_dark)
        )
        topHeader.setBackgroundResource(
            if (!isDarkMode) R.drawable.bg_back_topbar_light
            else             R.drawable.bg_back_topbar_dark
        )
        bottomBar.setBackgroundResource(
            if (!isDarkMode) R.drawable.bg_back_bottombar_light
            else             R.drawable.bg_back_bottombar_dark
        )

        // ── Text ──────────────────────────────────────────────────────────
        callerName.setTextColor(
            ContextCompat.getColor(this, if (!isDarkMode) R.color.black else R.color.white)
        )
        callerNumber.setTextColor(
            ContextCompat.getColor(this, if (!isDarkMode) R.color.black_50 else R.color.white_50)
        )

        // ── Buttons ───────────────────────────────────────────────────────
        whatsAppButton.setBackgroundResource(
            if (!isDarkMode) R.drawable.bg_btn_historyoption_dark
            else             R.drawable.bg_btn_historyoption_light
        )
        // The message button uses the same drawable choice as the WhatsApp button. The call button
        // is not restyled here.
        messageButton.setBackgroundResource(
            if (!isDarkMode) R.drawable.bg_btn_historyoption_dark
            else             R.drawable.bg_btn_historyoption_light
        )

        messageLabel.setTextColor(
            ContextCompat.getColor(this, if (!isDarkMode) R.color.black_50 else R.color.white_50)
        )
        smsLabel.setTextColor(
            ContextCompat.getColor(this, if (!isDarkMode) R.color.black_50 else R.color.white_50)
        )

        // ── Recycler ──────────────────────────────────────────────────────
        callRecycler?.setBackgroundColor(
            ContextCompat.getColor(this, if (!isDarkMode) R.color.card_bg_light else R.color.card_bg_dark2)
        )

        // ── Card Layouts ──────────────────────────────────────────────────
        ViewCompat.setBackgroundTintList(
            cardLayoutA,
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    if (!isDarkMode) R.color.card_bg_light else R.color.card_bg_dark
                )
            )
        )

        // All three card layouts get the same tint, so a change to one colour should be repeated
        // for the others.
        ViewCompat.setBackgroundTintList(
            cardLayoutB,
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    if (!isDarkMode) R.color.card_bg_light else R.color.card_bg_dark
                )
            )
        )

        ViewCompat.setBackgroundTintList(
            cardLayoutC,
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    if (!isDarkMode) R.color.card_bg_light else R.color.card_bg_dark
                )
            )
        )

        // ── Header Buttons ────────────────────────────────────────────────
        backButton.setCardBackgroundColor(
            ContextCompat.getColor(this, if (!isDarkMode) R.color.white else R.color.dark_box)
        )
        clearAllCard.setCardBackgroundColor(
            ContextCompat.getColor(this, if (!isDarkMode) R.color.white else R.color.dark_box)
        )

        clearAllText.setTextColor(
            ContextCompat.getColor(this, if (!isDarkMode) R.color.black else R.color.white)
        )
        // A colour filter tints the arrow image itself rather than its background.
        backArrow.setColorFilter(
            ContextCompat.getColor(this, if (!isDarkMode) R.color.black else R.color.white)
        )
    }

    // ─── WhatsApp Helpers ─────────────────────────────────────────────────
    private fun isAppInstalled(context: Context, packageName: String): Boolean {
        // getPackageInfo throws NameNotFoundException when the package cannot be found. That
        // exception becomes false, and any other exception passes through.
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Bottom sheet shown only when both WhatsApp packages are installed. Each option dismisses the
     * sheet and opens the chat in that package.
     */
    private fun showWhatsAppChooser(context: Context, phone: String) {
        val dialog = BottomSheetDialog(context, R.style.TransparentBottomSheetDialog)
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_whatsapp_choice, null)

        val btnWhatsApp         = dialogView.findViewById<LinearLayout>(R.id.btnWhatsApp)
        val btnWhatsAppBusiness = dialogView.findViewById<LinearLayout>(R.id.btnWhatsAppBusiness)
        val btnClose            = dialogView.findViewById<RelativeLayout>(R.id.btnClose)

        val cardBack            = dialogView.findViewById<CardView>(R.id.cardBackDialog)
        val dialogTitleText     = dialogView.findViewById<TextView>(R.id.dialogTitleText)
        val dialogSubText       = dialogView.findViewById<TextView>(R.id.dialogSubText)
        val txtCancelDialog     = dialogView.findViewById<TextView>(R.id.txtCancelDialog)
        val txtWhatsAppTitle    = dialogView.findViewById<TextView>(R.id.txt4Wa)
        val txtWhatsAppBusiness = dialogView.findViewById<TextView>(R.id.txt4WaBus)
        val viewSeparator       = dialogView.findViewById<View>(R.id.viewSeparatorDialog)

        // Reads the theme from SharedPrefer rather than the activity's isDarkMode field, so the
        // sheet follows the stored preference.
        val isDarkMode = SharedPrefer.isCurrentThemeDark(context)

        cardBack.setCardBackgroundColor(
            ContextCompat.getColor(context, if (!isDarkMode) R.color.card_bg_light else R.color.card_bg_dark)
        )

        dialogTitleText.setTextColor(
            ContextCompat.getColor(context, if (!isDarkMode) R.color.black else R.color.white)
        )

        txtWhatsAppTitle.setTextColor(
            ContextCompat.getColor(context, if (!isDarkMode) R.color.black else R.color.white)
        )

        txtWhatsAppBusiness.setTextColor(
            ContextCompat.getColor(context, if (!isDarkMode) R.color.black else R.color.white)
        )

        dialogSubText.setTextColor(
            ContextCompat.getColor(context, if (!isDarkMode) R.color.black_50 else R.color.white_50)
        )

        txtCancelDialog.setTextColor(
            ContextCompat.getColor(context, if (!isDarkMode) R.color.black_50 else R.color.white_50)
        )

        viewSeparator.setBackgroundColor(
            ContextCompat.getColor(context, if (!isDarkMode) R.color.black_10 else R.color.white_10)
        )

        // The sheet is dismissed before the app is launched. Any exception from dismiss is
        // ignored, so the launch still happens.
        btnWhatsApp.setOnClickListener {
            try {
                dialog.dismiss()
            } catch (e: Exception) {
            }

            sendWhatsAppMessage(context, phone, "com.whatsapp")
        }

        btnWhatsAppBusiness.setOnClickListener {
            try {
                dialog.dismiss()
            } catch (e: Exception) {
            }

            sendWhatsAppMessage(context, phone, "com.whatsapp.w4b")
        }

        btnClose.setOnClickListener {
            try {
                dialog.dismiss()
            } catch (e: Exception) {
            }
        }

        // The content view must be set before show, or the sheet would open empty.
        dialog.setContentView(dialogView)
        dialog.show()
    }

    /**
     * Checks the length of the raw input, before stripping non-digits. For example, "+44 20 7946
     * 0000" has 16 characters and is rejected, while "+44 2079460000" has 14 characters, passes
     * and becomes "442079460000". Input shorter than 7 characters, blank input or null input only
     * shows a toast.
     */
    fun openWhatsAppChat(context: Context, fullPhoneNumber: String?) {
        if (
            fullPhoneNumber.isNullOrBlank() ||
            fullPhoneNumber.length < 7 ||
            fullPhoneNumber.length >= 16
        ) {
            Toast.makeText(context, "Enter valid phone number", Toast.LENGTH_SHORT).show()
            return
        }

        // wa.me takes digits only, so spaces, "+", dashes and brackets are dropped.
        val phone = fullPhoneNumber.filter {
            it.isDigit()
        }

        val whatsApp = isAppInstalled(context, "com.whatsapp")
        val whatsAppBusiness = isAppInstalled(context, "com.whatsapp.w4b")

        // If both apps are installed the user chooses one. If only one is installed its chat opens
        // directly. If neither is installed a toast is shown.
        when {
            whatsApp && whatsAppBusiness -> {
                showWhatsAppChooser(context, phone)
            }

            whatsApp -> {
                sendWhatsAppMessage(context, phone, "com.whatsapp")
            }

            whatsAppBusiness -> {
                sendWhatsAppMessage(context, phone, "com.whatsapp.w4b")
            }

            else -> {
                Toast.makeText(
                    context,
                    "WhatsApp not installed",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    // ─── SIM Selection Dialog ─────────────────────────────────────────────
    fun showSimSelection(
        context       : AppCompatActivity,
        subscriptions : List<SubscriptionInfo>,
        phoneNumber   : String
    ) {
        // Both READ_PHONE_STATE and READ_PHONE_NUMBERS must be granted. If either is missing, the
        // method returns silently and no dialog appears.
        val hasPhone = ContextCompat.checkSelfPermission(
            context, Manifest.permission.READ_PHONE_STATE
        ) == PackageManager.PERMISSION_GRANTED

        val hasNumbers = ContextCompat.checkSelfPermission(
            context, Manifest.permission.READ_PHONE_NUMBERS
        ) == PackageManager.PERMISSION_GRANTED

        if (!hasPhone || !hasNumbers) return

        val dialog = Dialog(context)
        dialog.setContentView(R.layout.dialog_sim_selection)

        // The transparent window background lets the layout's own shape show. MATCH_PARENT makes
        // the dialog span the screen width.
        dialog.window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        val dialogBg     = dialog.findViewById<ConstraintLayout>(R.id.lSimDialogBg)
        val simTitle     = dialog.findViewById<TextView>(R.id.dialog_title)
        val simRecyclers = dialog.findViewById<RecyclerView>(R.id.sim_list)

        // Unlike the WhatsApp sheet, this dialog follows the activity's isDarkMode field set in
        // onCreate.
        simTitle.setTextColor(
            context.getColor(if (!isDarkMode) R.color.black else R.color.white)
        )

        ViewCompat.setBackgroundTintList(
            dialogBg,
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    context,
                    if (!isDarkMode) R.color.light_box else R.color.card_bg_dark
                )
            )
        )
        simRecyclers.layoutManager = LinearLayoutManager(context)
        // When a SIM is picked, the call is placed on that subscription, which finishes this
        // activity, and then the dialog is dismissed.
        simRecyclers.adapter = SimAdapter(context, subscriptions, isDarkMode) { selectedSim ->
            sendWithSelectedSim(this, phoneNumber, subscriptions, context, selectedSim)
            dialog.dismiss()
        }

        // The dialog is skipped if the activity is already finishing, so no window is attached to
        // a closing activity.
        if (!context.isFinishing) {
            dialog.show()
        }
    }

    // ─── Confirm Dialogs ──────────────────────────────────────────────────
    fun confirmClearHistory(callNumber: String?) {
        // Creates the shared builder on first use. The null check below stops the method if attach
        // still leaves it null.
        if (confirmDialog == null) {
            confirmDialog = ConfirmDialogBuilder().attach(this)
        }

        if (confirmDialog == null) return

        // Confirming runs the number-wide clear, which also finishes this screen. Cancelling does
        // nothing.
        confirmDialog
            ?.setTitle("Clear Call History?")
            ?.setMessage("This will delete all call history entries from this number.")
            ?.setPositiveButton("Clear All")
            ?.setNegativeButton("Cancel")
            ?.show(
                onOk = {
                    launchClearNumberHistory(callNumber)
                },
                onCancel = { }
            )
    }

    /**
     * Same lazy builder as confirmClearHistory. The title quotes the entry's name, and confirming
     * deletes only that entry by id.
     */
    private fun showRemoveCallDialog(call: Call) {
        if (confirmDialog == null) {
            confirmDialog = ConfirmDialogBuilder().attach(this)
        }

        if (confirmDialog == null) return

        confirmDialog
            ?.setTitle("Remove \"${call.name}\"?")
            ?.setMessage("This will delete this call entry from your Call History.")
            ?.setPositiveButton("Remove")
            ?.setNegativeButton("Cancel")
            ?.show(
                onOk = {
                    launchDeleteCall(call)
                },
                onCancel = { }
            )
    }

    // ─── Call Options Dialog ──────────────────────────────────────────────
    private fun showCallOptions(call: Call, anchorView: View) {

        // Inflated without a parent because the PopupWindow hosts it.
        val dialogView = LayoutInflater.from(this)
            .inflate(R.layout.dialog_contact_options, null)

        // Measuring with UNSPECIFIED specs gives the popup's natural width before it is shown.
        // That width is needed below to compute xOffset.
        dialogView.measure(
            View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            ),
            View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            )
        )

        // A focusable popup takes input focus, so the back key and touches outside close it
        // instead of reaching the list.
        val popupWindow = PopupWindow(
            dialogView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )

        popupWindow.elevation = 16f
        // The popup gets a transparent background drawable so that touches outside it can dismiss
        // it.
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true
        popupWindow.animationStyle = android.R.style.Animation_Dialog

        // ── Views ─────────────────────────────────────────────────────────
        val dialogBackground = dialogView.findViewById<LinearLayout>(R.id.linHistoryDeleteDialog)

        val titleText = dialogView.findViewById<TextView>(R.id.tvDialogTitle)
        val copyText = dialogView.findViewById<TextView>(R.id.txtCopyNumberDialog)
        val deleteText = dialogView.findViewById<TextView>(R.id.txtDeleteText)

        val copyIcon = dialogView.findViewById<ImageView>(R.id.ivCopyNumber)
        val deleteIcon = dialogView.findViewById<ImageView>(R.id.imgDeleteDialogHist)

        // The theme is read from preferences each time the popup opens.
        val isDark = SharedPrefer.isCurrentThemeDark(this)

        // ── Theme Apply ───────────────────────────────────────────────────
        ViewCompat.setBackgroundTintList(
            dialogBackground,
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    if (!isDark) R.color.light_box else R.color.card_bg_dark3
                )
            )
        )

        titleText.setTextColor(
            getColor(if (!isDark) R.color.black else R.color.white)
        )

        copyText.setTextColor(
            getColor(if (!isDark) R.color.black_75 else R.color.white_75)
        )

        deleteText.setTextColor(
            getColor(if (!isDark) R.color.black_75 else R.color.white_75)
        )

        copyIcon.imageTintList =
            ColorStateList.valueOf(
                ContextCompat.getColor(this, if (!isDark) R.color.black else R.color.white)
            )

        deleteIcon.imageTintList =
            ColorStateList.valueOf(
                ContextCompat.getColor(this, if (!isDark) R.color.black else R.color.white)
            )

        // ── Name ──────────────────────────────────────────────────────────
        titleText.text = call.name

        // ── Copy Button ───────────────────────────────────────────────────
        dialogView.findViewById<LinearLayout>(R.id.llCopyNumber).setOnClickListener {

            // Copies the entry's raw stored number, labelled "phone", then closes the popup.
            val clipboard =
                getSystemService(CLIPBOARD_SERVICE) as ClipboardManager

            clipboard.setPrimaryClip(
                ClipData.newPlainText(
                    "phone",
                    call.number
                )
            )

            Toast.makeText(
                this,
                "Number copied!",
                Toast.LENGTH_SHORT
            ).show()

            popupWindow.dismiss()
        }

        // ── Delete Button ─────────────────────────────────────────────────
        dialogView.findViewById<LinearLayout>(R.id.llDeleteContact).setOnClickListener {

            // The popup is closed before the confirm dialog opens, so the two never show at once.
            popupWindow.dismiss()

            showRemoveCallDialog(call)
        }

        // ── Show Near Icon ────────────────────────────────────────────────
        val popupWidth = dialogView.measuredWidth

        // Puts the popup's right edge 30sdp inside the anchor's right edge. For example, an 1000
        // px anchor, a 400 px popup and 30sdp equal to 80 px give 1000 - 400 - 80 = 520 px.
        val xOffset = anchorView.width - popupWidth -
                resources.getDimensionPixelSize(SdpR.dimen._30sdp)

        // showAsDropDown normally places the popup below the anchor. A y offset of minus the
        // anchor height lifts its top level with the row's top.
        popupWindow.showAsDropDown(
            anchorView,
            xOffset,
            -anchorView.height,
            Gravity.START
        )
    }

    // ─── Database ─────────────────────────────────────────────────────────
    suspend fun removeCallById(callId: Int?) = withContext(Dispatchers.IO) {
        // The database row is deleted only when callId is non-null. The local list is filtered
        // either way, and a null id removes entries whose id is null. The adapter is refreshed on
        // Main. Any exception is ignored, so a failed delete shows no error.
        try {
            callId?.let {
                CallDatabase.getInstance(this@UserCallHistoryActivity)
                    .callDao()
                    .deleteById(it)
            }

            calls.removeIf {
                it.id == callId
            }

            withContext(Dispatchers.Main) {
                callAdapter?.updateList(calls)
            }

        } catch (e: Exception) {
        }
    }

    /**
     * Deletes every stored call for the number, empties the local list, refreshes the adapter,
     * sets result code 11111 for the caller and finishes. A null number skips the database delete
     * but still empties the list and finishes. Exceptions are ignored.
     */
    suspend fun clearCallsForNumber(callNumber: String?) {
        withContext(Dispatchers.IO) {
            try {
                callNumber?.let {
                    CallDatabase.getInstance(this@UserCallHistoryActivity)
                        .callDao()
                        .deleteByNumber(it)
                }

                calls.clear()

                withContext(Dispatchers.Main) {
                    callAdapter?.updateList(calls)
                }

                setResult(11111)
                finish()

            } catch (e: Exception) {
            }
        }
    }

    // ─── Call Listener ────────────────────────────────────────────────────
    private inner class CallListCollector(
        private val activity: UserCallHistoryActivity
    ) : FlowCollector<List<Call>> {

        /**
         * Copies each emission into a new ArrayList, so later in-place removals do not change the
         * emitted list. The completion callback of updateList is what hides the shimmer and shows
         * the list, so the placeholder stays until the first emission is applied.
         */
        override suspend fun emit(value: List<Call>) {
            activity.calls = ArrayList(value)
            activity.callAdapter?.updateList(activity.calls) {
                activity.shimmerLayout?.stopShimmerAnimation()
                activity.shimmerLayout?.visibility = View.GONE
                activity.callRecycler?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Uses a standalone IO scope that is not tied to the lifecycle, so the delete continues even
     * if the activity finishes meanwhile.
     */
    private fun launchDeleteCall(call: Call) {
        CoroutineScope(Dispatchers.IO).launch {
            removeCallById(call.id)
        }
    }

    /**
     * Same standalone scope as launchDeleteCall. The clear finishes the activity from inside the
     * coroutine.
     */
    private fun launchClearNumberHistory(callNumber: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            clearCallsForNumber(callNumber)
        }
    }

    // ─── Click Handlers ───────────────────────────────────────────────────
    private fun onSmsClicked(phoneNumber: String?) {
        // Opens an SMS composer for the number with an empty body. A null number does nothing, and
        // a failure to start is ignored.
        phoneNumber?.let {
            Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("smsto:$it")
                putExtra("sms_body", "")
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }.also {
                try {
                    startActivity(it)
                } catch (e: Exception) {
                }
            }
        }
    }

    // ─── Contact Info Loader ──────────────────────────────────────────────
    fun showContact(contactNumber: String) {
        // Selecting the name view lets a marquee ellipsize, if the layout sets one, start
        // scrolling long names.
        callerName.isSelected = true
        callerNumber.text = contactNumber
        // The name lookup is a suspend call on Main. A null or blank result shows "Unknown
        // Number".
        CoroutineScope(Dispatchers.Main).launch {
            val name = ServiceAccessGate.getContactName(this@UserCallHistoryActivity, contactNumber)
            callerName.text = name.takeIf { !it.isNullOrBlank() } ?: "Unknown Number"
        }
        // The photo is looked up synchronously on the calling thread. When no photo is found, the
        // profile view keeps its current image.
        val photo = loadContactPhoto(this, contactNumber)
        if (photo != null) profileImage.setImageBitmap(photo)
        val callDao = CallDatabase.getInstance(this).callDao()
        // Collection runs in lifecycleScope, so it stops when the activity is destroyed. Each
        // emission passes through CallListCollector, and errors end collection silently.
        lifecycleScope.launch {
            try {
                callDao.getCallFlow(contactNumber).collect(CallListCollector(this@UserCallHistoryActivity))
            } catch (e: Exception) {
            }
        }
    }

    // ─── Photo Loader ─────────────────────────────────────────────────────
    fun loadContactPhoto(context: Context, phoneNumber: String?): Bitmap? {
        // Finds the first contact whose number matches through PhoneLookup and decodes that
        // contact's photo. The true flag asks for the high-resolution photo when there is one.
        // Returns null for an empty number, no match or no photo. The cursor and stream are closed
        // by use.
        if (phoneNumber.isNullOrEmpty()) return null
        val resolver = context.contentResolver
        val uri = Uri.withAppendedPath(
            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
            Uri.encode(phoneNumber)
        )
        val cursor = resolver.query(uri, arrayOf(ContactsContract.PhoneLookup._ID), null, null, null)
        return cursor?.use {
            if (it.moveToFirst()) {
                val contactId = it.getLong(it.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID))
                val photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)
                val input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, photoUri, true)
                input?.use { stream -> BitmapFactory.decodeStream(stream) }
            } else null
        }
    }

    /**
     * The flag is cleared after the default back handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        SettingsFlags.setFlag(false)
    }

    // ─── onCreate ─────────────────────────────────────────────────────────
    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout must be set before any lazy view property is read.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_call_history)
        enableEdgeToEdge()
        // The theme is read once here. Later changes to the preference do not restyle this screen
        // until it is recreated.
        isDarkMode = SharedPrefer.isCurrentThemeDark(this)
        AdManager.loadAds(this)
        try {
            // Any failure while registering the insets listener is ignored, and the screen then
            // keeps its layout padding.
            ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.main)) { v, insets ->
                applyInsets(v, insets)
            }
        } catch (e: Exception) {
        }
        // Set to true while this screen is open. Each exit path below sets it back to false.
        SettingsFlags.setFlag(true)
        callRecycler = findViewById(R.id.rec_UserCallHistory)
        shimmerLayout = findViewById(R.id.CallHistory_shimmer)

        // Exactly one of the two shimmer variants is visible, matching the theme.
        lightShimmer.visibility = if (isDarkMode) View.GONE else View.VISIBLE
        darkShimmer.visibility = if (!isDarkMode) View.GONE else View.VISIBLE
        shimmerLayout?.startShimmerAnimation()

        callRecycler?.layoutManager = LinearLayoutManager(this)
        // A tap on a row opens the options popup anchored to the tapped view. A null view is
        // ignored.
        callAdapter = UserCallAdapter(this, isDarkMode,
            object : UserCallAdapter.OnCallClickListener {
                override fun onCallClick(callItem: Call, view: View?) {
                    view?.let { showCallOptions(callItem, it) }
                }
            })
        callRecycler?.adapter = callAdapter
        // If the extra is missing, no contact is loaded, and the call and WhatsApp buttons do
        // nothing.
        val userNumber = intent.getStringExtra("user_number")
        userNumber?.let { showContact(it) }
        backButton.setOnClickListener {
            onBackPressed()
        }
        callButton.setOnClickListener {
            userNumber?.let {
                // Both phone permissions are required. Without them, the tap does nothing and no
                // prompt is shown.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED) {
                    val subscriptionManager = getSystemService(TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
                    val simList = subscriptionManager.activeSubscriptionInfoList
                    // The SIM picker is shown only when more than one SIM is active and no default
                    // voice subscription resolves. Otherwise FeatureType.dialPhone runs without an
                    // explicit subscription id.
                    if (simList != null && simList.size > 1 && subscriptionManager.getActiveSubscriptionInfo(SubscriptionManager.getDefaultVoiceSubscriptionId()) == null) {
                        showSimSelection(this, simList, it)
                    } else {
                        // Dials without an explicit subscription id, then clears the flag and
                        // closes this screen and CallHistoryScreen.
                        FeatureType.dialPhone(this, it, simList)
                        SettingsFlags.setFlag(false)
                        finish()
                        CallHistoryScreen.instance?.finish()
                    }
                }
            }
        }
        messageButton.setOnClickListener {
            onSmsClicked(userNumber)
        }
        whatsAppButton.setOnClickListener {
            userNumber?.let { openWhatsAppChat(this, it) }
        }
        // Applied after the adapter and views exist, so the recycler's background is set too.
        applyTheme(isDarkMode)

        clearAllCard.setOnClickListener {
                // The number comes from the intent extra, so a missing extra reaches the clear
                // path as null.
                confirmClearHistory(userNumber)
        }
    }

    /**
     * Clears the flag on every destroy, including one caused by a finish in another path.
     */
    override fun onDestroy() {
        super.onDestroy()
        SettingsFlags.setFlag(false)
    }

    /**
     * When the user leaves, for example with the home key, this screen and CallHistoryScreen are
     * both closed rather than kept in the back stack.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        SettingsFlags.setFlag(false)
        finish()
        CallHistoryScreen.instance?.finish()
    }
}
