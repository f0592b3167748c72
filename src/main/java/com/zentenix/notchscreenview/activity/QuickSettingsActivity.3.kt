package com.zentenix.notchscreenview.activity

import adapters.AppAdapter
import adapters.AppListAdapter
import adapters.AppShortcutsAdapter
import adapters.ContactHandler
import adapters.ContactsAdapter
import adapters.SelectedContactsAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.app.Activity
import android.content.DialogInterface
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ItemTouchHelper
import com.zentenix.notchscreenview.Models.AppItem
import com.zentenix.notchscreenview.Models.AppsDataModel
import com.zentenix.notchscreenview.Models.ContactModel
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.utils.AppSettings
import com.google.android.material.bottomsheet.BottomSheetDialog
import databinding.ActivityQuickSettingsBinding
import databinding.BottomSheetSearchBinding
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import widget.selection.SelectableLayout

class QuickSettingsActivity : BaseActivity() {

    private val installedApps = mutableListOf<AppsDataModel>()
    private var appShortcutsAdapter: AppShortcutsAdapter? = null
    var binding2: ActivityQuickSettingsBinding? = null
    private var cornerRadius: Int = 50
    private var accentColor: Int = Color.BLACK
    private var preferences: SharedPreferences? = null
    private var selectedApps: MutableList<AppsDataModel> = mutableListOf()

    private val appItemList = mutableListOf<AppItem>()
    private var appAdapter: AppAdapter? = null
    private var binding: SelectedContactsAdapter? = null
    private val scope = CoroutineScope(Dispatchers.IO)

    //contact section
    private var contactHandler: ContactHandler? = null
    private val allContacts = mutableListOf<ContactModel>()
    private var bottomSheetBinding: BottomSheetSearchBinding? = null
    private var contactsAdapter: ContactsAdapter? = null

    private var pendingRunnable: Runnable? = null
    private var analogBinding: AppListAdapter? = null

    private var bottomSheetDialog: BottomSheetDialog? = null

    private var contactsLoaded = false

    private var installedApps2: List<AppsDataModel> = mutableListOf()


    private fun clearContactSelection() {
        // Instead of removing a real contact, this passes the handler a model flagged clearLevel.
        contactHandler?.addContact(
            ContactModel(
                clearLevel = true
            )
        )
    }


    private fun enableTwoSections(
        leftFirstLayout: SelectableLayout,
        rightSecondLayout: SelectableLayout,
        isRadio2: Boolean
    ) {
        // This only makes the layouts selectable and does not change which one is checked.
        leftFirstLayout.setSelectionEnabled(true)
        rightSecondLayout.setSelectionEnabled(true)
    }

    private fun enableFourSectionsOnAny(
        weatherLeftFirst: SelectableLayout,
        weatherRightSecond: SelectableLayout,
        analogLeftFirst: SelectableLayout,
        analogRightSecond: SelectableLayout,
        radio2: Boolean
    ) {
        weatherLeftFirst.setSelectionEnabled(true)
        weatherRightSecond.setSelectionEnabled(true)
        analogLeftFirst.setSelectionEnabled(true)
        analogRightSecond.setSelectionEnabled(true)
    }

    private fun enableFourSections(
        weatherLeftFirst: SelectableLayout,
        weatherRightSecond: SelectableLayout,
        analogLeftFirst: SelectableLayout,
        analogRightSecond: SelectableLayout,
        radio2: Boolean
    ) {
        weatherLeftFirst.setSelectionEnabled(true)
        weatherRightSecond.setSelectionEnabled(true)
        analogLeftFirst.setSelectionEnabled(true)
        analogRightSecond.setSelectionEnabled(true)
    }

    private  fun enableBothRadios(
        checked1: SelectableLayout,
        checked2: SelectableLayout,
        isRadio2: Boolean
    ) {
        checked1.setSelectionEnabled(true)
        checked2.setSelectionEnabled(true)
    }

    private  fun unCheckBoth2(first: SelectableLayout, second: SelectableLayout) {
        first.uncheck()
        second.uncheck()
    }


