package com.zentenix.notchscreenview.activity

import adapters.AppsAdapter
import adapters.ContactsEditAdapter
import adapters.FavoriteContactsAdapter
import adapters.QuickSettingsPickerAdapter
import adapters.SelectedQuickSettingsAdapter
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import com.zentenix.notchscreenview.Models.AppItem
import com.zentenix.notchscreenview.Models.ContactModel
import com.zentenix.notchscreenview.Models.QuickSetting
import com.zentenix.notchscreenview.Models.QuickSettingType
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import databinding.ContactsSheetBinding
import databinding.QuickSettingsBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import language.LanguageBottomSheet
import language.LanguageManager
import permission.PermissionHelper
import permission.PermissionRequester

class QuickSettingsActivity : BaseActivity() {
    private var binding: QuickSettingsPickerAdapter? = null
    private var appAdapter: AppsAdapter? = null

     var contactHandler: FavoriteContactsAdapter? = null
    private var contactsAdapter: ContactsEditAdapter? = null
    private var bottomSheetDialog: BottomSheetDialog? = null
    private var analogBinding: SelectedQuickSettingsAdapter? = null
    private var binding2: QuickSettingsBinding? = null
    var searchBinding: ContactsSheetBinding? = null
    private var preferences: SharedPreferences? = null
    private var handler: Handler? = null



    private val installedApps: MutableList<AppItem> = mutableListOf()
    private val appItemList: MutableList<AppItem> = mutableListOf()
    private val allContacts: List<QuickSetting> = mutableListOf()
    private var installedApps2: List<AppItem> = listOf()
    private var selectedApps: List<AppItem> = listOf()

    private val durations: Array<Long> = arrayOf()


    private lateinit var scope: CoroutineScope


    private var currentApps = 0
    private var contactsLoaded = false




    /**
     * Upper bound on favourite contacts, checked before adding and when deciding whether the sheet
     * shows its add button.
     */
    private val maxContacts = 8

