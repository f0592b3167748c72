/*
 * Shows the stored call history as a list and lets the user dial, text, message on WhatsApp, copy,
 * remove or clear entries. onCreate reads callFlow, which opens the CallDao, and collects its
 * lists into callsList and the CallAdapter, switching from the loading view to the list on the
 * first emission. Remove and clear-all go through a shared confirm dialog, change the database on
 * the IO dispatcher, then mirror the change in callsList and push it to the adapter on the main
 * thread. While the screen is open, the static instance points at it and the SettingsFlags flag is
 * true; back, destroy and leaving the app reset both. Ad containers are filled by one of several
 * helpers, chosen from MyAppIsland settings.
 */
package com.zentenix.notchscreenview.service

import ads.AdManager
import ads.InterstitialAdHelper
import common.ConfirmDialogBuilder
import common.FeatureType
import util.ViewHelper

import ads.BannerHelper

import calls.CallAdapter
import calls.CallDao

import adapters.SimAdapter

import android.Manifest
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.db.CallDatabase
import com.zentenix.notchscreenview.helpers.BannerAdLoader
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.helpers.NativeAdHelper
import com.zentenix.notchscreenview.helpers.SettingsFlags
import com.zentenix.notchscreenview.modelcall.Call
import com.zentenix.notchscreenview.utils.SharedPrefer
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.intuit.sdp.R as SdpR

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.util.ArrayList

/**
 * Serves as the adapter's CallActionListener, so each row action (dial, SMS, WhatsApp, history,
 * menu) calls back into the methods below.
 */
class CallHistoryScreen : AppCompatActivity(), CallAdapter.CallActionListener {
    /**
     * View lookups are lazy and resolve on first access, so none may be touched before
     * setContentView in onCreate.
     */
    private val backButton by lazy { findViewById<CardView>(R.id.backButton) }
    private val backArrow by lazy { findViewById<ImageView>(R.id.ivBackArrow) }
    private val clearAllText by lazy { findViewById<TextView>(R.id.tvClearAll) }
    private val loadingLayout by lazy { findViewById<ConstraintLayout>(R.id.cl_loading) }
    private val mainLayout by lazy { findViewById<LinearLayout>(R.id.main) }
    private val titleText by lazy { findViewById<TextView>(R.id.txt1Title) }
    private val emptyText by lazy { findViewById<TextView>(R.id.tvEmptyLayout) }
    private val clearAllCard by lazy { findViewById<CardView>(R.id.clearAll) }

    private val firstCard by lazy { findViewById<CardView>(R.id.cdadd) }
    private val secondCard by lazy { findViewById<CardView>(R.id.cdadd2) }
    private val thirdCard by lazy { findViewById<CardView>(R.id.cdadd3) }
    private val fbAttachFrame by lazy { findViewById<FrameLayout>(R.id.framefbattach) }
    private var recyclerView: RecyclerView? = null

    private var adapter: CallAdapter? = null
    /**
     * Copy of the latest list from callFlow; the remove, clear and history-result paths edit it in
     * place and then hand it back to the adapter. It stays null until the first emission.
     */
    private var callsList: ArrayList<Call>? = null
    private var isDarkTheme: Boolean = false
    /**
     * Set only by openHistory and read by onUserLeaveHint to tell a launch of the history screen
     * apart from the user leaving the app.
     */
    private var lastClickTime: Long = 0
    /**
     * The row whose history screen was opened last; handleDeleteResult uses it to know which
     * entries to drop.
     */
    private var selectedCall: Call? = null

    companion object {
        /**
         * Static handle to the open screen, set in onCreate and cleared on back, destroy and user
         * leave.
         */
        var instance: CallHistoryScreen? = null
    }