    // Runs on the UI thread once the standby state has been read.
    private fun applyStandbyState(hidden: Boolean) {

        // The flag is inverted here, so the views are given the shown state (true means visible)
        // rather than the hidden one.
        applyStandbyMode(
            activity = this,
            isMode2 = !hidden
        )

        setImageStateForView(
            activity = this,
            imageValue = !hidden,
            imageView = binding2?.imgStandbySwitch
        )


        animateHeightChange(
            binding2?.layoutStandby?.standbyContent,
            binding2?.layoutStandby?.standbyHeader,
            !hidden
        )
    }

    // Reads the standby state in the background, then updates the views.
    fun loadStandbyState() {
        // The standby flag is read on the IO dispatcher, off the main thread. View changes are
        // then posted back with runOnUiThread, because views may only be touched on the UI thread.
        CoroutineScope(Dispatchers.IO).launch {
            val hidden = isStandbyHidden()
            applyStandbyMode(
                activity = this@QuickSettingsActivity,
                isMode2 = !hidden
            )
            runOnUiThread { applyStandbyState(hidden) }
        }
    }


    private fun handleAnalogWeather2Error(
        leftFirstLayout: SelectableLayout,
        rightSecondLayout: SelectableLayout,
        frameWeatherPreview: View
    ) {
        MyAppIsland.logEvent(
            this,
            "QuickControlsScreen",
            "AnalogWeather2Error"
        )
        // Both layouts are unchecked before permission is requested, and the callback result
        // decides what happens to them next.
        unCheckBoth2(leftFirstLayout, rightSecondLayout)
        viewModel.requestWeatherPermission(applicationContext) {
            onAnalogWeatherPermission(leftFirstLayout, rightSecondLayout, it)
        }
    }
    private fun handleDigitalWeather2Error(
        leftFirstLayout: SelectableLayout,
        rightSecondLayout: SelectableLayout,
        frameWeatherPreview: View
    ) {
        MyAppIsland.logEvent(
            this,
            "QuickControlsScreen",
            "DigitalWeather2Error"
        )
        // Both layouts are unchecked first, and onDigitalWeatherPermission receives the permission
        // result.
        unCheckBoth2(leftFirstLayout, rightSecondLayout)
        viewModel.requestWeatherPermission(applicationContext) {
            onDigitalWeatherPermission(leftFirstLayout, rightSecondLayout, it)
        }
    }

    private fun setupSearchListeners2() {
        bottomSheetBinding?.edtSearch?.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                try {
                    // Every keystroke filters with the full current text, and any exception from
                    // filtering is discarded.
                    appShortcutsAdapter?.filter(s.toString())
                } catch (e: Exception) {
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        bottomSheetBinding?.edtSearch?.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                onSearchFocusChanged2(
                    this,
                    v,
                    hasFocus
                )
            }
    }

    private fun scrollAndHighlight(
        target: View,
        view: View
    ) {
        // The first argument is the view that pulses and the second is the scroll target, because
        // they are swapped when passed on. Posting waits for a layout pass, so the target's top
        // position has been measured.
        scrollView.post {
            playHighlightAnimation(
                this,
                view,
                target
            )
        }
    }