    fun launchPermissionCheck() {
        // This scope is not tied to the activity lifecycle, and setSwitchState is called on the IO
        // dispatcher.
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            val isGranted = requestStandbyState()
            setSwitchState(isGranted)
        }
    }

    fun setupAdapters() {

        binding = QuickSettingsPickerAdapter(
            allContacts, appItemList, preferences, this@QuickSettingsActivity,
            object : QuickSettingsPickerAdapter.Callback {
                override fun onSelectionChanged(
                    selectedApps: List<AppItem>,
                    remainingApps: List<AppItem>
                ) {
                    // The selection is copied into a new ArrayList so the adapter does not hold
                    // the caller's list.
                    analogBinding?.setItems(ArrayList(selectedApps))
                    refreshWeatherSettings()
                }

                override fun onItemAdded(
                    item: QuickSetting,
                    position: Int
                ) {
                    analogBinding?.addItem(item)
                    refreshWeatherSettings()
                }

                override fun onItemRemoved(
                    item: QuickSetting,
                    position: Int
                ) {
                    analogBinding?.removeItem(item)
                    refreshWeatherSettings()
                }
            }
        )
        saveSelectedQuickSettings(allContacts)


        appAdapter = AppsAdapter(
            this@QuickSettingsActivity,

            object : AppsAdapter.Listener {
                override fun onAppClicked(individual: AppItem?) {
                    individual?.let {
                        // Only a click on a selected app logs the event and switches to display
                        // type 1; a null item is ignored.
                        if (it.isSelected) {
                            MyAppIsland.logAnalytics(
                                this@QuickSettingsActivity,
                                "QuickControlsScreen",
                                "1stAppButton"
                            )
                            setDisplayType(1)
                        }
                    }
                }
            }
        )

        binding2?.content?.appsList?.adapter = appAdapter

        analogBinding = SelectedQuickSettingsAdapter(
            this@QuickSettingsActivity,
            allContacts.toList(),


            object : SelectedQuickSettingsAdapter.Listener {
                override fun onToolClicked(
                    view: ImageView,
                    historyItem: QuickSettingType?,
                    nameOfTool: String,
                    isSelected: Boolean
                ) {
                }

                override fun onSettingClicked(backImage: QuickSetting?) {
                    setDisplayType(0)
                }
            }
        )

        binding2?.content?.quickSettingsList?.adapter = analogBinding

        refreshShortcutsAdapter()

        contactHandler =
            FavoriteContactsAdapter(this, object : FavoriteContactsAdapter.Listener {
                override fun onAddContactClicked() {
                    val itemCount =
                        contactHandler?.contacts?.size ?: 0
                    // Counts what the contacts row already holds; with no adapter the count is 0,
                    // so the limit never blocks the add.
                    if (itemCount >= maxContacts) {
                        Toast.makeText(
                            this@QuickSettingsActivity,
                            "You reached max contact limit",
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }

                    // Without the permissions, the request is started and onPermissionResult runs
                    // only from its callback when granted; the return keeps it from also running
                    // straight away.
                    if (!PermissionHelper.hasRequiredPermissions(this@QuickSettingsActivity)) {
                        PermissionRequester().request(
                            this@QuickSettingsActivity,
                            true,
                            PermissionHelper.getRequiredPermissions(),
                            activityResultRegistry
                        ) { isGranted ->
                            if (isGranted) {
                                onPermissionResult()
                            }
                        }
                        return
                    }

                    onPermissionResult()
                }

                override fun onContactClicked(contact: ContactModel) {
                }
            })

        contactsAdapter = ContactsEditAdapter(
            this@QuickSettingsActivity,
            object : ContactsEditAdapter.Listener {
                override fun onContactRemoved(
                    contact: ContactModel
                ) {
                    val updatedList =
                        preferences?.let {
                            PermissionHelper.removeFavoriteContact(
                                it,
                                contact.id
                            )
                        }
                    // Nothing is refreshed when preferences is null. Otherwise the one returned
                    // list feeds the contacts row, the slot padding and the sheet list, keeping
                    // all three the same size.
                    updatedList?.let {
                        contactHandler?.setContacts(it)
                        padShortcutSlots(it.size)
                        contactsAdapter?.updateList(it)
                    }
                }

                override fun onListChanged(
                    contactList: List<ContactModel>
                ) {
                    searchBinding?.addContactButton?.visibility = if (contactList.size < 5) View.VISIBLE else View.GONE
                    searchBinding?.emptyView?.visibility = if (contactList.isEmpty()) View.VISIBLE else View.GONE
                }

                override fun onListReordered(
                    contactList: MutableList<ContactModel?>
                ) {
                    // Clearing runs before saving, so afterwards the stored favourites hold only
                    // the list in its new order.
                    preferences?.let { PermissionHelper.clearFavoriteContacts(it) }
                    preferences?.let { PermissionHelper.saveFavoriteContacts(it, contactList as List<ContactModel>) }
                    contactHandler?.setContacts(contactList as List<ContactModel>?)
                    padShortcutSlots(contactList.size)
                }
            }
        )
        binding2?.content?.contactsList?.adapter = contactHandler


        loadSelectedApps()
        // lifecycleScope cancels this coroutine when the activity is destroyed; it starts after
        // loadSelectedApps has run.
        lifecycleScope.launch {
            refreshContent()
        }
    }

    fun refreshFavoriteContacts() {
        val contacts = preferences?.let { PermissionHelper.getFavoriteContacts(it) } ?: emptyList()
        // Only the list update is posted to the main thread; padShortcutSlots runs at once on the
        // calling thread.
        runOnUiThread { updateContactLists(contacts) }
        padShortcutSlots(contacts.size)
    }

    fun showQuickSettingsBottomSheet() {
        try {
            // Any sheet still showing is closed before a new one is built, and a failure while
            // dismissing is ignored so it never stops the new sheet from opening.
            bottomSheetDialog?.let {
                if (it.isShowing) it.dismiss()
            }
        } catch (_: Exception) {
        }

        // inflate layout via ViewBinding
        searchBinding = ContactsSheetBinding.inflate(layoutInflater)
        bottomSheetDialog = BottomSheetDialog(this, R.style.TransparentBottomSheetDialog)
        searchBinding?.root?.let { bottomSheetDialog?.setContentView(it) }

        // make background transparent
        bottomSheetDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        bottomSheetDialog?.behavior?.u2(true)
        bottomSheetDialog?.behavior?.v2(BottomSheetBehavior.STATE_COLLAPSED)

        bottomSheetDialog?.behavior?.k2(true)
        // cap height at 80% of screen
        try {
            val displayMetrics = resources.displayMetrics
            // For example, a 2400 px tall screen gives 1920 px.
            val maxHeight = (displayMetrics.heightPixels * 0.80).toInt()
            val lp = searchBinding?.sheetContainer?.layoutParams
            lp?.height = maxHeight
            // The params are assigned back so the new height takes effect on the container.
            searchBinding?.sheetContainer?.layoutParams = lp
            bottomSheetDialog?.behavior?.q2(maxHeight)
        } catch (_: Exception) {
        }

        bottomSheetDialog?.show()

        searchBinding?.closeButton?.setOnClickListener { dismissDialog(it) }

        // Initialize visibility depending on current list
        searchBinding?.emptyView?.visibility = if (contactsAdapter?.itemCount == 0) View.VISIBLE else View.GONE
        // The add button is hidden once the sheet list reaches maxContacts; with no adapter it
        // keeps its visibility from the layout.
        contactsAdapter?.let {
            val size = it.itemCount
            searchBinding?.addContactButton?.visibility = if (size < maxContacts) View.VISIBLE else View.GONE
        }
        searchBinding?.clearButton?.setOnClickListener { clearSearchField(it) }
        searchBinding?.addContactButton?.setOnClickListener { onAddContactClick(it) }
        searchBinding?.loadingView?.visibility = View.GONE

        // set adapter and visibility
        searchBinding?.contactsRecycler?.adapter = contactsAdapter
        // The list is shown only when it has rows; otherwise the recycler and placeholder keep the
        // visibility set in the layout.
        if ((contactsAdapter?.itemCount ?: 0) > 0) {
            searchBinding?.contactsRecycler?.visibility = View.VISIBLE
            searchBinding?.placeholderView?.visibility = View.GONE
        }
        // A fresh helper is attached each time because every showing inflates a new recycler; no
        // helper is attached when the adapter exposes no callback.
        contactsAdapter?.touchCallback?.let {
            val itemTouchHelper = ItemTouchHelper(it)
            itemTouchHelper.attachToRecyclerView(searchBinding?.contactsRecycler)
        }

        // dismiss listener
        bottomSheetDialog?.setOnDismissListener {
            onSearchDialogDismissed(it)
        }

        setupSearchListeners()
    }

    fun showLanguagePicker() {
        val languagePicker = LanguageManager.getSavedLanguage(this@QuickSettingsActivity)

        val bottomSheet = LanguageBottomSheet(this@QuickSettingsActivity, languagePicker
        ) { languageModel ->
            onLanguagePicked(languageModel)
        }
        bottomSheet.display()
    }

    fun showPermissionDeniedDialog2() {
        try {
            // Build the dialog
            val builder = AlertDialog.Builder(this)
            val inflater = layoutInflater
            val dialogView: View = inflater.inflate(R.layout.dialog_setting_deny, null)

            val txtTitle = dialogView.findViewById<TextView?>(R.id.txtTitle)
            val txtDesc = dialogView.findViewById<TextView?>(R.id.txtDesc)
            val txtPositive = dialogView.findViewById<TextView?>(R.id.txtPositive)
            val txtNegative = dialogView.findViewById<TextView?>(R.id.txtNegative)


            txtTitle?.text = "Permission Needed!"
            txtDesc?.text = "Click on Setting > Permission > Allow Permission of Physical Activity"

            // txtPositive is the dismiss action and txtNegative opens the app's settings page,
            // whatever their names suggest.
            txtPositive?.text = "Cancel"
            txtNegative?.text = "Setting"
            builder.setView(dialogView) // attach view
            // The dialog is declared before the click listeners so both lambdas can dismiss the
            // same instance.
            var dialog: AlertDialog? = null
            dialog = builder.create()
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            txtPositive?.setOnClickListener { view: View? ->
                dialog?.dismiss()
            }
            txtNegative?.setOnClickListener { view: View? ->
                try {
                    // Opens this app's page in the system settings
                    val intent = Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    ).apply {
                        data = "package:${packageName}".toUri()
                    }
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                dialog?.dismiss()
            }

            // Show dialog
            if (!isFinishing) {
                // Showing a dialog on a finishing activity can throw, so it is skipped then.
                dialog?.show()
            }
        } catch (_: Exception) {
        }
    }


    companion object {
        /**
         * Simple class name, used as the log tag.
         */
        val logTag: String =
            QuickSettingsActivity::class.java.getSimpleName()
    }
}