    /**
     * Registered as a field initializer, so the launcher exists before the activity is started,
     * which registerForActivityResult requires.
     */
    private val activityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        handleDeleteResult(it)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Resets the shared flag and the static handle together, the same pair of steps as
        // onDestroy and onUserLeaveHint.
        SettingsFlags.setHandleRemoveViewFromActivityResult(false)
        instance = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_history_screen)
        // Edge-to-edge drawing puts content under the system bars, so the insets listener below
        // pads the root view back in.
        enableEdgeToEdge()
        isDarkTheme = SharedPrefer.isCurrentThemeDark(this)
        AdManager.loadAds(this)

        try {
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
                applyInsets(v, insets)
            }
        } catch (_: Exception) {
        }
        // Raised for as long as this screen is open; every exit path lowers it again.
        SettingsFlags.setHandleRemoveViewFromActivityResult(true)
        instance = this
        recyclerView = findViewById(R.id.rec_callHistory)

        backButton.setOnClickListener(::onBackClick)
        ViewHelper.setup(backButton)

        recyclerView?.layoutManager = LinearLayoutManager(this)
        // The adapter is attached before any data arrives, and the list stays hidden behind the
        // loading layout until the collector below delivers the first list.
        adapter = CallAdapter(this, this, isDarkTheme)
        recyclerView?.adapter = adapter
        recyclerView?.visibility = View.GONE
        loadingLayout.visibility = View.VISIBLE

        lifecycleScope.launch {
            try {
                // Reading callFlow also creates callDao, which loadCallsFromDb later depends on.
                // Each emission replaces callsList with a fresh copy, so later in-place edits
                // don't touch the emitted list.
                callFlow?.collect { list ->
                    callsList = ArrayList(list)
                    adapter?.setCalls(list)
                    showRecyclerView()
                    updateEmptyState()
                }
            } catch (_: Exception) {
            }
        }
        try {
            // When ads may load, the group setting picks the interstitial helper or the banner
            // helper; otherwise getAdType selects the Google banner, the Facebook native ad, or
            // the default native helper. Any failure here is swallowed and the screen runs without
            // ads.
            val gate = MyAppIsland
            if (gate.canLoadAds(this)) {
                if (gate.isGroupAdEnabled()) {
                    InterstitialAdHelper.loadAd(this, findViewById(R.id.fl_banner), findViewById(R.id.flPlaceholder))
                } else {
                    BannerHelper.loadBanner(this, findViewById(R.id.flPlaceholder), findViewById(R.id.fl_banner))
                }
            } else if (!TextUtils.isEmpty(gate.getAdType()) && gate.getAdType() == "google") {
                BannerAdLoader.loadBanner(this, findViewById(R.id.fl_banner), findViewById(R.id.flPlaceholder))
            } else if (!TextUtils.isEmpty(gate.getAdType()) && gate.getAdType() == "fb") {
                NativeAdHelper.loadFacebookAd(this, findViewById(R.id.flPlaceholder), findViewById(R.id.framefbattach), findViewById<View>(R.id.fl_banner))
            } else {
                NativeAdHelper.loadAd(this, findViewById(R.id.flPlaceholder), findViewById(R.id.fl_banner))
            }

        } catch (_: Exception) {
        }
        applyTheme(isDarkTheme)
        clearAllCard.setOnClickListener(::onClearAllClick)
    }

    override fun onDestroy() {
        super.onDestroy()
        SettingsFlags.setHandleRemoveViewFromActivityResult(false)
        instance = null
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // openHistory stamps lastClickTime just before launching the history screen; a leave hint
        // within 500 ms of that is taken as that launch and does not close this screen. Any later
        // leave hint, such as pressing Home, finishes it.
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return
        }
        SettingsFlags.setHandleRemoveViewFromActivityResult(false)
        instance = null
        finish()
    }

    override fun dialCall(call: Call) {
        // Both phone permissions are needed to read subscriptions; without them the tap does
        // nothing and no request is made.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        val subManager = getSystemService(TELEPHONY_SUBSCRIPTION_SERVICE)
                as SubscriptionManager
        val subs = subManager.activeSubscriptionInfoList

        // The SIM picker appears only with two or more active subscriptions and no default voice
        // subscription; one SIM, no SIM, or a set default dials straight away and closes this
        // screen.
        if (!subs.isNullOrEmpty() && subs.size > 1 &&
            subManager.getActiveSubscriptionInfo(
                SubscriptionManager.getDefaultVoiceSubscriptionId()
            ) == null
        ) {
            showSimDialog(this, subs, call.number)
        } else {
            FeatureType.dialPhone(this, call.number, subs)
            onBackPressed()
        }
    }

    /**
     * Repeats the permission check because it is a public method that can be called on its own.
     */
    fun showSimDialog(
        context: AppCompatActivity,
        subs: MutableList<SubscriptionInfo>,
        phoneNumber: String
    ) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.dialog_sim_selection)
        dialog.window?.let {
            it.setBackgroundDrawableResource(android.R.color.transparent)
            it.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
        }

        val layoutBg = dialog.findViewById<ConstraintLayout>(R.id.lSimDialogBg)
        val title = dialog.findViewById<TextView>(R.id.dialog_title)
        val recyclerView = dialog.findViewById<RecyclerView>(R.id.sim_list)

        // The dialog follows this screen's isDarkTheme, read once in onCreate, not a fresh read of
        // the preference.
        title.setTextColor(if (!isDarkTheme) context.getColor(R.color.black) else context.getColor(R.color.white))
        ViewCompat.setBackgroundTintList(
            layoutBg,
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    context,
                    if (!isDarkTheme) R.color.light_box else R.color.card_bg_dark
                )
            )
        )

        recyclerView.layoutManager = LinearLayoutManager(context)
        // Picking a SIM dials with that subscription id, then dismisses the dialog and backs out
        // of the calling activity.
        recyclerView.adapter = SimAdapter(context, subs, isDarkTheme) { simInfo ->
            FeatureType.dialPhone(this, phoneNumber, subs, simInfo.subscriptionId)
            dialog.dismiss()
            context.onBackPressed()
        }

        // Showing a dialog on a finishing activity would fail, so the dialog is only shown while
        // the context is still alive.
        if (!context.isFinishing) {
            dialog.show()
        }
    }

    override fun sendSms(call: Call) {
        // An smsto URI with an empty body opens the messaging app with the recipient filled in; if
        // no app handles it, the exception is swallowed and nothing happens.
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("smsto:${call.number}")
            putExtra("sms_body", "")
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        try {
            startActivity(intent)
        } catch (_: Exception) {
        }
    }

    override fun onWhatsAppClick(call: Call) {
        // Goes to callNumber, which opens a WhatsApp chat rather than placing a phone call.
        callNumber(this, call.number)
    }

    override fun openHistory(call: Call) {
        selectedCall = call
        // The timestamp lets onUserLeaveHint ignore the leave hint that comes from launching the
        // history screen.
        lastClickTime = SystemClock.elapsedRealtime()
        val intent = Intent(this, UserCallHistoryActivity::class.java)
        intent.putExtra("user_number", call.number)
        activityResultLauncher.launch(intent)
    }

    /**
     * Only result code 11111 with a remembered selection triggers removal. Any row sharing the
     * selected id or the selected number is dropped; for example, with id 5 and number "123", rows
     * with id 5 and every other row for "123" go.
     */
    private fun handleDeleteResult(result: ActivityResult) {
        if (result.resultCode == 11111 && selectedCall != null) {
            callsList?.removeIf { call ->
                val selected = selectedCall
                (selected != null && call.id == selected.id) || call.number == selectedCall?.number
            }
            callsList?.let { adapter?.setCalls(it) }
            adapter?.notifyDataSetChanged()
            updateEmptyState()
        }
    }

    override fun onCallMenuClick(call: Call, view: View) {
        showCallOptions(call, view)
    }

    fun showCallOptions(
        call: Call,
        anchor: View
    ) {
        // The popup view is measured with unspecified specs so its natural width is known before
        // it is shown, for the x offset below.
        val popupView =
            LayoutInflater.from(this).inflate(R.layout.dialog_contact_options, null)
        popupView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val popupWindow = PopupWindow(
            popupView,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            true
        )

        popupWindow.elevation = 16f
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true
        popupWindow.animationStyle = android.R.style.Animation_Dialog

        // Colors are picked from a fresh theme preference read, not from isDarkTheme.
        val dialogLayout = popupView.findViewById<LinearLayout>(R.id.linHistoryDeleteDialog)
        val tvTitle = popupView.findViewById<TextView>(R.id.tvDialogTitle)
        val tvCopyNumber = popupView.findViewById<TextView>(R.id.txtCopyNumberDialog)
        val tvDeleteContact = popupView.findViewById<TextView>(R.id.txtDeleteText)
        val ivCopyNumber = popupView.findViewById<ImageView>(R.id.ivCopyNumber)
        val ivDeleteNumber = popupView.findViewById<ImageView>(R.id.imgDeleteDialogHist)

        val isDarkModeEnabled = SharedPrefer.isCurrentThemeDark(this)
        ViewCompat.setBackgroundTintList(
            dialogLayout,
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    if (!isDarkModeEnabled) R.color.light_box else R.color.card_bg_dark3
                )
            )
        )
        tvTitle.setTextColor(if (!isDarkModeEnabled) getColor(R.color.black) else getColor(R.color.white))
        tvCopyNumber.setTextColor(if (!isDarkModeEnabled) getColor(R.color.black_75) else getColor(R.color.white_75))
        tvDeleteContact.setTextColor(if (!isDarkModeEnabled) getColor(R.color.black_75) else getColor(R.color.white_75))
        ivCopyNumber.imageTintList =
            ColorStateList.valueOf(ContextCompat.getColor(this, if (!isDarkModeEnabled) R.color.black else R.color.white))

        ivDeleteNumber.imageTintList =
            ColorStateList.valueOf(ContextCompat.getColor(this, if (!isDarkModeEnabled) R.color.black else R.color.white))

        tvTitle.text = call.name

        popupView.findViewById<LinearLayout>(R.id.llCopyNumber).setOnClickListener {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("phone", call.number)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(this, "Number copied!", Toast.LENGTH_SHORT).show()
            popupWindow.dismiss()
        }

        // The popup is closed before the confirm dialog opens, so the two never overlap.
        popupView.findViewById<LinearLayout>(R.id.llDeleteContact).setOnClickListener {
            popupWindow.dismiss()
            showRemoveCallDialog(call)
            adapter?.notifyDataSetChanged()
        }

        val popupWidth = popupView.measuredWidth
        // Right-aligns the popup with the anchor, inset by 30sdp. For example, an anchor 100 px
        // wide, a popup 300 px wide and 30sdp at 60 px give an x offset of 100 - 300 - 60 = -260.
        val offsetX = anchor.width - popupWidth - resources.getDimensionPixelSize(SdpR.dimen._30sdp)
        // A drop-down starts below the anchor, so shifting up by the anchor height lines the
        // popup's top up with the anchor's top.
        val offsetY = -anchor.height

        popupWindow.showAsDropDown(anchor, offsetX, offsetY, Gravity.START)
    }

    /**
     * Pads the root by the system bar insets and returns them unconsumed so child views still see
     * them.
     */
    private fun applyInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val sys = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(sys.left, sys.top, sys.right, sys.bottom)
        return insets
    }

    private fun onBackClick(v: View) {
        onBackPressed()
    }

    private fun onClearAllClick(v: View) {
        showClearAllDialog()
    }

    /**
     * The confirm dialog is built once and shared with showRemoveCallDialog; each call sets the
     * title, message and buttons again before showing it.
     */
    fun showClearAllDialog() {
        confirmDialog =
            confirmDialog ?: ConfirmDialogBuilder().attach(this)
        confirmDialog?.setTitle("Clear All Call History?")
            ?.setMessage("This will delete all call history from your Call History across all contacts.")
            ?.setPositiveButton("Clear All")
            ?.setNegativeButton("Cancel")
            ?.show(
                onOk = {
                    CoroutineScope(Dispatchers.IO).launch {
                        // loadCallsFromDb deletes every stored call, empties callsList and
                        // refreshes the adapter and empty state.
                        loadCallsFromDb()
                    }
                }, onCancel = {})
    }

    /**
     * Each view gets a light or dark resource; the three ad cards and the list share one card
     * color so the ads blend with the list.
     */
    private fun applyTheme(isDarkTheme: Boolean) {
        //MAIN BACKGROUND
        mainLayout.setBackgroundColor(
            ContextCompat.getColor(
                this,
                if (!isDarkTheme) R.color.bg_backside_light else R.color.bg_backside_dark
            )
        )
        recyclerView?.setBackgroundColor(
            ContextCompat.getColor(
                this,
                if (!isDarkTheme) R.color.card_bg_light else R.color.card_bg_dark2
            )
        )
        loadingLayout.setBackgroundColor(
            ContextCompat.getColor(
                this,
                if (!isDarkTheme) R.color.card_bg_light else R.color.card_bg_dark2
            )
        )

        titleText.setTextColor(
            ContextCompat.getColor(
                this, if (!isDarkTheme) R.color.black_50 else R.color.white_50
            )
        )
        emptyText.setTextColor(
            ContextCompat.getColor(
                this, if (!isDarkTheme) R.color.black else R.color.white
            )
        )
        firstCard.setCardBackgroundColor(
            ContextCompat.getColor(
                this,
                if (!isDarkTheme) R.color.card_bg_light else R.color.card_bg_dark2
            )
        )
        secondCard.setCardBackgroundColor(
            ContextCompat.getColor(
                this,
                if (!isDarkTheme) R.color.card_bg_light else R.color.card_bg_dark2
            )
        )
        thirdCard.setCardBackgroundColor(
            ContextCompat.getColor(
                this,
                if (!isDarkTheme) R.color.card_bg_light else R.color.card_bg_dark2
            )
        )
        fbAttachFrame.background = ContextCompat.getDrawable(
            this,
            if (!isDarkTheme) R.drawable.bg_fb_border_light else R.drawable.bg_fb_border_dark
        )
        backButton.setCardBackgroundColor(
            ContextCompat.getColor(
                this,
                if (!isDarkTheme) R.color.white else R.color.dark_box
            )
        )

        clearAllCard.setCardBackgroundColor(
            ContextCompat.getColor(
                this,
                if (!isDarkTheme) R.color.white else R.color.dark_box
            )
        )
        clearAllText.setTextColor(
            ContextCompat.getColor(
                this,
                if (!isDarkTheme) R.color.black else R.color.white
            )
        )
        backArrow.setColorFilter(
            ContextCompat.getColor(
                this,
                if (!isDarkTheme) R.color.black else R.color.white
            )
        )
    }

    /**
     * Works through callDao, so it only touches the database once callFlow has been read, as
     * onCreate does. Failures anywhere in the block are swallowed and leave the list as it was.
     */
    suspend fun loadCallsFromDb() {
        withContext(Dispatchers.IO) {
            try {
                callDao?.deleteAll()
                callsList?.clear()
                // View updates must run on the main thread, so the adapter refresh and empty-state
                // check hop back to it after the IO work.
                withContext(Dispatchers.Main) {
                    callsList?.let {
                        adapter?.setCalls(it)
                    }
                    updateEmptyState()
                }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * A null callsList, before the first emission, counts as not empty and keeps the empty text
     * hidden.
     */
    fun updateEmptyState() {
        if (callsList?.isEmpty() == true) {
            emptyText.visibility = View.VISIBLE
        } else {
            emptyText.visibility = View.GONE
        }
    }

    /**
     * Created lazily by the callFlow getter and reused by loadCallsFromDb.
     */
    private var callDao: CallDao? = null

    /**
     * Called on each emission from callFlow; after the first, it only re-applies the same
     * visibility.
     */
    fun showRecyclerView() {
        loadingLayout.visibility = View.GONE
        recyclerView?.visibility = View.VISIBLE
    }

    fun callNumber(context: Context, fullPhoneNumber: String?) {
        // Length is checked on the digits only, ignoring "+", spaces, dashes and brackets. For
        // example, "+1 555 0100" has 8 digits and passes, and becomes "15550100".
        if (fullPhoneNumber.isNullOrBlank() || fullPhoneNumber.filter { it.isDigit() }.length !in 7..15) {
            Toast.makeText(context, "Enter valid phone number", Toast.LENGTH_SHORT).show()
            return
        }

        // The same digit filter as the check above, so a number like "+1 555 0100" reaches
        // WhatsApp as "15550100".
        val cleanNumber = fullPhoneNumber.filter { it.isDigit() }

        val hasNormalWA = isPackageInstalled(context, "com.whatsapp")
        val hasBusinessWA = isPackageInstalled(context, "com.whatsapp.w4b")

        // With both WhatsApp and WhatsApp Business installed, the user picks one in a bottom sheet
        // instead of the code choosing.
        if (hasNormalWA && hasBusinessWA) {
            showWhatsAppChoice(context, cleanNumber)
            return
        }

        when {
            hasNormalWA -> openWhatsApp(context, cleanNumber, "com.whatsapp")
            hasBusinessWA -> openWhatsApp(context, cleanNumber, "com.whatsapp.w4b")
            else -> Toast.makeText(context, "WhatsApp not installed", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Opens the DAO from CallDatabase directly instead of using callDao, so it works even before
     * callFlow is read.
     */
    suspend fun removeCallFromDb(call: Call) {
        withContext(Dispatchers.IO) {
            try {
                val dao = CallDatabase.getInstance(this@CallHistoryScreen).callDao()
                dao.deleteByIdOrNumber(call.id, call.number)
                // Uses the same id-or-number rule as the database delete, so the on-screen list
                // matches what was removed.
                callsList?.removeIf { it.id == call.id || it.number == call.number }
                withContext(Dispatchers.Main) {
                    callsList?.let {
                        adapter?.setCalls(it)
                    }
                    updateEmptyState()
                }
            } catch (e: Exception) {
            }
        }
    }

    private var confirmDialog: ConfirmDialogBuilder? = null
    /**
     * Shares the confirm dialog with clear-all; the title shows the call's name in quotes.
     */
    fun showRemoveCallDialog(call: Call) {
        confirmDialog =
            confirmDialog ?: ConfirmDialogBuilder().attach(this)
        confirmDialog?.setTitle("Remove \"${call.name}\"?")
            ?.setMessage("This will delete this call entry from your Call History.")
            ?.setPositiveButton("Remove")
            ?.setNegativeButton("Cancel")
            ?.show(
                onOk = {
                    CoroutineScope(Dispatchers.IO).launch {
                        removeCallFromDb(call)
                    }
                }, onCancel = {})
    }

    /**
     * Each read creates the DAO if it is missing and returns a new flow from getAllCalls. The
     * value is null only if the DAO can't be created.
     */
    val callFlow: Flow<List<Call>>?
        get() {
            if (callDao == null) {
                callDao = CallDatabase.getInstance(this).callDao()
            }
            return callDao?.getAllCalls()
        }


    private fun openWhatsApp(context: Context, phone: String, packageName: String) {
        try {
            // A wa.me link pinned to one package opens the chat in that app; if it can't start, a
            // toast names the package.
            val url = "https://wa.me/$phone"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                setPackage(packageName)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(context, "Unable to open $packageName", Toast.LENGTH_SHORT).show()
        }
    }

    private fun showWhatsAppChoice(context: Context, phone: String) {
        // The bottom sheet is only shown when both WhatsApp packages are present, as callNumber
        // checks first.
        val dialog = BottomSheetDialog(context, R.style.TransparentBottomSheetDialog)

        val view = LayoutInflater.from(context)
            .inflate(R.layout.dialog_whatsapp_choice, null)

        val btnWhatsApp = view.findViewById<LinearLayout>(R.id.btnWhatsApp)
        val btnWhatsAppBusiness = view.findViewById<LinearLayout>(R.id.btnWhatsAppBusiness)
        val btnClose = view.findViewById<RelativeLayout>(R.id.btnClose)
        val dialogBg = view.findViewById<CardView>(R.id.cardBackDialog)
        val dialogTitle = view.findViewById<TextView>(R.id.dialogTitleText)
        val dialogSubTitle = view.findViewById<TextView>(R.id.dialogSubText)
        val close = view.findViewById<TextView>(R.id.txtCancelDialog)
        val txtWhatsApp = view.findViewById<TextView>(R.id.txt4Wa)
        val txtWhatsAppBusiness = view.findViewById<TextView>(R.id.txt4WaBus)
        val dialogViewLine = view.findViewById<View>(R.id.viewSeparatorDialog)

        // Reads the theme preference again, like showCallOptions.
        val isDarkModeEnabled = SharedPrefer.isCurrentThemeDark(context)

        dialogBg.setCardBackgroundColor(
            ContextCompat.getColor(
                context,
                if (!isDarkModeEnabled) R.color.card_bg_light else R.color.card_bg_dark
            )
        )

        dialogTitle.setTextColor(
            ContextCompat.getColor(context, if (!isDarkModeEnabled) R.color.black else R.color.white)
        )

        txtWhatsApp.setTextColor(
            ContextCompat.getColor(context, if (!isDarkModeEnabled) R.color.black else R.color.white)
        )
        txtWhatsAppBusiness.setTextColor(
            ContextCompat.getColor(context, if (!isDarkModeEnabled) R.color.black else R.color.white)
        )

        dialogSubTitle.setTextColor(
            ContextCompat.getColor(context, if (!isDarkModeEnabled) R.color.black_50 else R.color.white_50)
        )

        close.setTextColor(
            ContextCompat.getColor(context, if (!isDarkModeEnabled) R.color.black_50 else R.color.white_50)
        )

        dialogViewLine.setBackgroundColor(
            ContextCompat.getColor(context, if (!isDarkModeEnabled) R.color.black_10 else R.color.white_10)
        )

        // Each choice closes the sheet first, ignoring any dismiss failure, then opens the
        // matching app.
        btnWhatsApp.setOnClickListener {
            try {
                dialog.dismiss()
            } catch (_: Exception) {
            }
            openWhatsApp(context, phone, "com.whatsapp")
        }

        btnWhatsAppBusiness.setOnClickListener {
            try {
                dialog.dismiss()
            } catch (_: Exception) {
            }
            openWhatsApp(context, phone, "com.whatsapp.w4b")
        }

        btnClose.setOnClickListener {
            try {
                dialog.dismiss()
            } catch (_: Exception) {
            }
        }

        dialog.setContentView(view)
        dialog.show()
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package it can't find, and that exception
     * maps to false.
     */
    private fun isPackageInstalled(context: Context, packageName: String): Boolean {
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
