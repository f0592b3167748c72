/*
 * Shows the user's launcher apps with a switch per app that marks its notification popups as
 * hidden, with a global switch to flip all of them at once. The list appears only once
 * notification-listener access is granted and at least one companion-device association exists.
 * Until then, the Allow button drives a flow of settings screens, a one-second poll, a 15-second
 * association retry and a location/Bluetooth dialog. loadInstalledApps fills channelsModel as
 * three index-aligned lists, filtered to packages with stored channel ids; the adapter and
 * filterList read from it. Switch changes first need storage access: on Android 10 (Q) and below,
 * runtime storage permissions and a JSON file in Downloads; above Q, a persisted document-tree
 * grant. Work that has to wait for that access is parked in pendingAction and run after the
 * settings JSON is imported.
 */
package com.zentenix.notchscreenview.activity

import observers.NotificationAccessObserver
import managers.ChannelSwitcher
import utilities.ChannelStore
import utilities.EdgeHelper
import common.PermissionCallback
import common.PermissionRequester
import utilities.ServiceAccessGate
import utilities.SettingsStore

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.companion.AssociationRequest
import android.companion.CompanionDeviceManager
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.location.LocationManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import android.provider.DocumentsContract
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zentenix.notchscreenview.Models.DefaultDisablePopupsModelClass
import com.zentenix.notchscreenview.Models.DisablePopupsAppDataModelClass
import com.zentenix.notchscreenview.Models.DisablePopupsSearchDataModelClass
import com.telrevia.cook.feature.home.MainActivity
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.customthemeviews.MyLanguageTextView
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.helpers.PermissionHelper
import com.zentenix.notchscreenview.helpers.SettingsFlags
import com.zentenix.notchscreenview.service.FloatingNotifService
import com.zentenix.notchscreenview.utils.AppSettings
import com.google.android.material.imageview.ShapeableImageView
import com.google.gson.reflect.TypeToken

import cook.ios27.CookOnlineMembership

import ads.AdManager
import com.zentenix.notchscreenview.databinding.ActivityDisablePopupsBinding
import extensions.setSwitchState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.File
import java.io.InputStreamReader

/**
 * Activity for the hide-popups screen; it is also the host that the inner adapter calls back into
 * for row clicks.
 */
class DisablePopupsActivity : BaseActivity() {

    companion object {

        // Time at which the access observer brought this screen back to the front
        var lastRelaunchTime = 0L

        /**
         * Set in onCreate. onDestroy clears it only while it still points at this object, so a
         * destroyed older instance cannot wipe a newer one.
         */
        var instance: DisablePopupsActivity? = null

        /**
         * Filled by hasStoragePermission on Q and below. requestStoragePermission does nothing
         * while this is null, so every caller checks hasStoragePermission first.
         */
        var permissionsToRequest: Array<String>? = null

        /**
         * Default tree URI on the external-storage documents provider. Each access check
         * overwrites it with the value from SettingsStore.getTreeUri before calling
         * hasPersistedUri.
         */
        var treeUri: Uri = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADownload%2Fdynamic_island")

        val downloadsDir: File =
            Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS
            )