    companion object {

        private fun refreshFromRunnable(activity: QuickSettingsActivity) {
            activity.refreshViews()
        }

        private fun updatePermissionViews(activity: QuickSettingsActivity) {
            // contactsLoaded is set here only when permission is granted. Without permission only
            // the request layout is changed.
            if (activity.viewModel.hasPermission()) {
                activity.binding2?.layoutPermissionRequest?.visibility = View.GONE
                activity.binding2?.layoutPermissionGranted?.visibility = View.VISIBLE
                activity.contactsLoaded = true
            } else {
                activity.binding2?.layoutPermissionRequest?.visibility = View.VISIBLE
            }
        }

        private fun isSameAppModel(
            model: AppsDataModel,
            it: AppsDataModel
        ): Boolean {
            // Models are matched by package name alone, so two entries for the same package count
            // as the same app whatever their other fields hold.
            return it.packageName == model.packageName
        }

        private fun onSearchFocusChanged2(
            activity: QuickSettingsActivity,
            view: View,
            hasFocus: Boolean
        ) {
            // The search icon becomes the clear icon while the field has focus and goes back to
            // the search icon when focus leaves.
            val icon = if (hasFocus) R.drawable.weather_icon_clear_search else R.drawable.ic_search
            activity.bottomSheetBinding?.imgSearch?.setImageResource(icon)
            if (hasFocus) {
                try {
                    activity.bottomSheetDialog?.behavior?.v2(3)
                } catch (e: Exception) {
                }
            }
        }

        private fun selectAnalogStandBy(
            activity: QuickSettingsActivity,
            digitalStandByImageView: Ref.IntRef,
            digitalStandOnlyImage: View
        ) {
            MyAppIsland.logEvent(
                activity,
                "QuickControlsScreen",
                "AnalogStandBySelect"
            )

            // The IntRef holds the current style, where 1 is analog and 0 is digital. Choosing it
            // again still logs the event but skips the redraw and the settings write.
            if (digitalStandByImageView.element == 1) return

            activity.binding2?.imgAnalogStandByRadio?.setImageResource(R.drawable.stand_by_ic_radio_selected)
            activity.binding2?.imgDigitalStandByRadio?.setImageResource(R.drawable.stand_by_ic_radio_not_selected)

            // Analog is saved as style 1, matching the value kept in the IntRef.
            AppSettings.setStandByStyle(
                activity.applicationContext,
                1
            )
            digitalStandByImageView.element = 1
        }

        private fun selectDigitalStandBy(
            activity: QuickSettingsActivity,
            digitalStandByImageView: Ref.IntRef,
            digitalStandOnlyImage: View
        ) {
            MyAppIsland.logEvent(
                activity,
                "QuickControlsScreen",
                "DigitalStandBySelect"
            )

            // Choosing digital again returns here, after logging, without writing the setting a
            // second time.
            if (digitalStandByImageView.element == 0) return

            activity.binding2?.imgDigitalStandByRadio?.setImageResource(R.drawable.stand_by_ic_radio_selected)
            activity.binding2?.imgAnalogStandByRadio?.setImageResource(R.drawable.stand_by_ic_radio_not_selected)

            // Digital is saved as style 0.
            AppSettings.setStandByStyle(
                activity.applicationContext,
                0
            )
            digitalStandByImageView.element = 0
        }

        private fun onImagePicked(activity: QuickSettingsActivity, result: h.a_2) {
            // The result is ignored unless it equals Activity.RESULT_OK and carries a data Uri.
            if (result.e() == Activity.RESULT_OK) {
                result.d()?.data?.let { uri: Uri -> activity.addContactFromUri(uri) }
            }
        }

        private fun animateHeightAndAlpha(
            view: View,
            toVisible: Boolean,
            contentView: View,
            animator: ValueAnimator
        ) {
            // animatedValue is cast to Int, so the animator must animate Int values. The alpha
            // follows the fraction: when collapsing at fraction 0.25 the alpha is 0.75, and when
            // expanding it is 0.25.
            view.layoutParams.height = animator.animatedValue as Int
            if (!toVisible) contentView.alpha =
                1f - animator.animatedFraction else contentView.alpha =
                animator.animatedFraction
            view.requestLayout()
        }


        private fun updateViewHeight(
            view: View,
            animator: ValueAnimator
        ) {
            view.layoutParams.height = animator.animatedValue as Int
            view.requestLayout()
        }

        private fun applyAnimatedHeight(
            view: View,
            animator: ValueAnimator
        ) {
            view.layoutParams.height = animator.animatedValue as Int
            view.requestLayout()
        }


        private fun clearSearchText(activity: QuickSettingsActivity) {
            activity.bottomSheetBinding?.edtSearch?.setText("")
        }

        private fun onBottomSheetDismissed(
            activity: QuickSettingsActivity,
            dialog: DialogInterface
        ) {
            // Setting empty text fires the TextWatcher, so the shortcut filter is reset to "" for
            // the next time the sheet opens.
            activity.bottomSheetBinding?.edtSearch?.setText("")
        }

        // An empty query hides the keyboard; otherwise the query is cleared.
        private fun onSearchCleared(
            activity: QuickSettingsActivity,
            searchView: View
        ) {
            val query = activity.bottomSheetBinding?.edtSearch?.text

            // The text is trimmed, so a query of only spaces counts as empty and hides the
            // keyboard instead of being cleared.
            if (query?.trim()?.isEmpty() == true) {
                activity.bottomSheetBinding?.edtSearch?.let {
                    activity.hideKeyboard(
                        it
                    )
                }
                activity.bottomSheetBinding?.edtSearch?.clearFocus()
            } else {
                clearSearchText(activity)
            }
        }

        private fun getStandbyBox(activity: QuickSettingsActivity): LinearLayout? {
            return activity.findViewById(
                R.id.layoutStandbyBox
            )
        }

        private fun getStandbyParent(activity: QuickSettingsActivity): ConstraintLayout? {
            return activity.findViewById(
                R.id.layoutStandbyParent
            )
        }

        private fun getQuickCallSummaryButton(activity: QuickSettingsActivity): ImageView? {
            return activity.findViewById(
                R.id.imgQuickCallSummaryButton
            )
        }

        private fun getStepCountBox(activity: QuickSettingsActivity): LinearLayout? {
            return activity.findViewById(
                R.id.layoutStepCountBox
            )
        }

        private fun getQuickControlPreviewFrame(activity: QuickSettingsActivity): FrameLayout? {
            return activity.findViewById(
                R.id.frameOfQuickControlPreview
            )
        }

        private fun getStepsCountSwitch(activity: QuickSettingsActivity): ImageView? {
            return activity.findViewById(
                R.id.imgStepsCountSwitch
            )
        }

        // Scrolls to targetView, then pulses parentView twice.
        private fun playHighlightAnimation(
            activity: QuickSettingsActivity,
            targetView: View,
            parentView: View
        ) {
            try {
                activity.scrollView.w0(
                    0,
                    targetView.top
                )

                // This grows the view to 112% of its size, for example 100 px to 112 px, and then
                // shrinks it back to 1f.
                val scaleXUp =
                    ObjectAnimator.ofPropertyValuesHolder(
                        parentView,
                        PropertyValuesHolder.ofFloat(
                            View.SCALE_X,
                            1f,
                            1.12f
                        ),
                        PropertyValuesHolder.ofFloat(
                            View.SCALE_Y,
                            1f,
                            1.12f
                        )
                    ).apply {
                        duration = 500
                    }

                val scaleXDown =
                    ObjectAnimator.ofPropertyValuesHolder(
                        parentView,
                        PropertyValuesHolder.ofFloat(
                            View.SCALE_X,
                            1.12f,
                            1f
                        ),
                        PropertyValuesHolder.ofFloat(
                            View.SCALE_Y,
                            1.12f,
                            1f
                        )
                    ).apply {
                        duration = 500
                    }

                AnimatorSet().apply {
                    playSequentially(
                        scaleXUp,
                        scaleXDown,
                        scaleXUp.clone(),
                        scaleXDown.clone()
                    )
                    startDelay = 500
                }.start()
            } catch (e: Exception) {
            }
        }

        private fun dismissBottomSheet(
            activity: QuickSettingsActivity,
            dialog: View
        ) {
            try {
                activity.bottomSheetDialog?.dismiss()
            } catch (e2: Exception) {
            }
        }


        private fun showAppsList(
            activity: QuickSettingsActivity,
            visibility: Int
        ) {
            try {
                if (activity.bottomSheetDialog != null && activity.bottomSheetDialog!!.isShowing) {
                    // This only acts while the sheet is showing and the value is 1. It points the
                    // shared recycler at the shortcut adapter and attaches a drag helper from that
                    // adapter.
                    if (visibility == 1) {
                        activity.bottomSheetBinding?.apply {
                            appsSection.visibility = View.VISIBLE
                            contactsSection.visibility = View.GONE
                            recyclerView.adapter = activity.appShortcutsAdapter
                        }
                        activity.appShortcutsAdapter?.createTouchCallback()
                            ?.let { ItemTouchHelper(it) }
                            ?.attachToRecyclerView(activity.bottomSheetBinding?.recyclerView)
                    }
                }
            } catch (e2: Exception) {
            }
        }

    }

}