        /**
         * Settings JSON under the public Downloads folder. It is read directly on Q and below, and
         * loadInstalledApps checks whether it exists on every Android version.
         */
        val settingsFile = File(
            downloadsDir,
            "dynamic_island/notif_setting_dynamic_island.json"
        )
    }

    /**
     * Self-reposting runnable of startSplashPoll; it is kept so stopSplashPoll can remove it.
     */
    private var splashRunnable: Runnable? = null

    /**
     * Non-null only while registered, which lets registerAccessObserver skip a second registration
     * and lets unregisterAccessObserver run more than once.
     */
    private var accessObserver: NotificationAccessObserver? = null

    private var adapter: DisablePopupsAdapter? = null

    private var waitDialog: Dialog? = null

    var binding: ActivityDisablePopupsBinding? = null
        private set

    /**
     * True from the moment Allow is pressed with access already granted until the list is shown.
     * onResume and the splash poll switch to the list only while this is set.
     */
    private var awaitingAssociation = false

    /**
     * Handler and runnable for the 15-second association timeout built in startAssociation.
     * dismissWaitDialog, both association callbacks, onDestroy and onBackPressed remove the
     * runnable.
     */
    var timeoutHandler: Handler? = null

    var timeoutRunnable: Runnable? = null

    /**
     * Set when the timeout fires, and cleared by either association callback, by closing the
     * location dialog, or when the poll finds both services on. While it is true, startAssociation
     * does not call associateDevice straight away.
     */
    var pendingAssociation = false

    private var companionManager: CompanionDeviceManager? = null

    /**
     * Dialog and its views are captured by showLocationDialog. refreshPermissionState writes to
     * the views and leaves them alone while they are still null.
     */
    private var locationDialog: Dialog? = null
    private var closeImage: ImageView? = null
    private var locationSwitch: ImageView? = null
    private var bluetoothSwitch: ImageView? = null
    private var locationLayout: LinearLayout? = null
    private var bluetoothLayout: LinearLayout? = null

    /**
     * One-second poll inside the location dialog. It is removed on success, on close, by the
     * association callbacks, in onDestroy and in onBackPressed.
     */
    var pollHandler: Handler? = null
    var pollRunnable: Runnable? = null

    var isDialogShown: Boolean = false

    /**
     * Set when the companion chooser returns RESULT_CANCELED. After that, openWifiDialog stays
     * silent for the life of this instance.
     */
    private var wifiDialogDeclined: Boolean = false

    /**
     * Deferred work that runs once a settings import finishes (tree picker result,
     * importFromTreeFolder or importFromSettingsFile), and is then cleared. Cancel in the folder
     * dialog clears it so it never runs.
     */
    private var pendingAction: (() -> Unit)? = null

    private var splashHandler: Handler? = null

    /**
     * Every launcher package found, before the channel filter; the default-creation and sync calls
     * use this list rather than the filtered model.
     */
    val installedPackages: ArrayList<String> = ArrayList()

    /**
     * Both start with values read when the activity object is constructed; refreshPermissionState
     * overwrites them each time it runs.
     */
    private var locationFlag: Boolean = isLocationOn(this)
    private var auto_enabled: Boolean = isBluetoothOn()

    /**
     * Three lists kept index-aligned: entry i of names, icons and packages describes the same app.
     * The adapter built in loadApps holds references to these same lists.
     */
    private val channelsModel = DisablePopupsAppDataModelClass(
        arrayListOf(),
        arrayListOf(),
        arrayListOf()
    )
    /**
     * Reusable holder for filterList results; it is cleared and refilled in place on every query,
     * then handed to the adapter.
     */
    private val searchResults = DisablePopupsSearchDataModelClass(
        arrayListOf(),
        arrayListOf(),
        arrayListOf()
    )

    /**
     * Receives the document-tree picker result. Only RESULT_OK with a URI imports and runs
     * pendingAction; any other outcome keeps pendingAction set.
     */
    val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->

        if (result.resultCode == RESULT_OK) {
            val uri = result.data?.data ?: return@registerForActivityResult

            // The URI is stored before the grant is taken, so SettingsStore.getTreeUri returns it
            // even when taking the grant fails.
            SettingsStore.saveTreeUri(uri, this)

            try {
                // Makes the read/write grant survive restarts. hasPersistedUri needs both flags,
                // so if this fails, the next switch tap asks for the folder again.
                contentResolver.takePersistableUriPermission(
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
            } catch (_: Exception) {
            }

            try {
                // Walks the chosen folder; each JSON file is imported and then merged with the
                // current defaults.
                val jsonFiles = DocumentFile.fromTreeUri(this, uri)?.listFiles()

                if (jsonFiles != null) {
                    for (file in jsonFiles) {
                        // Subfolders and non-.json names are skipped. A file that cannot be opened
                        // or read skips only itself.
                        try {
                        if (!file.isFile || file.name?.endsWith(".json") != true) continue

                        val inputStream = contentResolver.openInputStream(file.uri) ?: continue

                        inputStream.use { stream ->

                            val jsonContent = InputStreamReader(stream)
                                .use { it.readText() }

                            SettingsStore.importJson(jsonContent, this)

                            mergeConfig(jsonContent, file)
                        }
                        } catch (_: Exception) {
                        }
                    }
                }
            } catch (_: Exception) {
            }

            // Runs after the whole folder is processed, even when every file failed, as long as
            // the picker returned a URI.
            pendingAction?.invoke()
            pendingAction = null
        }
    }

    private val splashDelayMs = 1000L

    private val mainHandler: Handler = Handler()

    /**
     * Request code for the companion chooser launched in associateDevice; onActivityResult reacts
     * only to this code.
     */
    private val settingsRequestCode = 1001

    private val batteryRequestCode = 8888

    /**
     * Parses the JSON as a map from string keys to JSON-encoded values. For each displayed package
     * with defaults, it adds the missing "<pkg>_appValue" entry, or appends default channels
     * missing from the entry. Example: the stored ids [a, b] and default ids [a, b, c] with
     * importances [3, 2, 4] give ids [a, b, c] with importance 4 appended for c. Existing channels
     * are never removed or changed, and the file is rewritten only when something was added.
     */
    fun mergeConfig(jsonContent: String, file: DocumentFile) {

        val finalConfigMap: MutableMap<String, String> = try {
            val typeToken = object : TypeToken<LinkedHashMap<String, String>>() {}.type
            SettingsStore.getGson()?.fromJson<LinkedHashMap<String, String>>(jsonContent, typeToken)
                ?: LinkedHashMap()
        } catch (_: Exception) {
            // A file that does not parse as a string map is left untouched.
            return
        }

        var isMerged = false
        // Iterates the current model, so nothing is merged while the list is still empty, before
        // loadApps has filled it.
        for (index in 0 until channelsModel.appPackages.size) {
            try {
                val key = "${channelsModel.appPackages[index]}_appValue"

                val defaultAppSettings = SettingsStore.getAppDefaults(key, this)
                    ?: continue

                // A package absent from the file gets its full defaults serialized in and counts
                // as a change.
                if (!finalConfigMap.containsKey(key)) {
                    finalConfigMap[key] = SettingsStore.getGson()?.toJson(defaultAppSettings) ?: ""
                    isMerged = true
                    continue
                }

                val existingAppSettings = SettingsStore.getGson()?.fromJson(
                    finalConfigMap[key],
                    DefaultDisablePopupsModelClass::class.java
                ) ?: continue

                // Mutable copies of the three parallel lists. New channels are appended to all
                // three together, which keeps id, description and importance aligned by index.
                val mergedKeyNames = existingAppSettings.channelIds.toMutableList()

                val mergedDescriptions = existingAppSettings.channelDescriptions.toMutableList()

                val mergedImportance = existingAppSettings.importances.toMutableList()

                for (channelIndex in 0 until defaultAppSettings.channelIds.size) {
                    try {
                        val keyName = defaultAppSettings.channelIds[channelIndex]

                        // Default lists shorter than the id list fall back to an empty description
                        // and importance 2 for the missing positions.
                        val channelDescription =
                            defaultAppSettings.channelDescriptions.getOrElse(channelIndex) { "" }

                        val importance =
                            defaultAppSettings.importances.getOrElse(channelIndex) { 2 }

                        if (!mergedKeyNames.contains(keyName)) {
                            mergedKeyNames.add(keyName)
                            mergedDescriptions.add(channelDescription)
                            mergedImportance.add(importance)
                            isMerged = true
                        }
                    } catch (_: Exception) {
                    }
                }

                try {
                    // The rebuilt entry is written back into the map even when nothing was added
                    // for this package; only the file write below depends on isMerged.
                    finalConfigMap[key] = SettingsStore.getGson()?.toJson(
                        DefaultDisablePopupsModelClass(
                            existingAppSettings.packageName,
                            ArrayList(mergedKeyNames),
                            ArrayList(mergedDescriptions),
                            ArrayList(mergedImportance)
                        )
                    ) ?: ""
                } catch (_: Exception) {
                }
            } catch (_: Exception) {
            }
        }

        // Nothing new for any package means the file is not rewritten.
        if (!isMerged) return

        try {
            val json = SettingsStore.getGson()?.toJson(finalConfigMap) ?: return
            writeJsonToFile(file, json)
        } catch (_: Exception) {
        }
    }

    fun writeJsonToFile(file: DocumentFile, updatedJson: String) {
        try {
            // Mode "wt" truncates before writing, so a shorter JSON leaves none of the old content
            // behind. A null stream or any error leaves the file as it was.
            val outputStream = contentResolver.openOutputStream(file.uri, "wt") ?: return

            outputStream.use {
                it.write(updatedJson.toByteArray())
                it.flush()
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Imports and merges every JSON file in the folder saved through the picker, then always runs
     * and clears pendingAction, even when the folder cannot be opened.
     */
    fun importFromTreeFolder() {
        treeUri = Uri.parse(SettingsStore.getTreeUri(this))
        val folder = DocumentFile.fromTreeUri(this, treeUri)

        val jsonFiles = folder?.listFiles()

        if (jsonFiles != null) {
            for (file in jsonFiles) {
                try {
                    if (!file.isFile || file.name?.endsWith(".json") != true) continue

                    val inputStream = contentResolver.openInputStream(file.uri) ?: continue

                    inputStream.use { stream ->

                        val jsonContent = InputStreamReader(stream)
                            .use { it.readText() }

                        SettingsStore.importJson(jsonContent, this)

                        mergeConfig(jsonContent, file)
                    }

                } catch (_: Exception) {
                }
            }
        }

        pendingAction?.invoke()
        pendingAction = null
    }

    /**
     * Q-and-below path: reads the Downloads settings file if it exists, or asks SettingsStore to
     * create it when it is missing and write permission is held. pendingAction runs afterwards in
     * every case.
     */
    fun importFromSettingsFile() {
        if (settingsFile.isFile && settingsFile.name.endsWith(".json")) {

            val inputStream =
                contentResolver.openInputStream(
                    Uri.fromFile(settingsFile)
                )

            inputStream?.use { stream ->

                val jsonContent = InputStreamReader(stream)
                    .use { it.readText() }

                SettingsStore.importJson(jsonContent, this)

                // Wrapping the plain file as a DocumentFile lets mergeConfig write back through
                // the same contentResolver call used for tree documents.
                mergeConfig(
                    jsonContent,
                    DocumentFile.fromFile(settingsFile)
                )
            }
        } else if (
            !settingsFile.exists() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            SettingsStore.createSettingsFile(
                "notif_setting_dynamic_island.json",
                this,
                contentResolver
            )
        }

        pendingAction?.invoke()
        pendingAction = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated outside the try, so binding is non-null for the listener setup below even if
        // the layout steps fail.
        binding = ActivityDisablePopupsBinding.inflate(layoutInflater)
        try {
            setContentView(binding?.root)
            enableEdgeToEdge()

            AdManager.loadAds(this)
            // With edge-to-edge on, the root view takes the system-bar insets as padding so
            // content does not sit under the bars.
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
                insets
            }
        } catch (_: Exception) {

        }

        isDialogShown = false
        instance = this
        binding?.backButton?.setOnClickListener {
            onBackPressed()
        }
        EdgeHelper.applyTopMargin(binding?.backButton)
        EdgeHelper.applyTopMargin(binding?.btnAllow)
        // Decides between the app list and the permission layout, and starts loading apps when
        // access is already in place.
        setupDisplayValue(this)

        // Reset rebuilds the defaults (updateSwitchState), but only after the settings file or
        // folder has been imported. Each branch parks updateSwitchState in pendingAction and then
        // triggers the matching import.
        binding?.btnResetImportance?.setOnClickListener {
            MyAppIsland.logEvent(this, "HideSysNotif", "Reset")
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                if (!hasStoragePermission()) {
                    // pendingAction is set only inside the granted callback, so a denial leaves
                    // any earlier pending work unchanged.
                    requestStoragePermission {
                        pendingAction = { updateSwitchState() }
                        importFromSettingsFile()
                    }
                    return@setOnClickListener
                }
                pendingAction = { updateSwitchState() }
                importFromSettingsFile()
                return@setOnClickListener
            }
            treeUri = Uri.parse(SettingsStore.getTreeUri(this))
            // Without a persisted read/write grant on the saved tree, the user confirms and picks
            // the folder; the picker result then imports and runs pendingAction.
            if (!hasPersistedUri(this, treeUri)) {
                pendingAction = { updateSwitchState() }
                showFolderConfirm(this) { openDocumentTree() }
                return@setOnClickListener
            }
            pendingAction = { updateSwitchState() }
            importFromTreeFolder()
        }
        // While the field has focus, the clear button replaces the search icon.
        binding?.editSearch?.setOnFocusChangeListener { _, hasFocus ->
            binding?.btnClear?.visibility = if (hasFocus) View.VISIBLE else View.GONE
            binding?.imgSearchView?.visibility = if (!hasFocus) View.VISIBLE else View.GONE
        }
        binding?.imgSearchView?.setOnClickListener {
            binding?.editSearch?.let { searchText ->
                searchText.isEnabled = true
                searchText.requestFocus()
                // The keyboard request is posted so it runs after requestFocus has taken effect.
                searchText.post {
                    try {
                        val imm = searchText.context.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT)
                    } catch (_: Exception) {
                    }
                }
            }
        }
        // First tap with text only empties the field; a tap on an already empty field drops focus
        // and hides the keyboard. Input that is only spaces trims to empty, so it takes the second
        // path.
        binding?.btnClear?.setOnClickListener {
            val searchText = binding?.editSearch
            val query = searchText?.text?.toString()?.trim() ?: ""
            if (query.isNotEmpty()) {
                searchText?.text?.clear()
                return@setOnClickListener
            }
            searchText?.clearFocus()
            try {
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(searchText?.windowToken, 0)
            } catch (_: Exception) {
            }
        }
        binding?.editSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every edit refilters using the trimmed text.
                filterList(s.toString().trim())
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        // Global switch gating, in order: premium check, then the one-time warning, then storage
        // access for the Android version. The warning dialog's OK button runs the same access
        // steps before calling baseCoroutine.
        binding?.imgAllNotifImportanceChange?.setOnClickListener {
            try {
                if (!AppSettings.isPremium(applicationContext)) {
                    CookOnlineMembership.showPlans(this)
                    return@setOnClickListener
                }
                if (AppSettings.isDoublePopupWarningShown(applicationContext)) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                        treeUri = Uri.parse(SettingsStore.getTreeUri(this))
                        if (!hasPersistedUri(this, treeUri)) {
                            pendingAction = { baseCoroutine() }
                            showFolderConfirm(this) { openDocumentTree() }
                            return@setOnClickListener
                        }
                        baseCoroutine()
                        return@setOnClickListener
                    }
                    if (!hasStoragePermission()) {
                        requestStoragePermission {
                            pendingAction = { baseCoroutine() }
                            importFromSettingsFile()
                        }
                        return@setOnClickListener
                    }
                    // On Q and below with permission held, the toggle runs only when the settings
                    // file is writable; otherwise the tap does nothing.
                    if (settingsFile.canWrite()) {
                        baseCoroutine()
                    }
                } else {
                    showWarningDialog(this)
                }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Stops every poll, timeout and observer so no posted runnable or callback touches this
     * activity after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (instance === this) instance = null
        stopSplashPoll()
        unregisterAccessObserver()
        try {
            timeoutRunnable?.let { timeoutHandler?.removeCallbacks(it) }
            pollRunnable?.let { pollHandler?.removeCallbacks(it) }
        } catch (_: Exception) {
        }
    }

    /**
     * Returning from settings or the chooser: if access and an association are now present while
     * still waiting, it switches straight to the list. Otherwise it dismisses the wait dialog,
     * which also cancels the 15-second timeout.
     */
    override fun onResume() {
        super.onResume()
        if (PermissionHelper.isNotificationAccessGranted(this) && deviceOn() && awaitingAssociation) {
            dismissWaitDialog()
            binding?.disablePopPermissionLayout?.visibility = View.GONE
            awaitingAssociation = false
            binding?.layoutShowApp?.visibility = View.VISIBLE
            loadApps(this)
            return
        }
        if (awaitingAssociation) {
            dismissWaitDialog()
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            // Result of the companion chooser launched with settingsRequestCode.
            if (requestCode == settingsRequestCode) {
                dismissWaitDialog()

                if (resultCode == RESULT_OK) {
                    if (PermissionHelper.isNotificationAccessGranted(this) && deviceOn()) {
                        // Clearing the flag here stops onResume and the splash poll from loading
                        // the list a second time.
                        awaitingAssociation = false

                        binding?.disablePopPermissionLayout?.visibility = View.GONE
                        binding?.layoutShowApp?.visibility = View.VISIBLE
                        loadApps(this)
                        return
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    // A cancelled chooser suppresses the Wi-Fi prompt that onFailure would
                    // otherwise show later.
                    wifiDialogDeclined = true
                }
            }
        } catch (_: Exception) {
        }
    }

    override fun onBackPressed() {
        // Ignore back presses right after the screen was brought back to the front
        if (SystemClock.elapsedRealtime() - lastRelaunchTime < 2000) return

        // Cleanup runs after super, only when the back press is not ignored by the 2000 ms guard
        // above.
        super.onBackPressed()
        stopSplashPoll()
        unregisterAccessObserver()
        try {
            timeoutRunnable?.let { timeoutHandler?.removeCallbacks(it) }
        } catch (_: Exception) {
        }
        try {
            pollRunnable?.let { pollHandler?.removeCallbacks(it) }
        } catch (_: Exception) {
        }
    }

    /**
     * Dims and locks the global switch and search while apps load; enableControls restores them.
     */
    fun disableControls() {
        binding?.mainSwitchLayout?.alpha = 0.5f
        binding?.searchLayout?.alpha = 0.5f
        binding?.imgAllNotifImportanceChange?.isEnabled = false
        binding?.editSearch?.isEnabled = false
    }

    fun enableControls() {
        binding?.mainSwitchLayout?.alpha = 1.0f
        binding?.searchLayout?.alpha = 1.0f
        binding?.imgAllNotifImportanceChange?.isEnabled = true
        binding?.editSearch?.let {
            it.isEnabled = true
            it.clearFocus()
        }
    }

    /**
     * Shows a shimmer, may ask to ignore battery optimization, builds the model on the IO
     * dispatcher, then creates a fresh adapter over channelsModel's lists and syncs the global
     * switch. Because the adapter holds those same lists, the later clear-and-refill passes show
     * up after notifyDataSetChanged.
     */
    fun loadApps(context: Context) {
        lifecycleScope.launch {
            binding?.showAllAppRecyclerView?.showShimmerAdapter()

            if (!ServiceAccessGate.isIgnoringBattery(this@DisablePopupsActivity)) {
                requestBatteryOptimization()
            }

            disableControls()
            withContext(Dispatchers.IO) {
                loadInstalledApps()
            }

            withContext(Dispatchers.Main) {
                enableControls()
                adapter = DisablePopupsAdapter(
                    context,
                    channelsModel.appNames,
                    channelsModel.appIcons,
                    channelsModel.appPackages
                )
                binding?.showAllAppRecyclerView?.layoutManager = LinearLayoutManager(context)
                binding?.showAllAppRecyclerView?.adapter = adapter
                refreshAllSwitch(context)
            }
        }
    }

    private fun stopSplashPoll() {
        try {
            splashRunnable?.let { splashHandler?.removeCallbacks(it) }
            // Nulling the handler lets startSplashPoll build a new one next time, because it only
            // creates a poll when the handler is null.
            splashHandler = null
        } catch (_: Exception) {
        }
    }

    private fun unregisterAccessObserver() {
        try {
            accessObserver?.let { contentResolver.unregisterContentObserver(it) }
            accessObserver = null
        } catch (_: Exception) {
        }
    }

    /**
     * Watches the secure setting that lists enabled notification listeners so the app reacts as
     * soon as the user grants access in system settings.
     */
    private fun registerAccessObserver() {
        try {
            if (accessObserver == null) {
                // On a change with access granted, it records lastRelaunchTime (used by
                // onBackPressed) and starts MainActivity with CLEAR_TOP/SINGLE_TOP. It then starts
                // this activity with REORDER_TO_FRONT and unregisters, so this runs at most once
                // per registration.
                val observer = NotificationAccessObserver(mainHandler, this) {
                    if (PermissionHelper.isNotificationAccessGranted(this)) {
                        lastRelaunchTime = SystemClock.elapsedRealtime()
                        val mainIntent = Intent(this, MainActivity::class.java)
                        mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        startActivity(mainIntent)
                        val selfIntent = Intent(this, DisablePopupsActivity::class.java)
                        selfIntent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        startActivity(selfIntent)
                        unregisterAccessObserver()
                    }
                }
                accessObserver = observer
                contentResolver.registerContentObserver(
                    Settings.Secure.getUriFor("enabled_notification_listeners"),
                    false,
                    observer
                )
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Example: apps with importances [2, 3] plus the hide flag and [4] give off, because of the 4.
     * A package with no stored channels also gives off, and an empty model gives on, since all()
     * on an empty list is true.
     */
    fun refreshAllSwitch(context: Context) {
        // The global switch is on only when every app has no channel above default importance and is hidden
        val allHidden = channelsModel.appPackages.all { pkg ->
            val importances = ChannelStore.getChannels(pkg, context)?.importances
                ?: return@all false
            importances.none { it > 3 } && ChannelStore.isFlagSet(context, "${pkg}_Hide")
        }
        binding?.imgAllNotifImportanceChange?.setSwitchState(allHidden)
    }

    /**
     * Runs on the IO dispatcher from loadApps. It lists launcher activities sorted by label,
     * publishes them, then rebuilds stored defaults when the set of installed packages changed or
     * the settings file is missing. Finally it narrows the model to apps with stored channel ids
     * and hands those to ChannelSwitcher.applySettings.
     */
    suspend fun loadInstalledApps() {
        try {
            channelsModel.clearAll()
            installedPackages.clear()

            val launcherIntent = Intent(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_LAUNCHER)
            }

            val installedApps = packageManager
                .queryIntentActivities(launcherIntent, 0)

            // With no launcher apps, the model stays empty after the clears above.
            if (installedApps.isEmpty()) return

            val sortedApps = installedApps.sortedWith(
                ResolveInfo.DisplayNameComparator(packageManager)
            )

            val appNames = ArrayList<String>()
            val appIcons = ArrayList<Drawable>()
            val packages = ArrayList<String>()

            for (info in sortedApps) {
                try {
                    val appName = info.loadLabel(packageManager)
                        ?.toString()
                        ?: ""

                    val icon = info.loadIcon(packageManager)
                    val activityInfo = info.activityInfo
                    // A package with several launcher activities appears once per activity. An
                    // entry without a package name is skipped before anything is added, which
                    // keeps the three lists aligned.
                    if (activityInfo != null) {
                        val packageName = activityInfo.packageName ?: continue
                        appNames.add(appName)
                        appIcons.add(icon)
                        packages.add(packageName)
                    }
                } catch (_: Exception) {
                }
            }

            // Shared lists are only changed on the main thread, where the adapter reads them.
            withContext(Dispatchers.Main) {
                channelsModel.clearAll()
                installedPackages.clear()
                installedPackages.addAll(packages)
                channelsModel.appNames.addAll(appNames)
                channelsModel.appIcons.addAll(appIcons)
                channelsModel.appPackages.addAll(packages)
            }

            val savedPackages =
                ChannelStore.getSavedPackages(this)
                    ?: emptySet()

            try {
                // Any install or uninstall since the last save makes the sets differ, so saved
                // data is cleared and defaults are created again. Importance and hidden state are
                // synced on every load either way.
                if (savedPackages != installedPackages.toSet()) {
                    ChannelStore.clearSaved(this)
                    ChannelSwitcher.createDefaults(applicationContext, installedPackages)
                }

                ChannelSwitcher.syncImportance(applicationContext, installedPackages)
                ChannelSwitcher.syncHidden(applicationContext, installedPackages)
            } catch (_: Exception) {
            }

            // A missing settings file forces the same rebuild and sync, even if the package set
            // matched.
            if (!settingsFile.exists()) {
                ChannelStore.clearSaved(this)
                ChannelSwitcher.createDefaults(applicationContext, installedPackages)
                ChannelSwitcher.syncImportance(applicationContext, installedPackages)
                ChannelSwitcher.syncHidden(applicationContext, installedPackages)
            }

            val filteredAppNames = ArrayList<String>()
            val filteredAppIcons = ArrayList<Drawable>()
            val filteredAppPackages = ArrayList<String>()

            // Indexes into appNames and appIcons with the package's index; these lists were filled
            // together above, so the index refers to the same app. Only packages with at least one
            // stored channel id are kept.
            for (index in 0 until packages.size) {
                val packageName = packages[index]
                try {
                    val channelSettings = ChannelStore.getChannels(packageName, this)
                    if (channelSettings != null) {
                        val channelIds = channelSettings.channelIds
                        if (channelIds != null && channelIds.isNotEmpty()) {
                            filteredAppNames.add(appNames[index])
                            filteredAppIcons.add(appIcons[index])
                            filteredAppPackages.add(packageName)
                        }
                    }
                } catch (_: Exception) {
                }
            }

            withContext(Dispatchers.Main) {
                channelsModel.clearAll()
                channelsModel.appNames.addAll(filteredAppNames)
                channelsModel.appIcons.addAll(filteredAppIcons)
                channelsModel.appPackages.addAll(filteredAppPackages)
            }

            // Receives only the filtered, displayed packages.
            ChannelSwitcher.applySettings(this, channelsModel.appPackages)
        } catch (_: Exception) {
        }
    }

    /**
     * Reset: clears the saved data and recreates defaults for all launcher packages on the IO
     * dispatcher, then redraws the rows and the global switch.
     */
    fun updateSwitchState() {
        lifecycleScope.launch {
            binding?.showProgressLayout?.visibility = View.VISIBLE
            binding?.txtLoading?.text = getString(R.string.reseting)
            binding?.showAllAppRecyclerView?.isActivated = false

            withContext(Dispatchers.IO) {
                ChannelStore.clearSaved(this@DisablePopupsActivity)
                ChannelSwitcher.createDefaults(applicationContext, installedPackages)
            }

            withContext(Dispatchers.Main) {
                binding?.showProgressLayout?.visibility = View.GONE
                binding?.showAllAppRecyclerView?.isActivated = true
                adapter?.notifyDataSetChanged()
                refreshAllSwitch(this@DisablePopupsActivity)
            }
        }
    }

    /**
     * True when at least one companion association exists for this app; any error counts as none.
     */
    fun deviceOn(): Boolean {
        return try {
            val cdm = getSystemService(CompanionDeviceManager::class.java)
            val list = cdm?.associations
            !list.isNullOrEmpty()
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Requests an association with no device filters. When a device is found, the timeout and poll
     * are cancelled and the system chooser is launched for settingsRequestCode, so
     * onActivityResult receives the outcome.
     */
    fun associateDevice(b: Activity) {
        try {
            companionManager =
                b.getSystemService(COMPANION_DEVICE_SERVICE) as CompanionDeviceManager
            val callback = object : CompanionDeviceManager.Callback() {
                override fun onDeviceFound(chooserLauncher: IntentSender) {
                    pendingAssociation = false

                    timeoutRunnable?.let { timeoutHandler?.removeCallbacks(it) }

                    pollRunnable?.let { pollHandler?.removeCallbacks(it) }

                    try {
                        b.startIntentSenderForResult(
                            chooserLauncher,
                            settingsRequestCode,
                            null,
                            0,
                            0,
                            0
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        dismissWaitDialog()
                    }

                    // The wait dialog closes 2 s after launch whether or not the chooser started.
                    Handler(Looper.getMainLooper()).postDelayed({ dismissWaitDialog() }, 2000)
                }

                // Failure cancels the retry and poll, then may offer Wi-Fi; the user can retry
                // through the Allow button.
                override fun onFailure(error: CharSequence?) {
                    pendingAssociation = false

                    timeoutRunnable?.let { timeoutHandler?.removeCallbacks(it) }

                    pollRunnable?.let { pollHandler?.removeCallbacks(it) }

                    dismissWaitDialog()
                    openWifiDialog(b)
                }
            }

            val request = AssociationRequest.Builder().build()
            companionManager?.associate(request, callback, Handler(Looper.getMainLooper()))
        } catch (_: Exception) {
        }
    }

    /**
     * Deferred row toggle used after the folder is picked; it applies the opposite of the row's on
     * state z, then refreshes.
     */
    private fun rowSwitchPending(adapter: DisablePopupsAdapter, s: String, z: Boolean) {
        ChannelSwitcher.setHidden(applicationContext, s, z.not())
        refreshAllSwitch(adapter.context)
        adapter.notifyDataSetChanged()
    }

    /**
     * Q-and-below row toggle after permission is granted: the change and its log event are parked
     * in pendingAction and run when importFromSettingsFile finishes.
     */
    private fun rowSwitchAfterPermission(adapter: DisablePopupsAdapter, s: String, z: Boolean) {

        try {
            pendingAction = {
                ChannelSwitcher.setHidden(applicationContext, s, z.not())
                refreshAllSwitch(adapter.context)
                MyAppIsland.logEvent(
                    adapter.context,
                    "HideSysNotif_Switch",
                    (if (z) "Off_" else "On_") + s
                )
                adapter.notifyDataSetChanged()
            }
            importFromSettingsFile()
        } catch (_: Exception) {
        }
    }

    /**
     * z is the row's current on state, and the new hidden value is its negation. Example: a row
     * shown on gives setHidden(false) and logs "Off_<pkg>". The premium check and the one-time
     * warning come before any storage handling.
     */
    private fun onRowClicked(
        adapter: DisablePopupsAdapter,
        activity: DisablePopupsActivity,
        s: String,
        z: Boolean,
        view: View
    ) {
        if (AppSettings.isPremium(adapter.context)) {
            if (AppSettings.isDoublePopupWarningShown(adapter.context)) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    if (!activity.hasStoragePermission()) {
                        activity.requestStoragePermission { rowSwitchAfterPermission(adapter, s, z) }
                    } else if (settingsFile.canWrite()) {
                        try {
                            ChannelSwitcher.setHidden(activity.applicationContext, s, z.not())
                            refreshAllSwitch(adapter.context)
                            MyAppIsland.logEvent(
                                adapter.context,
                                "HideSysNotif_Switch",
                                (if (z) "Off_" else "On_") + s
                            )
                            adapter.notifyDataSetChanged()
                        } catch (_: Exception) {
                        }
                    }
                } else {
                    try {
                        treeUri = Uri.parse(SettingsStore.getTreeUri(activity))

                        if (!activity.hasPersistedUri(activity, treeUri)) {
                            activity.pendingAction = {
                                rowSwitchPending(adapter, s, z)
                            }
                            activity.showFolderConfirm(activity) {
                                activity.openDocumentTree()
                            }
                        } else {
                            ChannelSwitcher.setHidden(activity.applicationContext, s, z.not())
                            refreshAllSwitch(adapter.context)
                            adapter.notifyDataSetChanged()
                        }

                    } catch (_: Exception) {
                    }
                    // Above Q, the event is logged even when the change itself is deferred until
                    // after the folder pick.
                    MyAppIsland.logEvent(
                        adapter.context,
                        "HideSysNotif_Switch",
                        (if (z) "Off_" else "On_") + s
                    )
                }
            } else {
                // The warning dialog receives !z, so its OK button applies the same target state.
                activity.showWarningDialog(adapter.context, s, !z)
            }
        } else {
            CookOnlineMembership.showPlans(activity)
        }
    }

    /**
     * Opens the system prompt to ignore battery optimization only when it is not already ignored.
     * SettingsFlags is marked before leaving the screen; if anything throws, ServiceAccessGate is
     * told that optimization is not ignored.
     */
    private fun requestBatteryOptimization() {
        try {
            val intent = Intent()
            val packageName = packageName
            val powerManager = getSystemService(POWER_SERVICE) as PowerManager
            if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
                SettingsFlags.setExternalScreenOpened(true)
                intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                intent.setData("package:$packageName".toUri())
                startActivityForResult(intent, batteryRequestCode)
            }
        } catch (e: Exception) {
            ServiceAccessGate.setIgnoringBattery(false)
        }
    }

    /**
     * Storage-denied prompt: the view with id txtPositive is labelled Cancel and only dismisses,
     * while txtNegative is labelled Setting and opens this app's details page.
     */
    fun showDeniedDialog() {
        try {

            val alertDialog = androidx.appcompat.app.AlertDialog.Builder(this)

            val inflate = layoutInflater.inflate(R.layout.dialog_setting_deny, null)

            val desc = inflate.findViewById<TextView>(R.id.txtTitle)
            val dialogMsg = inflate.findViewById<TextView>(R.id.txtDesc)
            val dialogOkBtn = inflate.findViewById<TextView>(R.id.txtPositive)
            val dialogCancelBtn = inflate.findViewById<TextView>(R.id.txtNegative)

            desc?.text = "Permission Needed!"
            dialogMsg?.text = "Click on Setting > Permission > allow all Permission "
            dialogOkBtn?.text = "Cancel"
            dialogCancelBtn?.text = "Setting"

            alertDialog.setView(inflate)
            val dialog = alertDialog.create()

            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            dialogOkBtn?.setOnClickListener {
                dialog.dismiss()
            }

            dialogCancelBtn?.setOnClickListener {
                dialog.dismiss()
                // App details open only if permission is still missing when the button is tapped.
                if (!hasStoragePermission()) try {
                    val detailsIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    val uri = Uri.fromParts("package", packageName, null)
                    detailsIntent.data = uri
                    startActivity(detailsIntent)
                } catch (_: Exception) {
                }

            }

            if (!isFinishing) {
                dialog.show()
            }

        } catch (_: Exception) {
        }

    }

    /**
     * Opens notification-listener settings, passing this app's listener component name under the
     * settings fragment-argument keys. It returns true only when building the intent throws; a
     * launch failure is swallowed and still returns false.
     */
    fun openNotifListenerSettings(): Boolean {
        val intent = try {
            val settingsIntent = Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
            val bundle = Bundle()
            val componentName = "$packageName/${FloatingNotifService::class.java.name}"
            bundle.putString(":settings:fragment_args_key", componentName)
            settingsIntent.putExtra(":settings:fragment_args_key", componentName)
            settingsIntent.putExtra(":settings:show_fragment_args", bundle)
            settingsIntent
        } catch (_: Exception) {
            return true
        }
        try {
            startActivityForResult(intent, 1111)
        } catch (_: Exception) {
        }
        return false
    }

    /**
     * No adapter gives false, while an exception gives true.
     */
    fun isBluetoothOn(): Boolean {
        return try {
            val adapter = BluetoothAdapter.getDefaultAdapter() ?: return false
            adapter.isEnabled
        } catch (_: Exception) {
            true
        }
    }

    /**
     * Android 9 (P) and later read the overall location switch; older versions accept either the
     * GPS or the network provider. An exception counts as on.
     */
    fun isLocationOn(context: Context): Boolean {
        return try {
            val locationManager = context.getSystemService(LOCATION_SERVICE) as LocationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                locationManager.isLocationEnabled
            } else {
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(
                    LocationManager.NETWORK_PROVIDER
                )
            }
        } catch (_: Exception) {
            true
        }
    }

    /**
     * On Q and below, true only when both read and write storage are granted; it also stores the
     * array that requestStoragePermission needs. Above Q it is always true, because those versions
     * use the tree grant instead.
     */
    fun hasStoragePermission(): Boolean {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            val permissions = arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            permissionsToRequest = permissions
            var allGranted = true
            for (perm in permissions) {
                if (ContextCompat.checkSelfPermission(
                        this,
                        perm
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    allGranted = false
                    break
                }
            }
            return allGranted
        }
        return true
    }

    /**
     * Needs an exact URI match holding both read and write. A read-only grant on the same tree
     * gives false.
     */
    fun hasPersistedUri(context: Context, uri: Uri): Boolean {
        val resolver = context.contentResolver

        val persistedUris = resolver.persistedUriPermissions

        for (permission in persistedUris) {
            if (permission.uri == uri &&
                permission.isReadPermission &&
                permission.isWritePermission
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Does nothing if an association already exists. Otherwise it shows the wait dialog, arms a 15
     * s timeout and starts associating at once unless a retry is already pending. Each timeout
     * marks pendingAssociation and re-arms itself. It then retries when location and Bluetooth are
     * on, or shows the location dialog. Example: no callback by t=15 s gives a retry, by t=30 s
     * another, until a callback or dismissWaitDialog removes it.
     */
    fun startAssociation(activity: Activity) {
        try {
            if (deviceOn()) {
                dismissWaitDialog()
                return
            }

            showWaitDialog(activity)
            timeoutRunnable?.let { timeoutHandler?.removeCallbacks(it) }

            timeoutHandler = Handler(Looper.getMainLooper())
            val runnable = Runnable {
                pendingAssociation = true
                // Re-posting before the check keeps the timeout repeating every 15 s.
                timeoutRunnable?.let { timeoutHandler?.postDelayed(it, 15000) }
                if (isLocationOn(activity) && isBluetoothOn()) {
                    pollRunnable?.let { pollHandler?.removeCallbacks(it) }
                    associateDevice(activity)
                    return@Runnable
                }
                showLocationDialog(activity)
            }
            timeoutRunnable = runnable
            timeoutHandler?.postDelayed(runnable, 15000)

            if (!pendingAssociation) {
                associateDevice(activity)
            }
        } catch (_: Exception) {
            dismissWaitDialog()
        }
    }

    /**
     * Removes any pending splash tick first; a new handler and runnable are created only when none
     * exists.
     */
    fun startSplashPoll() {
        try {
            splashRunnable?.let { splashHandler?.removeCallbacks(it) }
        } catch (_: Exception) {
        }
        try {
            if (splashHandler == null) {
                splashHandler = Handler(Looper.getMainLooper())
                // Polls until notification access and a companion association are both present
                val runnable = Runnable {
                    if (PermissionHelper.isNotificationAccessGranted(this) && deviceOn() && awaitingAssociation) {
                        awaitingAssociation = false
                        dismissWaitDialog()
                        binding?.disablePopPermissionLayout?.visibility = View.GONE
                        binding?.layoutShowApp?.visibility = View.VISIBLE
                        loadApps(this)
                        stopSplashPoll()
                    } else {
                        // Not ready yet: checks again after splashDelayMs (1 s).
                        splashRunnable?.let { splashHandler?.postDelayed(it, splashDelayMs) }
                    }
                }
                splashRunnable = runnable
                splashHandler?.postDelayed(runnable, splashDelayMs)
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Global toggle: if any displayed app lacks the hide flag, all are hidden; if all already have
     * it, all are unhidden. Example: 2 of 3 hidden gives hideAll true; 3 of 3 gives false. An
     * empty model also gives false.
     */
    fun baseCoroutine() {
        try {
            lifecycleScope.launch {
                binding?.showProgressLayout?.visibility = View.VISIBLE
                binding?.txtLoading?.text = getString(R.string.please_wait)
                binding?.showAllAppRecyclerView?.isActivated = false

                var hideAll = false

                withContext(Dispatchers.IO) {
                    hideAll = !channelsModel.appPackages.all {
                        ChannelStore.isFlagSet(this@DisablePopupsActivity, "${it}_Hide")
                    }
                    channelsModel.appPackages.forEach {
                        ChannelSwitcher.setHidden(applicationContext, it, hideAll)
                    }
                }

                withContext(Dispatchers.Main) {
                    binding?.showProgressLayout?.visibility = View.GONE
                    binding?.showAllAppRecyclerView?.isActivated = true
                    adapter?.notifyDataSetChanged()
                    refreshAllSwitch(this@DisablePopupsActivity)
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Non-cancelable one-time warning. OK records that it was shown, then applies either one app's
     * state (when both appPackage and isChecked are given) or the global toggle, using the same
     * storage-access steps as the callers. The dialog closes even if that work throws.
     */
    fun showWarningDialog(context: Context, appPackage: String? = null, isChecked: Boolean? = null) {
        val dialog = Dialog(context)
        dialog.window?.setContentView(R.layout.dialog_warning_double_system_popup)
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        val btnOk: MyLanguageTextView = dialog.findViewById(R.id.btnOkClick)
        btnOk.setOnClickListener {
            AppSettings.setDoublePopupWarningShown(context, true)
            try {
                if (appPackage != null && isChecked != null) {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                        if (!hasStoragePermission()) {
                            requestStoragePermission {
                                pendingAction = {
                                    ChannelSwitcher.setHidden(applicationContext, appPackage, isChecked)
                                    refreshAllSwitch(context)
                                    adapter?.notifyDataSetChanged()
                                }
                                importFromSettingsFile()
                            }
                        } else {
                            try {
                                if (settingsFile.canWrite()) {
                                    ChannelSwitcher.setHidden(applicationContext, appPackage, isChecked)
                                    refreshAllSwitch(context)
                                    adapter?.notifyDataSetChanged()
                                }
                            } catch (_: Exception) {
                            }
                        }
                    } else {
                        treeUri = Uri.parse(SettingsStore.getTreeUri(this))
                        if (!hasPersistedUri(this, treeUri)) {
                            pendingAction = {
                                ChannelSwitcher.setHidden(applicationContext, appPackage, isChecked)
                                refreshAllSwitch(context)
                                adapter?.notifyDataSetChanged()
                            }
                            showFolderConfirm(this) { openDocumentTree() }
                        } else {
                            ChannelSwitcher.setHidden(applicationContext, appPackage, isChecked)
                            refreshAllSwitch(context)
                            adapter?.notifyDataSetChanged()
                        }
                    }
                    // Here isChecked is already the target state, so true logs "On_".
                    MyAppIsland.logEvent(
                        context,
                        "HideSysNotif_Switch",
                        (if (isChecked) "On_" else "Off_") + appPackage
                    )
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    if (!hasStoragePermission()) {
                        requestStoragePermission {
                            pendingAction = { baseCoroutine() }
                            importFromSettingsFile()
                        }
                    } else if (settingsFile.canWrite()) {
                        baseCoroutine()
                    }
                } else {
                    treeUri = Uri.parse(SettingsStore.getTreeUri(this))
                    if (!hasPersistedUri(this, treeUri)) {
                        pendingAction = { baseCoroutine() }
                        showFolderConfirm(this) { openDocumentTree() }
                    } else {
                        baseCoroutine()
                    }
                }
            } catch (_: Exception) {
            }
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Opens the folder picker with persistable, prefix read/write grants, starting at the settings
     * JSON path on the primary volume. Example: storage root /storage/emulated/0 and Downloads at
     * /storage/emulated/0/Download give document id
     * "primary:Download/dynamic_island/notif_setting_dynamic_island.json". The result goes to
     * permissionLauncher; with no picker available it falls back to openFileManager.
     */
    fun openDocumentTree() {

        try {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)

            intent.addFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION or
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                        Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                        Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
            )

            val downloads =
                Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS
                )

            val targetFolder =
                File(downloads, "dynamic_island/notif_setting_dynamic_island.json")

            val storageRoot =
                Environment.getExternalStorageDirectory()

            val relativePath =
                targetFolder.relativeTo(storageRoot).path

            val initialUri =
                DocumentsContract.buildDocumentUri(
                    "com.android.externalstorage.documents",
                    "primary:$relativePath"
                )

            intent.putExtra(
                DocumentsContract.EXTRA_INITIAL_URI,
                initialUri
            )

            if (intent.resolveActivity(packageManager) != null) {

                permissionLauncher.launch(intent)

            } else {
                openFileManager()
            }

        } catch (e: Exception) {
            openFileManager()
        }
    }

    /**
     * Fallback started with startActivity, so no result comes back and nothing is imported; the
     * user only gets a toast hint.
     */
    fun openFileManager() {
        try {
            val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
                type = "*/*"
                addCategory(Intent.CATEGORY_OPENABLE)
            }

            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
                Toast.makeText(
                    this,
                    "Please allow Downloads/dynamic_island folder.",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                Toast.makeText(this, "No file manager app found.", Toast.LENGTH_SHORT).show()
            }

        } catch (e: Exception) {
        }
    }

    /**
     * Confirmation before the folder picker; cancelling clears pendingAction so the deferred
     * switch change never runs.
     */
    fun showFolderConfirm(context: Context, onConfirmed: () -> Unit) {
        try {
            val dialog = Dialog(context)
            dialog.setContentView(R.layout.usethisfolderdailog)
            dialog.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setCancelable(false)

            val btnCancel = dialog.findViewById<MyLanguageTextView>(R.id.btnCancel)
            val btnLetsgo = dialog.findViewById<MyLanguageTextView>(R.id.btnLetsgo)

            btnCancel.setOnClickListener {
                pendingAction = null
                dialog.dismiss()
            }

            btnLetsgo.setOnClickListener {
                dialog.dismiss()
                onConfirmed()
            }

            dialog.show()

        } catch (e: Exception) {
        }
    }

    /**
     * Rebuilds searchResults from channelsModel and hands them to the adapter. The loop bound is
     * the shortest of the three lists. An empty query copies everything; otherwise names are
     * matched as case-insensitive substrings, so "ma" keeps "Maps" and "Gmail". The no-data view
     * shows when nothing matches.
     */
    fun filterList(query: String) {
        searchResults.appNames.clear()
        searchResults.appIcons.clear()
        searchResults.appPackages.clear()

        val size = listOf(
            channelsModel.appNames.size,
            channelsModel.appIcons.size,
            channelsModel.appPackages.size
        ).minOrNull() ?: 0

        if (query.isEmpty()) {
            for (i in 0 until size) {
                searchResults.appNames.add(channelsModel.appNames[i])
                searchResults.appIcons.add(channelsModel.appIcons[i])
                searchResults.appPackages.add(channelsModel.appPackages[i])
            }
        } else {

            for (i in 0 until size) {
                if (channelsModel.appNames[i]
                        .contains(
                            query,
                            ignoreCase = true
                        )
                ) {
                    searchResults.appNames.add(channelsModel.appNames[i])
                    searchResults.appPackages.add(channelsModel.appPackages[i])
                    searchResults.appIcons.add(channelsModel.appIcons[i])
                }
            }
        }
        binding?.txtNoDataFound?.visibility = if (searchResults.appNames.isNotEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }

        adapter?.updateData(searchResults)
    }

    /**
     * Offered only when Wi-Fi is off and the chooser was never cancelled; "turn on" opens Wi-Fi
     * settings and also calls the deprecated setWifiEnabled.
     */
    fun openWifiDialog(activity: Activity) {
        try {
            val wifiManager = activity.getSystemService(WIFI_SERVICE) as WifiManager
            if (!wifiManager.isWifiEnabled() && !wifiDialogDeclined) {
                val dialog = Dialog(this)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setCancelable(true)
                dialog.setContentView(R.layout.dialog_wifi_turn_on)
                dialog.window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                val btnLater: MyLanguageTextView = dialog.findViewById(R.id.btnClickCancel)
                val btnTurnOn: MyLanguageTextView = dialog.findViewById(R.id.btnClickTurnOnWifi)
                btnTurnOn.setOnClickListener {
                    activity.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                    @Suppress("DEPRECATION")
                    wifiManager.setWifiEnabled(true)
                    dialog.dismiss()
                }
                btnLater.setOnClickListener { dialog.dismiss() }
                dialog.show()
            }
        } catch (_: Exception) {
        }
    }

    /**
     * If Bluetooth settings cannot be opened, association is attempted directly instead.
     */
    fun openBluetoothSettings(activity: Activity) {
        try {
            val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            activity.startActivity(intent)
        } catch (_: Exception) {
            associateDevice(activity)
        }
    }

    fun openLocationSettings(activity: Activity) {
        try {
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            activity.startActivity(intent)
        } catch (_: Exception) {
            associateDevice(activity)
        }
    }

    /**
     * Re-reads location and Bluetooth, updates the dialog switches and hides each row once its
     * service is on.
     */
    fun refreshPermissionState(activity: Activity) {
        try {
            locationFlag = isLocationOn(activity)
            auto_enabled = isBluetoothOn()
            locationSwitch?.setSwitchState(locationFlag)
            bluetoothSwitch?.setSwitchState(auto_enabled)

            locationLayout?.visibility =
                if (locationFlag) View.GONE else View.VISIBLE
            bluetoothLayout?.visibility =
                if (auto_enabled) View.GONE else View.VISIBLE
        } catch (_: Exception) {
        }

    }

    /**
     * Access granted and an association present: the list loads right away. Otherwise the reset
     * button is hidden but keeps its space, and Allow either starts the association flow (access
     * already granted) or opens listener settings with the access observer registered.
     */
    fun setupDisplayValue(context: Context) {
        if (PermissionHelper.isNotificationAccessGranted(this) && deviceOn()) {
            binding?.disablePopPermissionLayout?.visibility = View.GONE
            binding?.layoutShowApp?.visibility = View.VISIBLE
            loadApps(context)
            return
        }
        binding?.btnResetImportance?.visibility = View.INVISIBLE
        binding?.btnAllow?.setOnClickListener {
            MyAppIsland.logEvent(this, "HideSysNotif", "Allow")
            if (PermissionHelper.isNotificationAccessGranted(this)) {
                awaitingAssociation = true
                startSplashPoll()
                startAssociation(this)
                return@setOnClickListener
            }
            SettingsFlags.setExternalScreenOpened(true)
            registerAccessObserver()
            openNotifListenerSettings()
        }
    }

    /**
     * Requests the permission array stored by hasStoragePermission. onGranted runs only if a fresh
     * check passes after success, and denial shows the settings prompt.
     */
    fun requestStoragePermission(onGranted: () -> Unit) {
        try {
            val permissions = permissionsToRequest
            if (permissions != null) {
                PermissionRequester().request(
                    this,
                    true,
                    permissions,
                    activityResultRegistry,
                    object : PermissionCallback {
                        override fun onDenied() {
                            super.onDenied()
                            showDeniedDialog()
                        }

                        override fun onSuccess() {
                            if (hasStoragePermission()) {
                                onGranted()
                            }
                        }
                    }
                )
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Blocking dialog for turning on location and Bluetooth. A one-second poll watches both; once
     * both are on it closes the dialog, clears pendingAssociation and restarts startAssociation.
     * Closing the dialog stops the poll without retrying.
     */
    fun showLocationDialog(activity: Activity) {
        try {
            dismissWaitDialog()
            locationDialog = Dialog(activity)
            locationDialog?.window?.setContentView(R.layout.dialog_location_and_blutooth)
            locationDialog?.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            locationDialog?.setCancelable(false)
            locationDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            closeImage = locationDialog?.findViewById(R.id.img_close)

            locationLayout = locationDialog?.findViewById(R.id.layoutLocation)
            bluetoothLayout = locationDialog?.findViewById(R.id.layoutBluetooth)
            locationSwitch = locationDialog?.findViewById(R.id.switchLocation)
            bluetoothSwitch = locationDialog?.findViewById(R.id.switchBluetooth)
            refreshPermissionState(activity)
            closeImage?.setOnClickListener {
                locationDialog?.dismiss()
                pendingAssociation = false
                pollRunnable?.let { pollHandler?.removeCallbacks(it) }
            }
            // Any earlier poll is removed before a new handler is created, so only one poll runs.
            pollRunnable?.let { pollHandler?.removeCallbacks(it) }
            pollHandler = Handler(Looper.getMainLooper())
            // Re-checks location and bluetooth every second until both are on
            val runnable = Runnable {
                refreshPermissionState(activity)
                if (locationFlag && auto_enabled) {
                    pollRunnable?.let { pollHandler?.removeCallbacks(it) }
                    locationDialog?.dismiss()
                    pendingAssociation = false
                    startAssociation(activity)
                    return@Runnable
                }
                pollRunnable?.let { pollHandler?.postDelayed(it, 1000) }
            }
            pollRunnable = runnable
            pollHandler?.postDelayed(runnable, 1000)
            // Rows open the matching system settings only while that service is still off.
            locationLayout?.setOnClickListener {
                if (!locationFlag) {
                    openLocationSettings(activity)
                }
            }
            bluetoothLayout?.setOnClickListener {
                if (!auto_enabled) {
                    openBluetoothSettings(activity)
                }
            }
            locationDialog?.show()
        } catch (_: Exception) {
        }
    }

    /**
     * Closes any existing wait dialog first, so at most one is tracked. It shows a centred, dimmed
     * (0.82) dialog only while the activity is not finishing.
     */
    fun showWaitDialog(activity: Activity) {
        dismissWaitDialog()
        waitDialog = Dialog(activity)
        waitDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        waitDialog?.setContentView(R.layout.dialog_please_wait)
        waitDialog?.setCancelable(true)
        val window = waitDialog?.window
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        waitDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val lp = window?.attributes
        lp?.gravity = Gravity.CENTER
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window?.setDimAmount(0.82f)
        window?.attributes = lp
        try {
            if (!activity.isFinishing) waitDialog?.show()
        } catch (_: Exception) {
        }
    }

    /**
     * Besides closing the dialog, it cancels the 15 s association timeout, so any path that
     * dismisses the wait dialog also stops the retry loop.
     */
    fun dismissWaitDialog() {
        try {
            if (waitDialog != null && waitDialog!!.isShowing) {
                waitDialog?.dismiss()
            }
        } catch (_: Exception) {
        }
        try {
            timeoutRunnable?.let { timeoutHandler?.removeCallbacks(it) }
        } catch (_: Exception) {
        }
    }

    /**
     * Inner class, so rows can call onRowClicked and read the activity's stores. It starts with
     * channelsModel's lists and switches to searchResults' lists after updateData.
     */
    inner class DisablePopupsAdapter(
        var context: Context,
        var allAppListName: List<String>,
        var allAppListIcone: List<Drawable>,
        var allAppPackage: List<String>
    ) : RecyclerView.Adapter<DisablePopupsAdapter.AppViewHolder>() {

        override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
            try {
                // getOrNull leaves a row blank instead of failing when the three lists differ in
                // length.
                val appName = allAppListName.getOrNull(position) ?: return
                val appIcon = allAppListIcone.getOrNull(position) ?: return
                val appPackage = allAppPackage.getOrNull(position) ?: return

                val channelSettings = ChannelStore.getChannels(appPackage, context)
                holder.txtAppName.text = appName
                holder.imgAppIcon.setImageDrawable(appIcon)
                val defaultSettings =
                    SettingsStore.getAppDefaults("${appPackage}_appValue", this@DisablePopupsActivity)
                val isHidden = ChannelStore.isFlagSet(context, "${appPackage}_Hide")

                val defaultImportances = defaultSettings?.importances
                val channelImportances = channelSettings?.importances

                // The hidden flag only counts while no channel is above default importance
                val isOn = when {
                    // Example: defaults [2, 3] with the hide flag show on. Defaults [4] fall
                    // through to the stored channels, where [3] with the flag shows on and [4]
                    // shows off. With neither list present the row shows off.
                    defaultImportances != null && defaultImportances.none { it > 3 } -> isHidden
                    channelImportances != null && channelImportances.none { it > 3 } -> isHidden
                    else -> false
                }

                holder.imgSwitch.setImageResource(
                    if (isOn) R.drawable.switch_on_new else R.drawable.switch_off_new
                )
                // The click captures the on state shown when the row was bound.
                holder.laySwitch.setOnClickListener { view ->
                    onRowClicked(this, this@DisablePopupsActivity, appPackage, isOn, view)
                }
            } catch (_: Exception) {
            }
        }

        override fun getItemCount(): Int {
            // Row count is the shortest of the three lists, matching the guard in
            // onBindViewHolder.
            return listOf(allAppListName.size, allAppListIcone.size, allAppPackage.size).minOrNull() ?: 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.disablepopupsxml, parent, false)
            return AppViewHolder(view)
        }

        /**
         * Takes the search lists by reference and redraws every row.
         */
        fun updateData(newData: DisablePopupsSearchDataModelClass) {
            allAppListName = newData.appNames
            allAppPackage = newData.appPackages
            allAppListIcone = newData.appIcons
            notifyDataSetChanged()
        }

        inner class AppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var txtAppName: MyLanguageTextView = itemView.findViewById(R.id.txtAppName)
            var imgAppIcon: ShapeableImageView = itemView.findViewById(R.id.imgAppIcone)
            var imgSwitch: ImageView = itemView.findViewById(R.id.img_changeImportance)
            var laySwitch: LinearLayout = itemView.findViewById(R.id.laySwitchHideSystem)
        }
    }
}
