/*
 * Runs the quick controls settings screen: feature switches, previews of the notch island,
 * stand-by clocks and weather cards, and bottom sheets that edit quick control tiles, shortcut
 * apps and favourite contacts. onCreate opens QuickSettingsPrefs, then calls restoreQuickSettings,
 * setupAdapters and loadQuickSettings in that order. onResume rereads the stored switches and
 * starts a one-second job that advances the preview pagers and rereads the step count; onPause
 * cancels it. Pager holds live in Long arrays, index 1 a held flag and index 0 the last release or
 * advance time, shared by cycleClockStyles and the page listeners.
 */
package com.zentenix.notchscreenview.activity

import adapters.AppShortcutsAdapter
import adapters.AppsAdapter
import adapters.ContactsEditAdapter
import adapters.FavoriteContactsAdapter
import adapters.QuickSettingsPickerAdapter
import adapters.SelectedAppsAdapter
import adapters.SelectedQuickSettingsAdapter
import ads.BannerHelper
import ads.InterstitialAdHelper
import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.ContactsContract
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.view.updateLayoutParams
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zentenix.notchscreenview.Models.AppItem
import com.zentenix.notchscreenview.Models.AppsDataModel
import com.zentenix.notchscreenview.Models.ContactModel
import com.zentenix.notchscreenview.Models.LanguageModel
import com.zentenix.notchscreenview.Models.QuickSetting
import com.zentenix.notchscreenview.Models.QuickSettingType
import com.zentenix.notchscreenview.R
import com.telrevia.cook.feature.home.MainActivity
import com.zentenix.notchscreenview.customviews.CustomRadiusCardView
import com.zentenix.notchscreenview.helpers.BannerAdLoader
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.helpers.NativeAdHelper
import com.zentenix.notchscreenview.helpers.ResumeFlags
import com.zentenix.notchscreenview.helpers.SettingsFlags
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.zentenix.notchscreenview.utils.AppPreferences
import com.zentenix.notchscreenview.utils.AppSettings
import contacts.ContactHelper
import cook.diagnostics.CookCrashReporter
import cook.permissions.CookFeatureAuthorizationGate
import ads.AdManager
import core.AudioState
import app.notch.NotchUtils
import androidx.core.graphics.ColorUtils
import com.zentenix.notchscreenview.databinding.ActivityQuickSettingsBinding
import com.zentenix.notchscreenview.databinding.BottomSheetSearchBinding
import com.zentenix.notchscreenview.databinding.ContactsSheetBinding
import com.zentenix.notchscreenview.databinding.SheetEditItemsBinding
import androidx.activity.enableEdgeToEdge
import features.ColorHelper
import formatting.TemperatureFormatter
import app.notch.ContextHelper
import app.notch.EnumNames
import androidx.core.view.ViewCompat
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import language.LanguageBottomSheet
import language.LanguageManager
import androidx.core.view.WindowInsetsCompat
import notch.NotchController
import permission.PermissionHelper
import common.PermissionRequester
import settings.PermissionPolicy
import settings.StepCounterManager
import store.QuickSettingsStore
import viewmodels.QuickSettingsViewModel
import widget.selection.SelectableLayout
import widgets.retry.RetryButton
import app.notch.ListSettings
import androidx.viewpager2.widget.ViewPager2
import com.zentenix.notchscreenview.customClockViews.AnalogClock
import com.zentenix.notchscreenview.customClockViews.DigitalClock
import com.zentenix.notchscreenview.customClockViews.StandByScroller

/**
 * Many of this screen's handlers sit in the companion object and take the activity as their first
 * argument. They reach private members such as binding2, contactHandler and the timestamp arrays
 * through that argument, so listeners can stay plain lambdas.
 */
class QuickSettingsActivity : BaseActivity() {
    /**
     * Read only through getAppsAdapter in applyThemeColors. While it is null, that applyColors
     * call is skipped by the safe call.
     */
    var appsAdapter: AppsAdapter? = null

    /**
     * Set by onCreate before any other member reads it. The non-null binding getter below asserts
     * on it, while most code uses binding2 with safe calls and does nothing when it is null.
     */
    private var binding2: ActivityQuickSettingsBinding? = null

    private var searchBinding: ContactsSheetBinding? = null

    /**
     * Assigned inside onCreate's second try block from the "QuickSettingsPrefs" file.
     * restoreQuickSettings, setupAdapters, loadQuickSettings and loadAppData all read it, so it
     * must be set before they run.
     */
    private lateinit var preferences: SharedPreferences

    /**
     * Created lazily by onWriteSettingsChecked to post its permission recheck; onDestroy removes
     * pendingRunnable from it.
     */
    private var handler: Handler? = null

    /**
     * Reset to 0 in onCreate; onDigitalClockStateChanged overwrites it with the page value passed
     * on a release.
     */
    private var cornerRadius: Int = 50

    /**
     * Once true, bindWeatherData stops swapping the four weather placeholders for their content.
     * updateSectionsVisibilityA, B and C and updatePermissionViews set it.
     */
    private var contactsLoaded: Boolean = false

    /**
     * Reset to 0 in onCreate; onAnalogClockStateChanged overwrites it with the value passed on a
     * release.
     */
    private var accentColor: Int = Color.BLACK

    val firstItems: MutableList<Any> = ArrayList()

    val secondItems: MutableList<Any> = ArrayList()

    val thirdItems: MutableList<Any> = ArrayList()

    var currentItems: MutableList<Any> = ArrayList()

    var previousItems: MutableList<Any> = ArrayList()

    /**
     * Each group of setup steps sits in its own try block, so a failure in one group does not stop
     * the ones after it. The CookCrashReporter marks record which phases were reached. Lines from
     * the notch colour onward run outside any try.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Leave right away when the feature is not authorized
        if (!CookFeatureAuthorizationGate.guardCurrentActivity(this)) {
            return
        }
        
        CookCrashReporter.mark(
            this,
            "QUICK_ONCREATE_BEGIN"
        )
        // Inflated before setContentView, so binding2 is non-null from here on, even when the next
        // block throws.
        binding2 = ActivityQuickSettingsBinding.inflate(layoutInflater)

        try {
            setContentView(binding2?.root)
            enableEdgeToEdge()
            AdManager.loadAds(this)
            // The system bar insets become padding on R.id.main. The listener returns the insets
            // unconsumed, so child views still receive them.
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { view, insets ->
                applyInsetsPadding(view, insets)
            }

        } catch (_: Exception) {
        }
        try {
            // Listeners are attached before preferences is opened. Their bodies read stored values
            // only when clicked, not now.
            setupClickListeners()
            preferences = AppSettings(this).openPreferences("QuickSettingsPrefs")

            // When the app may not write system settings, the auto-start flag is stored false and
            // the preview image shows the off switch.
            checkWriteSettingsPermission()
            CookCrashReporter.mark(
                this,
                "QUICK_CORE_READY"
            )

        } catch (e : Throwable) {
            CookCrashReporter.mark(
                this,
                "QUICK_CORE_FAILED"
            )
        }
        // The old home's quickSettingsOpened flag was set here; the home (MainActivity) has no
        // such flag or anything reading it.
        // These three are reset on every creation, not restored from saved state.
        accentColor = 0
        cornerRadius = 0
        contactsLoaded = false
        try {
            // Ads: interstitial or banner when the layout allows it, else by the configured provider
            if (MyAppIsland.canLoadAds(this)) {
                if (MyAppIsland.isGroupAdEnabled()) {
                    InterstitialAdHelper.loadAd(this, findViewById<ViewGroup>(0), findViewById<ViewGroup>(0))
                } else {
                    try {
                        BannerHelper.loadBanner(this, findViewById<RelativeLayout>(0), findViewById<FrameLayout>(0))
                    } catch (_: Exception) {
                    }
                }
            } else {
                try {
                    // The ad type is read again for each test, and each test checks for an empty
                    // string before contains. An empty or unmatched type falls through to the last
                    // branch.
                    if (!TextUtils.isEmpty(MyAppIsland.getAdType()) && MyAppIsland.getAdType().contains("google")) {
                        BannerAdLoader.loadBanner(this, findViewById<FrameLayout>(0), findViewById<RelativeLayout>(0))
                    } else if (!TextUtils.isEmpty(MyAppIsland.getAdType()) && MyAppIsland.getAdType().contains("fb")) {
                        NativeAdHelper.loadFacebookAd(this, findViewById<RelativeLayout>(0), findViewById<FrameLayout>(
                            R.id.framefbattach
        ),
                            findViewById<View>(0))
                    }
                    else {
                        NativeAdHelper.loadAd(this, findViewById<RelativeLayout>(0), findViewById<FrameLayout>(0))
                    }
                } catch (_: Exception) {
                }
            }
        } catch (_: Exception) {
        }
        try {
            // Order matters. setupAdapters builds the picker around allContacts, and
            // SelectedQuickSettingsAdapter around a toList() copy of it, so the restored list must
            // be in place first. loadQuickSettings comes after because on first run it pushes the
            // defaults into analogBinding, which setupAdapters creates.
            restoreQuickSettings()
            setupAdapters()
            loadQuickSettings()
            CookCrashReporter.mark(
                this,
                "QUICK_RESTORE_READY"
            )

        } catch (e : Throwable) {
            CookCrashReporter.mark(
                this,
                "QUICK_RESTORE_FAILED"
            )
        }
        try {
            // AudioState caches one AudioManager for the process. It is fetched here only when
            // nothing has been cached yet.
            if (AudioState.getAudioManager() == null) {
                AudioState.setAudioManager(applicationContext.getSystemService("audio") as? AudioManager)
            }
            // With no AudioManager the max falls back to 0.
            binding2?.content?.volumeProgress?.max = AudioState.getAudioManager()?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: 0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // getStreamMinVolume exists from API 28. On older devices the bar keeps the
                // minimum set by its layout.
                binding2?.content?.volumeProgress?.min = AudioState.getAudioManager()?.getStreamMinVolume(AudioManager.STREAM_MUSIC) ?: 0
            }
            // The progress is set after max and min, so the current volume is not clamped to the
            // bar's previous range.
            binding2?.content?.volumeProgress?.progress = AudioState.getAudioManager()?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0
        } catch (_: Exception) {
        }
        try {
            // The raw SCREEN_BRIGHTNESS system value is used. The default 0 applies when the
            // setting is missing, and the catch covers other read failures.
            binding2?.content?.levelProgress?.progress = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 0)
        } catch (_: Exception) {
        }
        // The quick controls switch image and the preview's indicator both follow the stored flag.
        // onQuickClick flips both together later.
        avatarImg.setImageResource(
            if (AppSettings.isQuickSettingEnabled(this)) R.drawable.switch_on_new else R.drawable.switch_off_new)
        binding2?.content?.quickIndicator?.visibility = if (AppSettings.isQuickSettingEnabled(this)) View.VISIBLE else View.GONE
        avatarImg.setOnClickListener { onQuickClick(this, it) }
        PermissionPolicy.apply(binding2?.permissionView)
        // Returns at once. The recolouring runs in a main-thread coroutine after several
        // background reads.
        applyThemeColors()
        // Handles a highlight request carried by the launch intent. onNewIntent routes later
        // requests to the same method.
        handleHighlightIntent(intent)
        // The old screen called tools.ActivityHelper.register(this) here; the program has no such
        // register (nothing reads one), so the call is gone.
            // "#000000" is used when nothing is stored. Color.parseColor throws
            // IllegalArgumentException on a malformed stored string, and this line is outside any
            // try.
            val notchColor = Color.parseColor(AppSettings.getString(this, "NotchColor", "#000000"))
            val notchStyle = AppSettings.getInt(this,
                "keyNotchStyle", 1)
            val isBigBorderOn = AppSettings.getBoolean(this,
                "isBigNotchBorderEnabled", false)
            val expandedBorderColor = AppSettings.getString(this,
                "notchExpandedBorderColorKey", "#FFFF00FF")
            // Both preview cards get the default radius now. Their backgrounds are set in the
            // coroutine below.
            binding2?.notchPreviewCard?.radius = CustomRadiusCardView.getDefaultRadius()
            binding2?.notchPreviewCardAlt?.radius = CustomRadiusCardView.getDefaultRadius()

        // Dispatched to the main thread, so the backgrounds are applied after onCreate returns.
        // The scope is created here and not bound to the activity's lifecycle.
        CoroutineScope(Dispatchers.Main).launch{
            binding2?.notchPreviewCard?.let { card ->
                card.background = NotchUtils.createCardBackground(
                    this@QuickSettingsActivity,
                    R.drawable.bg_black_notch_notification, notchStyle, notchColor, isBigBorderOn, expandedBorderColor
                )
            }
            binding2?.notchPreviewCardAlt?.let { card ->
                card.background = NotchUtils.createCardBackground(
                    this@QuickSettingsActivity,
                    R.drawable.bg_black_notch_notification, notchStyle, notchColor, isBigBorderOn, expandedBorderColor
                )
            }


        }
        // Picks a contrasting ink for the stand-by previews. With the default "#000000" the
        // luminance is 0, so text and icons are white. A stored pure yellow gives about 0.93,
        // which is above 0.5, so they turn black.
        val tintColor = if (ColorUtils.calculateLuminance(notchColor) > 0.5) Color.BLACK else Color.WHITE
        // softPrimary and softColor are tintColor passed through ContextHelper.withAlpha with 127
        // and 25. softPrimary goes to subtitles and hints, softColor to dividers and the step
        // count buttons' background tint.
        val softPrimary = ContextHelper.withAlpha(tintColor, 127)
        val softColor = ContextHelper.withAlpha(tintColor, 25)
        val tint = ColorStateList.valueOf(tintColor)
        // The analog block and the digital block below receive the same three colours and card
        // colour, view for view.
        binding2?.analogClock?.applyColors(tintColor, notchColor)
        binding2?.analogCalendar?.setColor(tintColor)
        binding2?.analogFirstCard?.setCardBackgroundColor(ColorHelper.getCardColor(tintColor))
        binding2?.analogFirstIcon?.imageTintList = tint
        binding2?.analogFirstTitle?.setTextColor(tintColor)
        binding2?.analogFirstSubtitle?.setTextColor(softPrimary)
        binding2?.analogFirstValue?.setTextColor(tintColor)
        binding2?.analogFirstAction?.imageTintList = tint
        binding2?.analogFirstLabel?.setTextColor(tintColor)
        val softColorStateList = ColorStateList.valueOf(softColor)
        binding2?.analogDividerOne?.backgroundTintList = softColorStateList
        binding2?.analogDividerTwo?.backgroundTintList = softColorStateList
        binding2?.analogDividerThree?.backgroundTintList = softColorStateList
        binding2?.analogTextOne?.setTextColor(tintColor)
        binding2?.analogTextTwo?.setTextColor(tintColor)
        binding2?.analogTextThree?.setTextColor(tintColor)
        binding2?.analogSecondCard?.setCardBackgroundColor(ColorHelper.getCardColor(tintColor))
        binding2?.analogSecondIcon?.imageTintList = tint
        binding2?.analogSecondSubtitle?.setTextColor(softPrimary)
        binding2?.analogSecondTitle?.setTextColor(tintColor)
        binding2?.analogSecondAction?.imageTintList = tint
        binding2?.analogSecondHint?.setTextColor(softPrimary)
        binding2?.analogSecondValue?.setTextColor(tintColor)
        binding2?.analogSecondButton?.setTextColor(tintColor)
        binding2?.analogSecondButton?.backgroundTintList = softColorStateList
        binding2?.digitalClock?.setClockColor(tintColor)
        binding2?.digitalCalendar?.setColor(tintColor)
        binding2?.digitalFirstCard?.setCardBackgroundColor(ColorHelper.getCardColor(tintColor))
        binding2?.digitalFirstIcon?.imageTintList = tint
        binding2?.digitalFirstTitle?.setTextColor(tintColor)
        binding2?.digitalFirstValue?.setTextColor(tintColor)
        binding2?.digitalFirstAction?.imageTintList = tint
        binding2?.digitalFirstLabel?.setTextColor(tintColor)
        binding2?.digitalFirstSubtitle?.setTextColor(softPrimary)
        binding2?.digitalDividerOne?.backgroundTintList = softColorStateList
        binding2?.digitalDividerTwo?.backgroundTintList = softColorStateList
        binding2?.digitalDividerThree?.backgroundTintList = softColorStateList
        binding2?.digitalDividerFour?.backgroundTintList = softColorStateList
        binding2?.digitalTextOne?.setTextColor(tintColor)
        binding2?.digitalTextTwo?.setTextColor(tintColor)
        binding2?.digitalTextThree?.setTextColor(tintColor)
        binding2?.digitalSecondCard?.setCardBackgroundColor(ColorHelper.getCardColor(tintColor))
        binding2?.digitalSecondIcon?.imageTintList = tint
        binding2?.digitalSecondSubtitle?.setTextColor(softPrimary)
        binding2?.digitalSecondTitle?.setTextColor(tintColor)
        binding2?.digitalSecondAction?.imageTintList = tint
        binding2?.digitalSecondHint?.setTextColor(softPrimary)
        binding2?.digitalSecondValue?.setTextColor(tintColor)
        binding2?.digitalSecondButton?.setTextColor(tintColor)
        binding2?.digitalSecondButton?.backgroundTintList = softColorStateList
        // Each ColorTarget wraps one weather refresh icon. start and stop are called around
        // refreshes, and its own callback goes through retryWeather.
        val digitalFirstTarget = ColorHelper.ColorTarget(binding2?.digitalFirstIcon) { retryWeather(it) }
        val analogFirstTarget = ColorHelper.ColorTarget(binding2?.analogFirstIcon) { retryWeather(it) }
            // Pager listener to time array: first stand-by scroller to standByTimes, second to
            // secondStandByTimes, digital faces to digitalClockTimes, analog faces to
            // analogClockTimes. The stand-by scrollers report only settles, passed as releases.
            binding2?.firstScroller?.setOnChangeListener { enabled, value ->
                updateToggleTimestampR(
                    this,
                    enabled,
                    value
                )
            }
            binding2?.secondScroller?.setOnChangeListener { enabled, value ->
                updateToggleTimestampW(
                    this,
                    enabled,
                    value
                )
            }
            binding2?.digitalClock?.setOnChangeListener { enabled, value ->
                updateToggleTimestampQ(
                    this,
                    enabled,
                    value
                )
            }
            binding2?.analogClock?.setOnChangeListener { enabled, value ->
                updateToggleTimestampV(
                    this,
                    enabled,
                    value
                )
            }

            // Every new weather state is written into the four weather cards. bindWeatherData
            // ignores a state with an empty location or condition.
            viewModel.getState().observe(this) { state -> bindWeatherData(this, state) }
            val digitalSecondTarget = ColorHelper.ColorTarget(binding2?.digitalSecondIcon) { retryWeather(it) }
            val analogSecondTarget = ColorHelper.ColorTarget(binding2?.analogSecondIcon) { retryWeather(it) }



            if(viewModel.hasCachedData()){
                // Cached data is only refreshed once it is older than five minutes
                if (System.currentTimeMillis() - viewModel.getLastUpdateTime() >= 300000L) {
                    // Worked cases: a reading fetched 4 minutes ago skips the refresh, and no icon
                    // spins. One fetched 6 minutes ago starts all four icons and refreshes; on
                    // failure the held reading stays on screen.
                    digitalFirstTarget.start()
                    analogFirstTarget.start()
                    digitalSecondTarget.start()
                    analogSecondTarget.start()
                    // The cached path reports through onWeatherRefreshed and the empty path
                    // through onWeatherFetched. Both pass analogSecondTarget before digitalSecondTarget, the reverse of their
                    // start order.
                    viewModel.refresh(applicationContext) { success ->
                        onWeatherRefreshed(
                            digitalFirstTarget,
                            analogFirstTarget,
                            analogSecondTarget,
                            digitalSecondTarget,
                            success
                        )
                    }
                }
            }
            else {
                // Without cached data all four icons spin until the first fetch answers.
                // onWeatherFetched then also settles the placeholder, content and error views of
                // the A, B and C sections.
                digitalFirstTarget.start()
                analogFirstTarget.start()
                digitalSecondTarget.start()
                analogSecondTarget.start()
                viewModel.refresh(applicationContext) { success ->
                    onWeatherFetched(
                        digitalFirstTarget,
                        analogFirstTarget,
                        analogSecondTarget,
                        digitalSecondTarget,
                        success
                    )
                }
            }
            // The first two mode buttons retry only the first pair of targets, and the third and
            // fourth buttons below only the second pair.
            binding2?.firstModeButton?.setOnClickListener { onFirstModeClick(this, digitalFirstTarget, analogFirstTarget, it) }
            binding2?.secondModeButton?.setOnClickListener { onSecondModeClick(this, digitalFirstTarget, analogFirstTarget, it) }

            // One IntRef is captured by both radio lambdas, so each sees the style the other
            // stored. Style 0 is the digital stand-by and 1 the analog one, as
            // selectDigitalStandBy and selectAnalogStandBy store them.
            val code = Ref.IntRef()
            code.element = AppSettings.getStandByStyle(applicationContext)
            binding2?.standBySwitch?.setCheckedState(AppSettings.isStandbyEnabled(applicationContext), false)
            // The first radio shows selected unless the style is 1, and the second unless it is 0.
            // Any other stored value marks both.
            binding2?.firstRadio?.setImageResource(
                if (code.element == 1) R.drawable.stand_by_ic_radio_not_selected else R.drawable.stand_by_ic_radio_selected
            )
            binding2?.secondRadio?.setImageResource(
                if (code.element == 0) R.drawable.stand_by_ic_radio_not_selected else R.drawable.stand_by_ic_radio_selected
            )
            // Only hides here. The options are shown again by onStandbyEnabled when the switch is
            // turned on.
            if (!AppSettings.isStandbyEnabled(applicationContext)) {
                binding2?.standByOptions?.visibility = View.GONE
            }
            binding2?.firstRadio?.setOnClickListener { selectDigitalStandBy(this, code, it) }
            binding2?.secondRadio?.setOnClickListener { selectAnalogStandBy(this, code, it) }
            binding2?.standBySwitch?.setOnCheckedChangeListener { checked -> onStandbySwitchChanged(checked) }
            binding2?.analogFirstAction?.setOnClickListener { onEditAnalogStandbyWeatherClick(it) }
            binding2?.digitalFirstAction?.setOnClickListener { onEditDigitalStandbyWeatherClick(it) }
            // The switch shows on only when step counting is stored on and the activity
            // recognition permission is held. A stored true without the permission shows off.
            closeImg.setImageResource(
                if (AppSettings.isStepCountEnabled(this) && hasActivityRecognitionPermission()) R.drawable.switch_on_new else R.drawable.switch_off_new
            )
            closeImg.setOnClickListener { onStepCountClick(it) }
            binding2?.digitalSecondButton?.setOnClickListener { onDigitalStepCountTurnOnClick(it) }
            binding2?.analogSecondButton?.setOnClickListener { onAnalogStepCountClick(this, it) }
            binding2?.digitalSecondAction?.setOnClickListener { openDigitalWeatherEdit(this, it) }
            binding2?.analogSecondAction?.setOnClickListener { openAnalogWeatherEdit(this, it) }
            binding2?.thirdModeButton?.setOnClickListener { onThirdModeClick(this, analogSecondTarget, digitalSecondTarget, it) }
            binding2?.fourthModeButton?.setOnClickListener { onFourthModeClick(this, analogSecondTarget, digitalSecondTarget, it) }
            binding2?.digitalCalendar?.setTheUnfoldChanger(false)
            binding2?.analogCalendar?.setTheUnfoldChanger(false)
            // The analog calendar fills the first set of date texts and the digital calendar the
            // second set, through setDateText and setDateTextAlt.
            binding2?.analogCalendar?.setOnDateChanged { day, month, year ->
                setDateText(
                    this,
                    day,
                    month,
                    year
                )
            }
            binding2?.digitalCalendar?.setOnDateChanged { day, month, year ->
                setDateTextAlt(
                    this,
                    day,
                    month,
                    year
                )
            }
            // Each new weather state rechecks the first and third sections' visibility.
            viewModel.getState().observe(this) { _ ->
                updateSectionsVisibilityA(
                    this
                )
                updateSectionsVisibilityC(
                    this
                )
            }
    }

    /**
     * The picker in the quick controls edit sheet. It is built in setupAdapters around allContacts
     * and appItemList.
     */
    var quickSettingsAdapter: QuickSettingsPickerAdapter? = null

    private var appShortcutsAdapter: AppShortcutsAdapter? = null

    private var selectedAppsAdapter: SelectedAppsAdapter? = null

    /**
     * Replaced by a fresh inflation on each showEditSheet call. onAppsLoaded uses it to fill the
     * sheet once the apps arrive.
     */
    var sheetBinding: SheetEditItemsBinding? = null

    /**
     * Shared by the edit sheet and the contacts sheet. Opening either one first dismisses
     * whichever dialog is showing.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null

    /**
     * Separate from contactHandler, which setupAdapters builds. refreshFavoriteContacts works on
     * this field and does nothing while it is null.
     */
    var favoriteContactsAdapter: FavoriteContactsAdapter? = null

    /**
     * Throws NullPointerException when read before onCreate has inflated binding2.
     */
    val binding: ActivityQuickSettingsBinding get() = binding2!!

    val homeLayoutItems: MutableList<Any> = mutableListOf()

    val settingsLayoutItems: MutableList<Any> = mutableListOf()

    /**
     * Index of the digital face, 0 to 3. cycleClockStyles advances it modulo 4, and a manual
     * release sets it to the face the user left.
     */
    var digitalClockStyle: Int = 0

    var isReady: Boolean = false

    var analogClockStyle: Int = 0

    /**
     * Apps not chosen as shortcuts. onAppSelectionToggled moves an app between this list and
     * selectedApps.
     */
    var availableApps: MutableList<AppsDataModel> = mutableListOf()

    /**
     * Chosen shortcut apps shown by selectedAppsAdapter. Entries are matched by package name when
     * removed.
     */
    private var selectedApps: MutableList<AppItem> = mutableListOf()

    /**
     * Index 0 holds the last automatic advance or release time and index 1 is 1 while the digital
     * pager is held. cycleClockStyles reads both.
     */
    val digitalClockTimes: Array<Long> = arrayOf(0L, 0L, 0L)

    /**
     * Same layout as digitalClockTimes, for the first stand-by scroller, with a 5 second wait
     * instead of 3.
     */
    val standByTimes: Array<Long> = arrayOf(0L, 0L, 0L)

    /**
     * Delay of the scheduleSettingUpdate debounce.
     */
    val settingDelayMs: Long = 500L

    /**
     * Index 1 is the held flag. While it is 1, cycleClockStyles leaves the analog faces alone.
     */
    val analogClockTimes: Array<Long> =
        arrayOf(0L, 0L, 0L)                 // 0: last switch time

    val secondStandByTimes: Array<Long> = arrayOf(0L, 0L, 1L)

    /**
     * Created on the first scheduleSettingUpdate. cancelSettingUpdate sets it back to null, so the
     * next schedule makes a new one.
     */
    var settingHandler: Handler? = null

    var settingRunnable: Runnable? = null

    val ioScope = CoroutineScope(Dispatchers.IO)

    /**
     * Launches an IO coroutine and returns at once. The caller does not wait for the write, and a
     * failure there does not reach it.
     */
    fun saveQuickSettings(selectedQuickSettingList: List<Any>) {
        CoroutineScope(Dispatchers.IO).launch {
            AppPreferences.setQuickSettingsList(this@QuickSettingsActivity, selectedQuickSettingList)
        }
    }

    // Debounces the setting update on the main thread
    fun scheduleSettingUpdate(lastSetting: Boolean) {
        // The previous pending run is removed first, so a burst of calls runs
        // onWriteSettingsChecked once, with the last value. For example, calls at 0, 200 and 400
        // ms produce a single run at 900 ms with the third call's value.
        try {
            settingRunnable?.let {
                settingHandler?.removeCallbacks(it)
            }
        } catch (_: Exception) {
        }

        try {
            if (settingHandler == null) {
                settingHandler = Handler(Looper.getMainLooper())
            }
            val runnable = Runnable {
                onWriteSettingsChecked(this, lastSetting)
            }
            settingRunnable = runnable
            settingHandler?.postDelayed(runnable, settingDelayMs)
        } catch (_: Exception) {
        }
    }

    /**
     * Below API 29 activity recognition is not a runtime permission, so the method returns true. A
     * result of 0 is PERMISSION_GRANTED.
     */
    fun hasActivityRecognitionPermission(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return ContextCompat.checkSelfPermission(
                this,
                arrayOf("android.permission.ACTIVITY_RECOGNITION")[0]
            ) == 0
        }
        return true
    }

    /** Shows today's count (kept by StepCounterManager) in both stand-by previews, 0 while counting is off. */
    fun refreshStepCountUi() {
        // Read from the "time_pref_key" file, not from QuickSettingsPrefs. The count is 0 when
        // nothing has been stored.
        val count = getSharedPreferences("time_pref_key", MODE_PRIVATE).getInt("key_step_count", 0)
        setStepCount(this, if (AppSettings.isStepCountEnabled(this)) count else 0)
    }

    /**
     * Clears only the debounce. The write-settings recheck in handler and pendingRunnable is
     * separate, and onDestroy removes that one.
     */
    fun cancelSettingUpdate() {
        try {
            settingRunnable?.let {
                settingHandler?.removeCallbacks(it)
            }
            settingHandler = null
        } catch (_: Exception) {
        }
    }

    /**
     * Pads the favourites row up to five slots.
     */
    fun refreshFavoriteContacts() {
        favoriteContactsAdapter?.reload()
        val contactsAdapter = favoriteContactsAdapter
        if (contactsAdapter != null && contactsAdapter.itemCount < 5) {
            // The range is fixed when the loop starts, so the placeholders added inside it don't
            // shorten it. For example, 3 items give two placeholders and 5 items give none.
            for (it in 0 until 5 - contactsAdapter.itemCount)
                favoriteContactsAdapter?.addPlaceholder()
        }
    }

    /**
     * Animates the parent's height between its current value and the height it would have after
     * the change. The target view fades in or out along with it.
     */
    fun animateVisibility(targetView: View?, parentView: View?, visible: Boolean) {

        if (parentView == null || targetView == null) {
            return
        }

        // Read before any visibility change, so it is the height currently on screen.
        val startHeight = parentView.height

        if (visible) {
            targetView.visibility = View.VISIBLE
        } else {
            targetView.visibility = View.GONE
        }

        val widthSpec = View.MeasureSpec.makeMeasureSpec(
            parentView.width, View.MeasureSpec.EXACTLY
        )
        val heightSpec = View.MeasureSpec.makeMeasureSpec(
            0, View.MeasureSpec.UNSPECIFIED
        )
        // Measured at its exact current width with an unbounded height. measuredHeight is then the
        // natural height once the target has its final visibility.
        parentView.measure(widthSpec, heightSpec)
        val endHeight = parentView.measuredHeight

        // When hiding, the target comes back for the duration, and the parent is pinned at its old
        // height so it can shrink while the content fades out.
        if (!visible) {
            targetView.visibility = View.VISIBLE
            parentView.layoutParams.height = startHeight
        }

        // For example, showing 80 px of content in a 40 px parent animates 40 to 120 over 400 ms,
        // and the alpha rises with the animated fraction.
        val animator = ValueAnimator.ofInt(startHeight, endHeight)
        animator.duration = 400
        animator.interpolator = if (visible) {
            DecelerateInterpolator()
        } else {
            AccelerateDecelerateInterpolator()
        }

        animator.addUpdateListener { valueAnimator ->
            animateHeightAndAlpha(parentView, visible, targetView, valueAnimator)
        }

        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (!visible) {
                    targetView.visibility = View.GONE
                }
                // Back to WRAP_CONTENT at the end, so later content changes resize the parent
                // normally.
                parentView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        })

        animator.start()
    }

    /**
     * isSelectedApp true removes the app from the chosen list and returns it to the available
     * list; false does the reverse. The shortcuts adapter's own selection changes first.
     */
    fun onAppSelectionToggled(app: AppsDataModel, position: Int, isSelectedApp: Boolean) {

        if (isSelectedApp) {
            MyAppIsland.logEvent(this, "QuickControlsScreen", "RemoveItem_${position}")
            appShortcutsAdapter?.removeSelected(position)
            availableApps.add(app)
            selectedApps.removeIf { item -> item.packageName == app.packageName }

        } else {
            appShortcutsAdapter?.addSelected(position)
            availableApps.removeIf { app.packageName == it.packageName }
            selectedApps.add(AppItem(app.packageName, app.name, icon = app.icon))
        }

        selectedAppsAdapter?.setItems(selectedApps)


        // Pads the chosen list to five with edit placeholders. For example, 3 chosen apps get 2
        // placeholders, 5 get none, and 6 or more skip padding.
        if (selectedApps.size <= 5) {
            val iterator = 0..<5 - selectedApps.size
            iterator.forEach {
                selectedAppsAdapter?.addItem(
                    AppItem("", "", true, R.drawable.ic_edit_app, null)
                )
            }
        }
        // After 150 ms the screen's app row is rebuilt from the stored selected_apps.
        sheetBinding?.sheetContent?.postDelayed({
            onAppSelectionChanged(this)
        }, 150)

    }

    /**
     * Adds 5 minus the given size as placeholders to contactHandler. The count comes from the
     * argument, not from the adapter, so callers pass the size of the list they have just set.
     */
    fun fillFavoriteContactSlots(addedFavoriteContactListSize: Int) {
        if (addedFavoriteContactListSize <= 5) {
            val iterator = 0..<5 - addedFavoriteContactListSize
            iterator.forEach {
                runOnUiThread {
                    contactHandler?.addPlaceholder()
                }
            }
        }
    }

    /**
     * Called once a second by refreshSettings. A pager advances only when its held flag is 0 and
     * enough time has passed since its index 0 stamp: 3 s for the clock faces and 5 s for the
     * stand-by scrollers.
     */
    fun cycleClockStyles() {
        val currentTime = System.currentTimeMillis()

        // 1️⃣ Digital Clock
        if (digitalClockTimes[1] == 0L) {
            val timeSinceLast = currentTime - digitalClockTimes[0]
            // With a 1 s tick, a clock stamped at t=0 advances on the tick at 3 s. A stamp of 0
            // advances on the first tick. Face 3 wraps to 0.
            if (timeSinceLast >= 3000) {
                digitalClockStyle = (digitalClockStyle + 1) % 4
                binding?.digitalClock?.viewPager?.setCurrentItem(digitalClockStyle, true)
                digitalClockTimes[0] = currentTime
            }
        }

        // 2️⃣ Analog Clock
        if (analogClockTimes[1] == 0L) {
            val timeSinceLast = currentTime - analogClockTimes[0]
            if (timeSinceLast >= 3000) {
                analogClockStyle = (analogClockStyle + 1) % 4
                binding?.analogClock?.viewPager?.setCurrentItem(analogClockStyle, true)
                analogClockTimes[0] = currentTime
            }
        }

        // 3️⃣ StandByScroller 1
        if (standByTimes[1] == 0L) {
            val timeSinceLast = currentTime - standByTimes[0]
            // The stand-by scrollers keep no index of their own. advance(1) moves them one page.
            if (timeSinceLast >= 5000) {
                binding?.standByScroller?.advance(1)
                standByTimes[0] = currentTime
            }
        }

        // 4️⃣ StandByScroller 2
        if (secondStandByTimes[1] == 0L) {
            val timeSinceLast = currentTime - secondStandByTimes[0]
            if (timeSinceLast >= 5000) {
                binding?.standByScrollerSecondary?.advance(1)
                secondStandByTimes[0] = currentTime
            }
        }


    }

    /**
     * type 0 edits the quick control tiles and type 1 the shortcut apps. A new binding and dialog
     * are created on each call, after any showing dialog is dismissed.
     */
    fun showEditSheet(type: Int) {
        try {

            if (bottomSheetDialog != null && bottomSheetDialog!!.isShowing) {
                bottomSheetDialog!!.dismiss()
            }

        } catch (_: Exception) {
        }
        sheetBinding = SheetEditItemsBinding.inflate(layoutInflater)
        bottomSheetDialog = BottomSheetDialog(this, R.style.TransparentBottomSheetDialog)
        sheetBinding?.let {
            bottomSheetDialog?.setContentView(it.root)
        }

        bottomSheetDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        bottomSheetDialog?.behavior?.skipCollapsed = true
        // State 4 is STATE_COLLAPSED. With skipCollapsed set and prepareSheet posting
        // STATE_EXPANDED after layout, the sheet ends fully open.
        bottomSheetDialog?.behavior?.state = 4
        bottomSheetDialog?.behavior?.isDraggable = true
        bottomSheetDialog?.show()
        val title = if (type == 0) {
            R.string.quick_controls
        } else {
            R.string.app_shortcuts
        }
        val desc = if (type == 0) {
            R.string.quick_control_edit_description
        } else {
            R.string.manage_app_shortcuts_edit_description
        }
        sheetBinding?.titleText?.text = getString(title)
        sheetBinding?.descriptionText?.text = getString(desc)
        sheetBinding?.closeButton?.setOnClickListener {
            onBottomSheetCloseClick(it)
        }
        sheetBinding?.doneButton?.setOnClickListener {
            onSheetDoneClicked(this, it)
        }
        // The apps sheet starts on its loading view. The first opening loads the apps through
        // refreshAppData and onAppsLoaded. Later openings reuse the built adapter and show content
        // at once.
        if (type == 1) {
            sheetBinding?.hintView?.visibility = View.GONE
            sheetBinding?.loadingView?.visibility = View.VISIBLE
            sheetBinding?.contentView?.visibility = View.GONE
            // A new ItemTouchHelper is attached to each new RecyclerView, since every opening has
            // its own binding.
            if (appShortcutsAdapter == null) {
                refreshAppData { onAppsLoaded(this, type) }
            } else {
                sheetBinding?.contentView?.visibility = View.VISIBLE
                sheetBinding?.loadingView?.visibility = View.GONE
                sheetBinding?.recyclerView?.adapter = appShortcutsAdapter
                val callback = appShortcutsAdapter?.touchHelperCallback()
                val touchHelper = if (appShortcutsAdapter != null && callback != null) {
                    ItemTouchHelper(callback)
                } else {
                    null
                }
                touchHelper?.attachToRecyclerView(sheetBinding?.recyclerView)
            }
        } else {
            sheetBinding?.contentView?.visibility = View.VISIBLE
            sheetBinding?.recyclerView?.adapter = quickSettingsAdapter
            val callback = quickSettingsAdapter?.touchHelperCallback()
            val touchHelper = if (quickSettingsAdapter != null && callback != null) {
                ItemTouchHelper(callback)
            } else {
                null
            }
            touchHelper?.attachToRecyclerView(sheetBinding?.recyclerView)
        }

        // Closing the sheet in any way reloads the screen's app row from storage.
        bottomSheetDialog?.setOnDismissListener {
            onSheetDismissed(this, it)
        }
        prepareSheet()



    }

    /**
     * Reads on the IO dispatcher, so it must be called from a coroutine. Its twin below does the
     * same for the UVO flag.
     */
    suspend fun loadQuickControlsEnabled(): Boolean {
        return withContext(Dispatchers.IO) {
            AppPreferences.isQuickControlsEnabled(this@QuickSettingsActivity)
        }
    }

    suspend fun loadUvoEnabled(): Boolean {
        return withContext(Dispatchers.IO) {
            AppPreferences.isUvoEnabled(this@QuickSettingsActivity)
        }
    }

    /**
     * When the feature gate refuses, nothing else runs, so polling stays stopped.
     */
    override fun onResume() {
        super.onResume()
        if (!CookFeatureAuthorizationGate.guardCurrentActivity(this)) return

        refreshViews()
        // The old screen called launcher.cook_ai_launcher.notifyResumed(this) here; the program has
        // no such launcher hook, so the call is gone.

        val islandOverride = AppPreferences.islandEnabledOverride
        // A non-null islandEnabledOverride in AppPreferences takes precedence over the stored
        // value.
        val islandEnabled = islandOverride ?: AppPreferences.isIslandEnabled(this)

        setSwitchImage(islandEnabled, binding?.islandSwitch)

        val shouldHide = AppPreferences.shouldHide(this)
        setSwitchImage(shouldHide, binding?.hideSwitch)


        val disableupdatealwayson = AppPreferences.isUpdateAlwaysOnDisabled(this)
        setSwitchImage(disableupdatealwayson, binding?.alwaysOnUpdateSwitch)
        val uvo = AppPreferences.isUvoEnabled(this)
        setSwitchImage(uvo, binding?.uvoSwitch)

        val smarthomenab = AppPreferences.isSmartHomeEnabled(this)
        setSwitchImage(smarthomenab, binding?.smartHomeSwitch)




        // The smart home card is shown only when the stored flag is true.
        if (smarthomenab == true) binding?.smartHomeLayout?.smartHomeContainer?.visibility = View.VISIBLE
        else {
            binding?.smartHomeLayout?.smartHomeContainer?.visibility = View.GONE
        }

        // Polling starts on each resume. startPolling ignores the call when the job is still
        // active, and onPause cancels it.
        refreshToggleStates()
        startPolling()
        updateSpeakerViews()
    }

    /**
     * The speaker value shows only while the accessibility service runs and activate-with-speaker
     * is on. Otherwise both places show their setup views.
     */
    fun updateSpeakerViews() {
        val accessibilityEnabled = MyAccesibilityService.isRunning()

        if (accessibilityEnabled &&
            AppPreferences.isActivateWithSpeakerEnabled(this@QuickSettingsActivity)
        ) {
            // Both enabled

            binding?.speakerValueText?.visibility = View.VISIBLE
            binding?.speakerSetupView?.visibility = View.GONE
            binding?.speakerValueText?.text =
                AppPreferences.getSpeakerValue(this@QuickSettingsActivity).toString()
            binding?.speakerValueTextSecondary?.visibility = View.VISIBLE
            binding?.speakerSetupViewSecondary?.visibility = View.GONE
            binding?.speakerValueTextSecondary?.text =
                AppPreferences.getSpeakerValue(this@QuickSettingsActivity).toString()

        } else {

            binding?.speakerValueText?.visibility = View.GONE
            binding?.speakerSetupView?.visibility = View.VISIBLE

            binding?.speakerValueTextSecondary?.visibility = View.GONE
            binding?.speakerSetupViewSecondary?.visibility = View.VISIBLE
        }
    }

    /**
     * Highlight requests sent to a running instance take the same path as at creation. setIntent
     * is not called, so getIntent still returns the launch intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleHighlightIntent(intent)
    }

    fun handleHighlightIntent(intent: Intent?) {
        // A missing extra matches no branch.
        try {
            val layoutName = intent?.getStringExtra("highlight_layout_name")

            // Targets: the app shortcuts name opens the apps sheet, stand-by and step count scroll
            // and pulse their boxes, smart home pulses its card, and the favourite contact key
            // opens the contacts sheet.
            when (layoutName) {
                highlightAppShortcuts -> {
                    showEditSheet(1)
                }

                highlightPrimaryLayout -> {
                    scrollAndHighlight(binding.layoutStandbyBox, binding.layoutStandbyParent)
                }

                highlightSecondaryLayout -> {
                    // The same box is passed twice, so it is both the scroll target and the view
                    // that pulses.
                    scrollAndHighlight(binding.layoutStepCountBox, binding.layoutStepCountBox)
                }

                highlightSmartHome -> {
                    binding?.smartHomeLayout?.smartHomeContainer?.let {
                        scrollAndHighlight(it, binding.smartHomeLayout.root)
                    }
                }
                highlightActivePairing -> {
                    showQuickSettingsBottomSheet()
                }

            }
        } catch (_: Exception) {
        }
    }

    /**
     * Removes both pending callbacks, the settings debounce and the write-permission recheck, so
     * neither runs after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancelSettingUpdate()
        pendingRunnable?.let { handler?.removeCallbacks(it) }
    }

    /**
     * Pairs with startPolling in onResume, so the one-second tick runs only while the screen is in
     * front.
     */
    override fun onPause() {
        super.onPause()
        stopPolling()
    }

    /**
     * Built in setupAdapters and set on the screen's appsList. loadSelectedApps fills it and pads
     * it with placeholders.
     */
    private lateinit var appAdapter: AppsAdapter

    /**
     * The favourites row on the main screen. The editor list in the contacts sheet is
     * contactsAdapter, and most changes update both.
     */
    private var contactHandler: FavoriteContactsAdapter? = null

    private var contactsAdapter: ContactsEditAdapter? = null

    private var bottomSheetBinding: BottomSheetSearchBinding? = null

    /**
     * Created on the first recheck and reused afterwards. Every recheck therefore repeats with the
     * enabled value captured by that first call.
     */
    private var pendingRunnable: Runnable? = null

    private var loadJob: Job? = null

    /**
     * Non-chosen launcher apps from loadAppData, the second list of AppShortcutsAdapter.
     */
    private val appsList = mutableListOf<AppsDataModel>()

    /**
     * The chosen apps shown in the screen's row, rebuilt by loadSelectedApps from selected_apps.
     */
    private val installedApps = mutableListOf<AppItem>()

    private var installedApps2: List<AppsDataModel> = mutableListOf()

    private var pendingItems: MutableList<AppItem> = mutableListOf()

    private val allContacts: MutableList<Any> = mutableListOf<Any>()

    private val digitalClockLastClickTimes = arrayOf(System.currentTimeMillis(), 0L)

    private val digitalClockClickDelays = arrayOf(System.currentTimeMillis(), 0L)

    private val analogWeatherLastClickTimes = arrayOf(System.currentTimeMillis(), 0L)

    private val analogWeatherClickDelays = arrayOf(System.currentTimeMillis(), 0L)

    /**
     * Main-thread scope that runs the polling job. Only loadJob's own cancel stops that job.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)

    val scrollView: NestedScrollView by lazy { findViewById(R.id.scrollView) }

    val contentLayout by lazy { getQuickCallSummaryButton(this) }

    val switchImage by lazy { getStepsCountSwitch(this) }

    val analogLayout by lazy { getStandbyParent(this) }

    val analogSkipWeatherActivitytImg by lazy { getStandbyBox(this) }

    val contactsLayout: LinearLayout by lazy { findViewById(R.id.contactsLayout) }

    val previewFrame by lazy { getQuickControlPreviewFrame(this) }

    /**
     * Registered as a field initializer, so the launcher exists before the activity starts, which
     * the activity result API requires. A picked contact flows to onImagePicked and then to
     * addContact.
     */
    private val activityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onImagePicked(this, result)
        }

    /**
     * The permission requested by onStepCountClick.
     */
    val activityPermissions = arrayOf(Manifest.permission.ACTIVITY_RECOGNITION)

    private val maxContacts: Int = 5

    /**
     * Used as the recheck interval while onWriteSettingsChecked waits for the write-settings
     * grant.
     */
    private val animationDelay = 300L

    fun setImageDrawableIfPresent(imageView: ImageView?, drawable: Drawable?) {
        imageView?.setImageDrawable(drawable)
    }

    /**
     * Turning stand-by on expands its options, scrolls down and tries to turn step counting on.
     * Turning it off collapses them and turns step counting off. The choice is stored last, after
     * the screen has changed.
     */
    fun onStandbySwitchChanged(enabled: Boolean) {
        if (enabled) {
            MyAppIsland.logEvent(this, "QuickControlsScreen", "StandBy_ON")
            binding2?.standbyOptionsLayout?.let { layout ->
                expand(layout)
                // 350 ms is just past expand's 300 ms animation, so fullScroll sees the final
                // height.
                layout.postDelayed({ scrollView.fullScroll(View.FOCUS_DOWN) }, 350L)
            }
            onStandbyEnabled()
            val supportsActivityPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            StepCounterManager.initialize(this)
            // Step counting is switched on here only on API 29 and above with the permission held.
            // Older devices keep their stored step setting.
            if (supportsActivityPermission && hasActivityRecognitionPermission()) {
                AppSettings.setStepCountEnabled(this, true)
                closeImg.setImageResource(R.drawable.switch_on_new)
                StepCounterManager.start()
                refreshStepCountUi()
            }
        } else {
            MyAppIsland.logEvent(this, "QuickControlsScreen", "StandBy_OFF")
            binding2?.standbyOptionsLayout?.let { collapse(it) }
            onStandbyDisabled()
            // Turning stand-by off always turns step counting off too, whatever its earlier state.
            AppSettings.setStepCountEnabled(this, false)
            closeImg.setImageResource(R.drawable.switch_off_new)
            StepCounterManager.stop()
            refreshStepCountUi()
        }
        AppSettings.setStandbyEnabled(applicationContext, enabled)
    }

    fun onBottomSheetCloseClick(view: View) {
        try {
            bottomSheetDialog?.dismiss()
        } catch (e: Exception) {
        }
    }

    /**
     * A query that trims to nothing, such as "   ", only hides the keyboard and drops focus. Any
     * other query is cleared, which refilters the contact list through the text watcher.
     */
    fun onSearchClearClick(view: View) {
        val query = searchBinding?.searchEditText?.text?.trim()
        if (query != null && query.length == 0) {
            searchBinding?.searchEditText?.let { hideKeyboard(it) }
            searchBinding?.searchEditText?.clearFocus()
        } else {
            searchBinding?.searchEditText?.setText("")
        }
    }

    /**
     * The limit counts the editor list's items. At 5 a notice shows and nothing opens.
     */
    fun onAddContactClick(view: View) {
        val size = contactsAdapter?.getItems()?.size ?: 0
        if (size >= maxContacts) {
            Toast.makeText(this, "You reached max contact limit", Toast.LENGTH_SHORT).show()
            return
        }
        val permissionHelper = PermissionHelper
        // Without the contacts permission the request is made, and ContactPermissionCallback
        // decides what follows. The picker opens directly only when the permission is already
        // held.
        if (!permissionHelper.hasRequiredPermissions(this)) {
            PermissionRequester().request(
                this,
                true,
                permissionHelper.getRequiredPermissions(),
                activityResultRegistry,
                ContactPermissionCallback(this)
            )
            return
        }
        pickContact()
    }

    /**
     * Clearing the text resets the contact filter for the next opening.
     */
    fun onSearchDialogDismissed(dialog: DialogInterface) {
        searchBinding?.searchEditText?.setText("")
    }

    fun onLanguageSelected(selectedLanguage: LanguageModel) {
        LanguageManager.applyLanguage(this, selectedLanguage.langCode, selectedLanguage.lanName)
    }

    /**
     * The two labels are crossed: the view found as txtPositive reads "Cancel" and closes, and
     * txtNegative reads "Setting" and opens this app's details page.
     */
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
            positiveView?.text = "Cancel"
            negativeView?.text = "Setting"
            builder.setView(view)
            val dialog = builder.create()
            dialog.window?.setBackgroundDrawable(ColorDrawable(0))
            positiveView?.setOnClickListener { dialog.dismiss() }
            negativeView?.setOnClickListener {
                dialog.dismiss()
                // The settings page opens only while the required permissions are still missing.
                if (!PermissionHelper.hasRequiredPermissions(this)) {
                    try {
                        val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                        intent.data = Uri.fromParts("package", packageName, null)
                        startActivity(intent)
                    } catch (e: Exception) {
                    }
                }
            }
            // No dialog is shown once the activity is finishing.
            if (!isFinishing) {
                dialog.show()
            }
        } catch (e: Exception) {
        }
    }

    fun dismissDialog(dialogRef: Ref.ObjectRef<AlertDialog?>, view: View) {
        dialogRef.element?.dismiss()
    }

    /**
     * Closes the dialog held in the Ref, then opens this app's settings page only while activity
     * recognition is still denied.
     */
    fun openSettingsForActivityPermission(dialogRef: Ref.ObjectRef<AlertDialog?>, view: View) {
        dialogRef.element?.dismiss()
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

    /**
     * The same list goes to the row and to the editor sheet.
     */
    fun showFavoriteContacts(list: List<Any?>) {
        contactHandler?.submit(list)
        contactsAdapter?.setItems(list)
    }

    /**
     * Flips the stored notch switch. The live island is hidden or shown only when the
     * accessibility service's scroller exists, and stand-by is switched off when the notch change
     * leaves it unavailable.
     */
    fun onNotchSwitchClick(view: View) {
        if (AppSettings.isNotchEnabled(this)) {
            MyAppIsland.logEvent(this, "QuickControlsScreen", "Switch_Off")
            AppSettings.setNotchEnabled(this, false)
            binding2?.notchSwitch?.setImageResource(R.drawable.switch_off_new)
            if (MyAccesibilityService.getNotchScroller() != null) {
                NotchController.hide()
            }
        } else {
            MyAppIsland.logEvent(this, "QuickControlsScreen", "Switch_On")
            AppSettings.setNotchEnabled(this, true)
            binding2?.notchSwitch?.setImageResource(R.drawable.switch_on_new)
            if (MyAccesibilityService.getNotchScroller() != null) {
                val scroller = MyAccesibilityService.getNotchScroller()
                // For example, a scroller whose highest visible priority is 1 stays hidden, while
                // 2 shows the island. A null scroller counts as 0.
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
        // The island refresh is posted to the main thread and runs after this handler returns.
        CoroutineScope(Dispatchers.Main).launch {
            NotchController.refresh()
        }
    }

    /**
     * Opens the weather screen with its highlight name. A start failure shows a short notice
     * instead.
     */
    fun onEditAnalogStandbyWeatherClick(view: View) {
        MyAppIsland.logEvent(this, "QuickControlsScreen", "Edit_AnalogStandbyWeather")
        try {
            val intent = Intent(this, WeatherActivity::class.java)
            intent.putExtra("highlight_layout_name", highlightWeatherLayoutName)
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
            intent.putExtra("highlight_layout_name", highlightWeatherLayoutName)
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * On API 29 and above without the permission, a request is made and the toggle waits for
     * StepCountPermissionCallback. Otherwise the stored flag flips, the counter starts or stops,
     * and the switch and counts update.
     */
    fun onStepCountClick(view: View) {
        MyAppIsland.logEvent(this, "QuickControlsScreen", "StepCountClick")
        val supportsActivityPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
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
        // Read before the flip, so the log event names the new state. For example, wasEnabled
        // false logs StepCountOn.
        val wasEnabled = AppSettings.isStepCountEnabled(this)
        MyAppIsland.logEvent(
            this,
            "QuickControlsScreen",
            if (!wasEnabled) "StepCountOn" else "StepCountOff"
        )
        AppSettings.setStepCountEnabled(this, !wasEnabled)
        val switchView = closeImg
        val switchIcon: Int
        if (!wasEnabled) {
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
        scrollAndHighlight(binding.layoutStepCountBox, binding.layoutStepCountBox)
    }

    /**
     * Quick settings not yet chosen: the full catalogue minus chosen types, filled by
     * loadQuickSettings and handed to the picker.
     */
    private var appItemList: MutableList<QuickSetting> = mutableListOf()

    // Index 0 holds the time of the last release, index 1 is 1 while the control is held.
    private val digitalClockTimestamps: Array<Long> = arrayOf(0L, 0L)

    /**
     * Index 1 is a held flag and index 0 a release time, written by onDurationsStateChanged.
     */
    private val durations: Array<Long> = arrayOf(0L, 0L)

    /**
     * Ten nullable slots, of which onAnalogClockStateChanged uses indices 0 and 1. A null at index
     * 1 never equals 1L.
     */
    private val analogClockTimestamps = arrayOfNulls<Long>(10)

    private val highValues = arrayOfNulls<Long>(10)

    private val frameLazy: Lazy<FrameLayout> = lazy { findViewById(R.id.frameOfQuickControlPreview) }

    private val analogWeatherLazy = lazy { binding.notchPreview.analogWeatherView }

    /**
     * The selected tiles row on the screen. The picker's callbacks add, remove and replace items
     * here.
     */
    private var analogBinding: SelectedQuickSettingsAdapter? = null

    /**
     * Adds a ContactModel with clearLevel set to the favourites row.
     */
    private fun clearContactSelection() {
        contactHandler?.addContact(
            ContactModel(
                clearLevel = true
            )
        )
    }

    /**
     * The Boolean is not read. Both layouts are re-enabled whatever the permission answer was; the
     * overloads below behave the same way.
     */
    private fun enableTwoSections(
        leftFirstLayout: SelectableLayout,
        rightSecondLayout: SelectableLayout,
        isRadio2: Boolean
    ) {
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

    /**
     * Unchecks both layouts before the weather permission request.
     */
    private  fun unCheckBoth2(first: SelectableLayout, second: SelectableLayout) {
        first.uncheck()
        second.uncheck()
    }

    // Runs on the UI thread once the standby state has been read.
    private fun applyStandbyState(hidden: Boolean) {

        // applyStandbyMode posts itself to the UI thread, so the preview changes one frame later
        // than the switch image here.
        applyStandbyMode(
            activity = this,
            isMode2 = !hidden
        )

        setImageStateForView(
            activity = this,
            isEnabled = !hidden,
            imageView = binding2?.imgStandbySwitch
        )


        animateVisibility(
            binding2?.layoutStandby?.standbyContent,
            binding2?.layoutStandby?.root,
            !hidden
        )
    }

    // Reads the standby state in the background, then updates the views.
    fun loadStandbyState() {
        CoroutineScope(Dispatchers.IO).launch {
            val hidden = !AppSettings.isStandbyEnabled(this@QuickSettingsActivity)
            // Called from the IO coroutine. That works because applyStandbyMode moves its view
            // change onto the UI thread.
            applyStandbyMode(
                activity = this@QuickSettingsActivity,
                isMode2 = !hidden
            )
            runOnUiThread { applyStandbyState(hidden) }
        }
    }

    /**
     * Logs the error, unchecks both layouts and asks the view model for the weather permission.
     * The answer re-enables them and rechecks section B. The digital twin below rechecks section
     * A.
     */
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
        unCheckBoth2(leftFirstLayout, rightSecondLayout)
        viewModel.requestWeatherPermission(applicationContext) {
            onDigitalWeatherPermission(leftFirstLayout, rightSecondLayout, it)
        }
    }

    /**
     * Filters the app shortcuts list on each keystroke in the search sheet. A filter exception is
     * swallowed, so typing continues.
     */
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
                    appShortcutsAdapter?.filter(s.toString())
                } catch (e: Exception) {
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // A focused search field swaps the search icon for the clear icon and expands the sheet.
        bottomSheetBinding?.edtSearch?.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                onSearchFocusChanged2(
                    this,
                    v,
                    hasFocus
                )
            }
    }

    /**
     * Posted to the scroll view, so the views have their laid-out positions when the scroll target
     * is read.
     */
    private fun scrollAndHighlight(
        target: View,
        view: View
    ) {
        scrollView.post {
            // The arguments cross: the second parameter is the scroll target and the first is the
            // view that pulses. For stand-by, the scroll goes to layoutStandbyParent's top and
            // layoutStandbyBox pulses.
            playHighlightAnimation(
                this,
                view,
                target
            )
        }
    }

    private val lazyBinding = lazy { binding.notchPreview }

    private val appsLazy      = lazy { binding.notchPreview.contactsView }

    // Loads the theme settings and recolours the notch preview views with them.
    fun applyThemeColors() {
        // Each withContext suspends this main coroutine while one setting is loaded on IO. The
        // views are then recoloured in order: notch background, progress bars, labels, adapters,
        // icons, tiles, and the stand-by and contacts rows.
        CoroutineScope(Dispatchers.Main).launch {
            val s = withContext(Dispatchers.IO) {
                loadDefaultSettings(this@QuickSettingsActivity)
            }
            var notchColor = Color.parseColor(withContext(Dispatchers.IO) {
                loadNotchColor(this@QuickSettingsActivity)
            })
            // Dark mode overrides the stored notch colour with black.
            if (s.darkMode) notchColor = Color.BLACK
            val notchStyle = withContext(Dispatchers.IO) {
                loadNotchStyle(this@QuickSettingsActivity)
            }.toInt()
            val borderType = withContext(Dispatchers.IO) {
                loadBigNotchBorder(this@QuickSettingsActivity)
            }
            val borderColor = withContext(Dispatchers.IO) {
                loadNotchBorderColor(this@QuickSettingsActivity)
            }
            // notch layout
            getBinding(this@QuickSettingsActivity)?.notchPreview?.notchContainer?.let { container ->
                container.background = NotchUtils.createCardBackground(
                    this@QuickSettingsActivity,
                    R.drawable.bg_black_notch_notification,
                    notchStyle,
                    notchColor,
                    borderType,
                    borderColor
                )
            }
            // Clearing the tint lets the generated background's own colours show.
            getBinding(this@QuickSettingsActivity)?.notchPreview?.notchContainer?.backgroundTintList = null

            // Computed on the Default dispatcher. first tints the progress layer and second the
            // background layer.
            val contrast = withContext(Dispatchers.Default) {
                loadContrastColors(notchColor, s)
            }

            // Two separate drawables: each call mutates its own copy, so the two bars don't share
            // drawable state.
            val primaryDrawable = createTintedDrawable(this@QuickSettingsActivity, contrast.second, contrast.first)
            val secondaryDrawable = createTintedDrawable(this@QuickSettingsActivity, contrast.second, contrast.first)
            getBinding(this@QuickSettingsActivity)?.notchPreview?.primaryProgress?.progressDrawable = primaryDrawable
            getBinding(this@QuickSettingsActivity)?.notchPreview?.secondaryProgress?.progressDrawable = secondaryDrawable

            getBinding(this@QuickSettingsActivity)?.notchPreview?.primaryLabel?.setTextColor(s.primaryColor)
            getBinding(this@QuickSettingsActivity)?.notchPreview?.secondaryLabel?.setTextColor(s.primaryColor)

            getAppsAdapter(this@QuickSettingsActivity)?.applyColors()
            getAdapterHolder(this@QuickSettingsActivity)?.applyColors()

            val tintList = ColorStateList.valueOf(s.primaryColor)
            getBinding(this@QuickSettingsActivity)?.notchPreview?.firstIcon?.setImageTintList(tintList)
            getBinding(this@QuickSettingsActivity)?.notchPreview?.secondIcon?.setImageTintList(tintList)
            getBinding(this@QuickSettingsActivity)?.notchPreview?.thirdIcon?.setImageTintList(tintList)
            getBinding(this@QuickSettingsActivity)?.notchPreview?.fourthIcon?.setImageTintList(tintList)

            val color = withContext(Dispatchers.IO) {
                loadColorAlpha(s)
            }

            getBinding(this@QuickSettingsActivity)?.notchPreview?.run {
                firstTileText?.backgroundTintList = ColorStateList.valueOf(color)
                secondTileText?.backgroundTintList = ColorStateList.valueOf(color)
                thirdTileText?.backgroundTintList = ColorStateList.valueOf(color)
                fourthTile?.backgroundTintList = ColorStateList.valueOf(color)
                fifthTile?.backgroundTintList = ColorStateList.valueOf(color)
            }

            getBinding(this@QuickSettingsActivity)?.notchPreview?.run {
                firstTileText?.setTextColor(s.primaryColor)
                thirdTileText?.setTextColor(s.primaryColor)
                secondTileText?.setTextColor(s.primaryColor)
                firstCaption?.setTextColor(s.primaryColor)
                secondCaption?.setTextColor(s.primaryColor)
                thirdCaption?.setTextColor(s.primaryColor)
            }
            // Stand-by and contacts rows follow the stored state. fetchContacts reads the stored
            // favourites on the main thread here.
            val ostandby  = AppSettings.isStandbyEnabled(this@QuickSettingsActivity)
            getBinding(this@QuickSettingsActivity)?.notchPreview?.standbyView?.visibility   = if (ostandby) View.VISIBLE else View.GONE
            val ocontacts = fetchContacts(this@QuickSettingsActivity)
            getBinding(this@QuickSettingsActivity)?.notchPreview?.contactsView?.visibility  = if (ocontacts) View.VISIBLE else View.GONE
            // Rebinds the favourites row so its items pick up the new colours.
            getPresenter(this@QuickSettingsActivity)?.notifyDataSetChanged()
        }
    }

    // Tints the background and progress layers of the progress drawable.
    private suspend fun createTintedDrawable(
        context: QuickSettingsActivity,
        highRes: Int,
        restRes: Int
    ): Drawable? {
        // mutate() gives this drawable its own state, so tinting it leaves other users of
        // progress_scale_drawable untouched.
        return withContext(Dispatchers.IO) {
            ContextCompat.getDrawable(
                context,
                R.drawable.progress_scale_drawable
            )?.mutate()?.apply {
                try {
                    // A layer drawable gets the background layer tinted with highRes and the
                    // progress layer with restRes. Any other drawable is tinted whole with
                    // restRes.
                    if (this is LayerDrawable) {
                        findDrawableByLayerId(android.R.id.background)?.setTint(highRes)
                        findDrawableByLayerId(android.R.id.progress)?.setTint(restRes)
                    } else {
                        setTint(restRes)
                    }

                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * The drawable is loaded on the calling thread and set through runOnUiThread, which runs at
     * once when already on the main thread. A null view is skipped.
     */
    fun setSwitchImage(isEnabled: Boolean, img: ImageView?) {
        val drawable = ContextCompat.getDrawable(
            this@QuickSettingsActivity,
            if (isEnabled) R.drawable.switch_on_new
            else R.drawable.switch_off_new
        )
        runOnUiThread { setImageDrawableIfPresent(img, drawable) }
    }

    private var currentApps = 0

    /**
     * canWrite is read on an IO coroutine. The result reaches the preview image through
     * setSwitchState and updateSwitchIcon.
     */
    fun launchPermissionCheck() {
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            val isGranted = Settings.System.canWrite(this@QuickSettingsActivity)
            setSwitchState(this@QuickSettingsActivity, isGranted)
        }
    }

    /**
     * Builds the picker, the app row, the selected tiles row and both contact adapters. It then
     * loads the chosen apps and, in a lifecycle coroutine, the favourite contacts.
     */
    fun setupAdapters() {

        quickSettingsAdapter = QuickSettingsPickerAdapter(
            allContacts, appItemList, preferences, this@QuickSettingsActivity,
            object : QuickSettingsPickerAdapter.Callback {
                override fun onSelectionChanged(
                    selectedApps: List<QuickSetting>,
                    remainingApps: List<QuickSetting>
                ) {
                    // The callbacks mirror picker changes into the screen's tile row, then publish
                    // allContacts, the list the picker was built with, rather than the callback's
                    // own list.
                    analogBinding?.setItems(ArrayList(selectedApps))
                    saveSelectedQuickSettings(allContacts)
                }

                override fun onItemAdded(
                    item: QuickSetting,
                    position: Int
                ) {
                    analogBinding?.addItem(item)
                    saveSelectedQuickSettings(allContacts)
                }

                override fun onItemRemoved(
                    item: QuickSetting,
                    position: Int
                ) {
                    analogBinding?.removeItem(item)
                    saveSelectedQuickSettings(allContacts)
                }
            }
        )
        // Publishes the restored tiles right away, before any edit.
        saveSelectedQuickSettings(allContacts)


        // Only items whose isSelected is true open the shortcuts sheet. loadSelectedApps builds
        // real apps with false as the third argument and edit placeholders with true.
        appAdapter = AppsAdapter(
            this@QuickSettingsActivity,

            object : AppsAdapter.Listener {
                override fun onAppClicked(individual: AppItem?) {
                    individual?.let {
                        if (it.isSelected) {
                            MyAppIsland.logEvent(
                                this@QuickSettingsActivity,
                                "QuickControlsScreen",
                                "1stAppButton"
                            )
                            showEditSheet(1)
                        }
                    }
                }
            }
        )

        binding2?.content?.appsList?.adapter = appAdapter

        // Built from a toList() copy of allContacts. Later changes reach it only through the
        // picker callbacks and setItems.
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
                    showEditSheet(0)
                }
            }
        )

        binding2?.content?.quickSettingsList?.adapter = analogBinding

        refreshShortcutsAdapter()

        // The row's add slot counts the row's contacts against maxContacts, then asks for the
        // contacts permission when it is missing. The picker opens only when the permission is
        // held or granted.
        contactHandler =
            FavoriteContactsAdapter(this, object : FavoriteContactsAdapter.Listener {
                override fun onAddContactClicked() {
                    val itemCount =
                        contactHandler?.contacts?.size ?: 0
                    if (itemCount >= maxContacts) {
                        Toast.makeText(
                            this@QuickSettingsActivity,
                            "You reached max contact limit",
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }

                    // A denial does nothing further here, and the picker stays closed.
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

        // The editor list in the contacts sheet. Removing, reordering or changing a contact writes
        // storage and keeps the favourites row in step.
        contactsAdapter = ContactsEditAdapter(
            this@QuickSettingsActivity,
            object : ContactsEditAdapter.Listener {
                override fun onContactRemoved(
                    contact: ContactModel
                ) {
                    // The stored list without the removed id is returned. The row, its
                    // placeholders and the editor list are then rebuilt from it.
                    val updatedList =
                        preferences?.let {
                            PermissionHelper.removeFavoriteContact(
                                it,
                                contact.id
                            )
                        }
                    updatedList?.let {
                        contactHandler?.setContacts(it)
                        fillFavoriteContactSlots(it.size)
                        contactsAdapter?.updateList(it)
                    }
                }

                override fun onListChanged(
                    contactList: List<ContactModel>
                ) {
                    // The add button hides at five contacts, and the empty view shows only for an
                    // empty list.
                    searchBinding?.addContactButton?.visibility = if (contactList.size < 5) View.VISIBLE else View.GONE
                    searchBinding?.emptyView?.visibility = if (contactList.isEmpty()) View.VISIBLE else View.GONE
                }

                override fun onListReordered(
                    contactList: MutableList<ContactModel?>
                ) {
                    // Clears the stored list before saving the new order, so the saved favourites
                    // follow the dragged order.
                    preferences?.let { PermissionHelper.clearFavoriteContacts(it) }
                    preferences?.let { PermissionHelper.saveFavoriteContacts(it, contactList as List<ContactModel>) }
                    contactHandler?.setContacts(contactList as List<ContactModel>?)
                    fillFavoriteContactSlots(contactList.size)
                }
            }
        )
        // Only the row is attached here. contactsAdapter is attached when the contacts sheet
        // opens.
        binding2?.content?.contactsList?.adapter = contactHandler


        // The chosen apps load synchronously. The contacts load on IO inside lifecycleScope and
        // are dropped if the activity is destroyed first.
        loadSelectedApps()
        lifecycleScope.launch {
            refreshContent()
        }
    }

    /**
     * Opens the favourite contacts editor in the shared bottom sheet dialog, with a fresh binding
     * on each opening.
     */
    fun showQuickSettingsBottomSheet() {
        try {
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
        bottomSheetDialog?.behavior?.skipCollapsed = true
        bottomSheetDialog?.behavior?.state = BottomSheetBehavior.STATE_COLLAPSED

        bottomSheetDialog?.behavior?.isDraggable = true
        // cap height at 80% of screen
        try {
            val displayMetrics = resources.displayMetrics
            // For example, a 2400 px tall display gives a 1920 px container and peek height, so
            // the collapsed sheet already shows at full size.
            val maxHeight = (displayMetrics.heightPixels * 0.80).toInt()
            val lp = searchBinding?.sheetContainer?.layoutParams
            lp?.height = maxHeight
            searchBinding?.sheetContainer?.layoutParams = lp
            bottomSheetDialog?.behavior?.peekHeight = maxHeight
        } catch (_: Exception) {
        }

        bottomSheetDialog?.show()

        searchBinding?.closeButton?.setOnClickListener { dismissBottomSheet(this, it) }

        // Initialize visibility depending on current list
        searchBinding?.emptyView?.visibility = if (contactsAdapter?.itemCount == 0) View.VISIBLE else View.GONE
        contactsAdapter?.let {
            val size = it.itemCount
            searchBinding?.addContactButton?.visibility = if (size < maxContacts) View.VISIBLE else View.GONE
        }
        searchBinding?.clearButton?.setOnClickListener { onSearchClearClick(it) }
        searchBinding?.addContactButton?.setOnClickListener { onAddContactClick(it) }
        searchBinding?.loadingView?.visibility = View.GONE

        // set adapter and visibility
        searchBinding?.contactsRecycler?.adapter = contactsAdapter
        // The list shows only when it has items. Otherwise the layout's own visibility for the
        // list and placeholder stays.
        if ((contactsAdapter?.itemCount ?: 0) > 0) {
            searchBinding?.contactsRecycler?.visibility = View.VISIBLE
            searchBinding?.placeholderView?.visibility = View.GONE
        }
        // Drag reordering comes from the editor adapter's callback and ends in its
        // onListReordered.
        contactsAdapter?.touchCallback?.let {
            val itemTouchHelper = ItemTouchHelper(it)
            itemTouchHelper.attachToRecyclerView(searchBinding?.contactsRecycler)
        }

        // dismiss listener
        bottomSheetDialog?.setOnDismissListener {
            onSearchDialogDismissed(it)
        }

        // A new text watcher and focus listener are attached to each new binding.
        setupSearchListeners()
    }

    /**
     * Opens the picker on the saved language. A choice is applied through onLanguageSelected.
     */
    fun showLanguagePicker() {
        val languagePicker = LanguageManager.getSavedLanguage(this@QuickSettingsActivity)

        val bottomSheet = LanguageBottomSheet(this@QuickSettingsActivity, languagePicker
        ) { languageModel ->
            onLanguageSelected(languageModel)
        }
        bottomSheet.display()
    }

    /**
     * The activity recognition version of the permission dialog: Cancel closes it, and Setting
     * opens this app's details page and then closes.
     */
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

            txtPositive?.text = "Cancel"
            txtNegative?.text = "Setting"
            builder.setView(dialogView) // attach view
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
                        // A package: URI, which selects this app's page in the details settings
                        // screen.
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
                dialog?.show()
            }
        } catch (_: Exception) {
        }
    }

    private val allSpanRoots: MutableList<Any> = ArrayList()

    /**
     * Launches intents whose result is ignored.
     */
    val clickHandler: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { _ -> }

    // Refreshes the settings on the main thread once per second until cancelled
     fun startPolling() {
        // A second call while the job runs does nothing, so at most one loop ticks.
        if (loadJob?.isActive == true) return
        loadJob = scope.launch {
            // The first refresh comes one second after start. Cancellation still ends the loop:
            // delay throws CancellationException, the catch absorbs it, and the isActive check
            // then fails.
            while (isActive) {
                try {
                    delay(1000)
                    withContext(Dispatchers.Main) { refreshSettings(this@QuickSettingsActivity) }
                } catch (ignored: Exception) {}
            }
        }
    }

     /**
      * Setting the job to null lets the next startPolling begin a fresh loop.
      */
     fun stopPolling() {
        loadJob?.cancel()
        loadJob = null
    }

    /**
     * Flips the stored notification flag. The options show when the new value is on, so a switch
     * that was on hides them.
     */
    fun toggleSetting() {
        val isNotificationEnabled =
            AppSettings.isNotificationEnabled(this)
        AppSettings.setNotificationEnabled(this, !isNotificationEnabled)

        setSwitchImage(!isNotificationEnabled, binding2?.notificationToggle)
        binding2?.settingsPanel?.notificationOptions?.visibility = if (isNotificationEnabled) View.GONE else View.VISIBLE
    }

    /**
     * The settings panel's stand-by toggle, read on IO. When stand-by is available the stored
     * value flips and the panel animates. Otherwise onStandbyUnavailable shows a notice and keeps
     * the old state.
     */
    fun syncSettingsState() {
        CoroutineScope(Dispatchers.IO).launch {
            val isEnabled = AppSettings.isStandbyEnabled(this@QuickSettingsActivity)
            // When granted, the image and animation go through runOnUiThread, because this block
            // runs on an IO thread.
            AppSettings.isStandbyAvailable(this@QuickSettingsActivity).let { granted ->
                if (granted) {
                    AppSettings.setStandbyEnabled(this@QuickSettingsActivity, !isEnabled)
                    runOnUiThread {
                        setImageStateForView(this@QuickSettingsActivity, !isEnabled, binding2?.standbyIcon)
                        animateVisibility(
                            binding2?.settingsPanel?.standbyOptions,
                            binding2?.settingsPanel?.standbyContainer,
                            !isEnabled
                        )
                    }
                } else {
                    onStandbyUnavailable(isEnabled)
                }
            }
        }
    }

    /**
     * Shows the switch image in the preview image view, not in a switch view. setSwitchState and
     * checkWriteSettingsPermission call it.
     */
    fun updateSwitchIcon(isEnabled: Boolean) {
        val iconRes = if (isEnabled) R.drawable.switch_on_new else R.drawable.switch_off_new
        val drawable = ContextCompat.getDrawable(this, iconRes)
        runOnUiThread {
            setPreviewDrawable(drawable)
        }
    }

    /**
     * Flips the stored weather flag on IO. The island refresh and the row visibility are sent to
     * the UI thread, and the favourites row's refresh is called from the IO thread.
     */
    fun toggleSwitchAsync() {
        CoroutineScope(Dispatchers.IO).launch {
            val isEnabled = AppSettings.isWeatherEnabled(this@QuickSettingsActivity)
            AppSettings.setWeatherEnabled(this@QuickSettingsActivity, !isEnabled)
            runOnUiThread { setImageStateForView(this@QuickSettingsActivity, !isEnabled, binding2?.weatherIcon) }

            runOnUiThread { NotchController.refresh() }

            contactHandler?.refresh()
            runOnUiThread {
                hideAppsLayout()
            }
        }
    }

     /**
      * Function references keep the View parameter. Stand-by and weather use the async toggles,
      * which read storage off the main thread.
      */
     fun setupClickListeners() {
        binding2?.switchButton?.setOnClickListener(::onNotchSwitchClick)
        binding2?.lockScreenSwitch?.setOnClickListener(::onLockScreenSwitchClick)
        binding2?.standbyIcon?.setOnClickListener { syncSettingsState() }
        binding2?.weatherIcon?.setOnClickListener { toggleSwitchAsync() }
        binding2?.backButton?.setOnClickListener { onBackButtonClick(this, it) }
        binding2?.settingsPanel?.settingsRow?.setOnClickListener { onSettingsRowClick(this, it) }
        binding2?.settingsPanel?.primaryButton?.setOnClickListener { onPrimaryButtonClick(this, it) }
        binding2?.settingsPanel?.secondaryButton?.setOnClickListener { onSecondaryButtonClick(this, it) }
        binding2?.stepButton?.setOnClickListener(::onStepCountClick)
        binding2?.digitalStepCountButton?.setOnClickListener(::onDigitalStepCountTurnOnClick)
        binding2?.notificationToggle?.setOnClickListener { toggleSetting() }
    }

    // Builds an AppItem for the given package, or null if it can't be resolved
    fun getAppItem(appName: String): AppItem? {
        return try {
            val packageManager = packageManager ?: null
            // Unknown or empty names throw in getApplicationInfo, and the outer catch returns
            // null. For example, a stored "" gives [""] from split, which mapNotNull then drops.
            val appInfo = packageManager?.getApplicationInfo(appName,0) ?: return null

            val mName = getPackageManager()?.getApplicationLabel(appInfo)?.toString()
            val packageName = appInfo.packageName
            val icon = try { getPackageManager().getApplicationIcon(packageName) } catch (_: Exception){
                null
            }
            AppItem(packageName, mName.toString(), false, null,icon)
        } catch (e: Exception) { null }
    }

    /**
     * Like getAppItem, but falls back to i_apk_logo when the icon can't be loaded. It returns null
     * when the package itself is missing.
     */
    fun getAppsDataModel(
        appName: String,
    ): AppsDataModel? {
        return try {
            val appInfo = packageManager.getApplicationInfo(appName,0)

            val mName = packageManager.getApplicationLabel(appInfo).toString()
            val icon = try { packageManager.getApplicationIcon(appInfo.packageName) } catch (_: Exception){
                ContextCompat.getDrawable(
                    this,
                    R.drawable.i_apk_logo
                )
            }
            AppsDataModel(appInfo.packageName, mName,icon,false)
        } catch (e: Exception) { null }
    }

    // Loads the saved selected apps and pads the list with edit placeholders up to five slots
    fun loadSelectedApps() {
        installedApps.clear()

        // Stored order is kept. For example, "a,b" with b uninstalled gives one app followed by
        // four edit placeholders.
        val selectedApps = preferences?.getString("selected_apps", "")?.split(",")?.mapNotNull {
            getAppItem(it)
        } ?: emptyList()

        installedApps.addAll(selectedApps)
        appAdapter?.submitItems(installedApps)

        // Five apps get no placeholders. More than five skip padding, and the row shows every
        // stored app.
        if (installedApps.size <= 5
        ) {
            val remainingSlots = 5 - installedApps.size
            repeat(remainingSlots) {
                appAdapter?.addItem(
                    AppItem(
                        "",
                        "",
                        true,
                        R.drawable.ic_edit_app,
                        null
                    )
                )
            }
        }
    }

    /**
     * Measures the view at its parent's width, starts it at height 0 and grows it to the measured
     * height over 300 ms. The final height stays a fixed number rather than WRAP_CONTENT.
     */
    fun expand(view: View) {
        try {
            // A parent that is not a View makes the cast throw, and the catch just shows the view
            // without animation.
            val parentWidth = view.parent.let { (it as View).width }
            val widthMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
            val heightMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

            view.measure(widthMeasureSpec, heightMeasureSpec)
            val targetHeight = view.measuredHeight

            // Starting from 0 also works after collapse, which leaves the height at 0.
            view.layoutParams.height = 0
            view.visibility = View.VISIBLE

            val animator = ValueAnimator.ofInt(0, targetHeight)

            animator.addUpdateListener { valueAnimator ->
                val height = valueAnimator.animatedValue as Int
                view.updateLayoutParams { this.height = height }
            }

            animator.duration = 300
            animator.start()
        } catch (e: Exception) {
            view.visibility = View.VISIBLE
        }
    }

    /**
     * Shrinks from the last measured height to 0 over 300 ms, then hides the view. The layout
     * height stays 0, which expand measures past next time.
     */
    fun collapse(view: View) {
        try {
            // measuredHeight is from the last measure pass, so a view not yet measured starts at 0
            // and only hides.
            val initialHeight = view.measuredHeight
            val animator = ValueAnimator.ofInt(initialHeight, 0)

            animator.addUpdateListener { valueAnimator ->
                val animatedValue = valueAnimator.animatedValue as Int
                view.updateLayoutParams { height = animatedValue }
            }

            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    view.visibility = View.GONE
                }

                override fun onAnimationStart(animation: android.animation.Animator) {}
                override fun onAnimationCancel(animation: android.animation.Animator) {}
                override fun onAnimationRepeat(animation: android.animation.Animator) {}
            })

            animator.duration = 300
            animator.start()
        } catch (e: Exception) {
            view.visibility = View.GONE
        }
    }

    /**
     * The contacts sheet's binding, null until that sheet has been opened once.
     */
    fun getRepository(): ContactsSheetBinding? {
        return searchBinding
    }

    // Reloads both app lists off the main thread, rebuilds the list adapter, then runs the callback on the main thread
    fun refreshAppData(v: () -> Unit) {
        lifecycleScope.launch {
            val appDataModel = withContext(Dispatchers.Default) {
                loadAppData(this@QuickSettingsActivity)
            }

            weatherItems.clear()
            weatherItems.addAll(appDataModel.first)
            appsList.clear()
            appsList.addAll(appDataModel.second)
            // A new adapter is built on each call around both lists. Its change callback rebuilds
            // the screen's app row.
            appShortcutsAdapter = AppShortcutsAdapter(
                weatherItems,
                appsList,
                preferences,
                this@QuickSettingsActivity
            ) { onAppsChanged() }

            // Runs after the adapter exists, so onAppsLoaded can set it on the sheet.
            withContext(Dispatchers.Main) {
                v.invoke()
            }
        }
    }

    fun getFrameLayout(): FrameLayout {
        return frameLazy.value
    }

    private var b: ActivityQuickSettingsBinding? = null

    private var animationHelper: ContactsSheetBinding? = null

    private val contacts = mutableListOf<QuickSetting>()

    /**
     * Constructed directly rather than through a ViewModelProvider, so a recreated activity gets a
     * new instance.
     */
    val viewModel by lazy { QuickSettingsViewModel() }

    /**
     * The step count switch image, set by onStepCountClick, onStandbySwitchChanged and
     * refreshViews.
     */
    val closeImg: ImageView by lazy { findViewById(R.id.imgStepsCountSwitch) }

    /**
     * The quick controls switch image. onQuickClick and toggleCallSummary both set its image.
     */
    val avatarImg: ImageView by lazy { findViewById(R.id.imgSwitchQuick) }

    val contentView: ConstraintLayout by lazy { findViewById(R.id.contentView) }

    val searchBarLayout: LinearLayout by lazy { findViewById(R.id.sheetcontent11) }

    fun secondaryBinding(): ActivityQuickSettingsBinding? = binding2

    /**
     * Fills contacts from the stored tile list, storing six defaults when none exist. appItemList
     * then gets every catalogue entry whose type is not already chosen.
     */
    private fun loadQuickSettings() {
        //加载所有快捷开关
        val quickSettingItems = buildAllQuickSettings()

        val layoutType = object : TypeToken<List<QuickSetting>>() {}.type
        val json = preferences?.getString("quick_setting_list", null)
        if (json != null) {
            // Older saved lists hold English names; map them to the current labels
            var updated = json.replace("Mobile Data", "移动数据")
                .replace("Wi-Fi", "无线网络")
                .replace("Bluetooth", "蓝牙")
                .replace("DND", "勿扰模式")
                .replace("Dark Mode", "深色模式")
                .replace("Torch","手电筒")
                .replace("Airplane Mode", "飞行模式")
                .replace("Lock Orientation", "锁定方向")
                .replace("Hotspot", "热点")
                .replace("Location", "定位")
                .replace("Ring", "响铃")
                .replace("Vibrate", "振动")
                .replace("Battery Saver", "省电模式")

            // A parse failure leaves contacts empty, so appItemList receives all 13 catalogue
            // entries.
            try {
                val listItemsList = Gson().fromJson<List<QuickSetting>>(updated, layoutType)
                contacts.addAll(listItemsList)
            } catch (_: Exception) {
            }

        } else {
            // First run: six default tiles go into QuickSettingsStore, storage, contacts,
            // allContacts and the screen's tile row.
            QuickSettingsStore.list =  mutableListOf()
            QuickSettingsStore.list.apply {
                add(QuickSetting("移动数据", QuickSettingType.MOBILE_DATA, false))
                add(QuickSetting("无线网络", QuickSettingType.WIFI, false))
                add(QuickSetting("蓝牙", QuickSettingType.BLUETOOTH, false))
                add(QuickSetting("深色模式", QuickSettingType.DARK_MODE, false))
                add(QuickSetting("手电筒", QuickSettingType.TORCH, false))
                add(QuickSetting("飞行模式", QuickSettingType.AIRPLANE_MODE, false))
            }
            try{
                val listItems = Gson().toJson(QuickSettingsStore.list)
                preferences?.edit()?.putString("quick_setting_list", listItems)?.apply()

                // The JSON round trip gives contacts its own objects, separate from the store's
                // list.
                contacts.addAll(Gson().fromJson<List<QuickSetting>>(listItems, layoutType))
                allContacts.addAll(contacts)
                analogBinding?.setItems(ArrayList(contacts))
            } catch (_: Exception) {
            }

        }
        // Matching is by type, not label, so a tile stored under an old label still counts as
        // chosen. With the six defaults, seven entries remain for the picker.
        val filtered = quickSettingItems.filterNot { item ->
            contacts.any { it.type == item.type }
        }

        appItemList.addAll(filtered)


    }

    /** The shortcut apps chosen in the edit sheet (AppShortcutsAdapter's first list). */
    private val weatherItems = mutableListOf<AppsDataModel>()

    /**
     * Puts the stored quick controls (quick_setting_list, as the picker saves them) into
     * allContacts, the chosen list of the picker and the preview. With nothing stored it stays
     * empty, and loadQuickSettings stores the defaults and puts them in.
     */
    fun restoreQuickSettings() {
        // Cleared first, so a second call does not duplicate entries. With nothing stored it
        // returns after the clear, leaving the list empty.
        allContacts.clear()
        val json = preferences.getString("quick_setting_list", null) ?: return
        try {
            val type = object : TypeToken<List<QuickSetting>>() {}.type
            allContacts.addAll(Gson().fromJson<List<QuickSetting>>(json, type))
        } catch (_: Exception) {
        }
    }

    /** Publishes the chosen quick controls to the store the island reads them from. */
    fun saveSelectedQuickSettings(list: List<Any>) {
        // Entries that are not QuickSetting are dropped, and the store gets a new list on each
        // call.
        QuickSettingsStore.list = list.filterIsInstance<QuickSetting>().toMutableList()
    }

    /** The adapter of the chosen shortcut apps, filled with the current choice. */
    fun refreshShortcutsAdapter() {
        // Created once and refilled from selectedApps on each call.
        if (selectedAppsAdapter == null) {
            selectedAppsAdapter = SelectedAppsAdapter(this)
        }
        selectedAppsAdapter?.setItems(selectedApps)
    }

    /** The contacts permission is granted: the contact picker opens. */
    fun onPermissionResult() {
        pickContact()
    }

    /** Loads the stored favourite contacts into the preview row and the editor sheet's list. */
    suspend fun refreshContent() {
        // The stored favourites are read on IO. The row, the editor list and the five-slot padding
        // are then set on the calling thread.
        val list = withContext(Dispatchers.IO) { PermissionHelper.getFavoriteContacts(preferences) }
        contactHandler?.setContacts(list)
        contactsAdapter?.updateList(list)
        fillFavoriteContactSlots(list.size)
    }

    /** Re-reads the stored switches into the screen (each resume, and after a return from settings). */
    fun refreshViews() {
        // Each switch image goes through setSwitchImage, so the images are set via runOnUiThread.
        setSwitchImage(AppSettings.isNotchEnabled(this), binding2?.notchSwitch)
        setSwitchImage(AppSettings.isLockScreenEnabled(this), binding2?.lockScreenSwitch)
        val quickEnabled = AppSettings.isQuickSettingEnabled(this)
        setSwitchImage(quickEnabled, avatarImg)
        binding2?.content?.quickIndicator?.visibility = if (quickEnabled) View.VISIBLE else View.GONE
        // On only when step counting is stored on and the permission is held.
        setSwitchImage(AppSettings.isStepCountEnabled(this) && hasActivityRecognitionPermission(), closeImg)
        PermissionPolicy.apply(binding2?.permissionView)
        refreshStepCountUi()
    }

    /** The stand-by, weather and notification switches, and what each shows or hides. */
    fun refreshToggleStates() {
        // The stand-by flag drives three views: the panel icon, the stand-by switch image and the
        // preview's stand-by page.
        val standby = AppSettings.isStandbyEnabled(this)
        setSwitchImage(standby, binding2?.standbyIcon)
        setSwitchImage(standby, binding2?.imgStandbySwitch)
        binding2?.notchPreview?.standbyView?.visibility = if (standby) View.VISIBLE else View.GONE
        setSwitchImage(AppSettings.isWeatherEnabled(this), binding2?.weatherIcon)
        val notifications = AppSettings.isNotificationEnabled(this)
        setSwitchImage(notifications, binding2?.notificationToggle)
        binding2?.settingsPanel?.notificationOptions?.visibility = if (notifications) View.VISIBLE else View.GONE
    }

    /** Stand-by switched on: the preview's stand-by page and the style options show. */
    fun onStandbyEnabled() {
        applyStandbyMode(this, true)
        binding2?.standByOptions?.visibility = View.VISIBLE
    }

    /** Stand-by switched off: the preview's stand-by page and the style options hide. */
    fun onStandbyDisabled() {
        applyStandbyMode(this, false)
        binding2?.standByOptions?.visibility = View.GONE
    }

    /** Stand-by needs the island: a notice, and the switch shows the unchanged state. */
    fun onStandbyUnavailable(isEnabled: Boolean) {
        // Posted to the UI thread because syncSettingsState calls this from an IO coroutine.
        runOnUiThread {
            setImageStateForView(this, isEnabled, binding2?.standbyIcon)
            Toast.makeText(this, "Turn on the island first", Toast.LENGTH_SHORT).show()
        }
    }

    /** The edit sheet opens at full height once it is laid out. */
    fun prepareSheet() {
        // Posting waits until the sheet's root is laid out, so expanding has a height to open to.
        sheetBinding?.root?.post {
            bottomSheetDialog?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /** The notch preview's weather row follows the weather switch. */
    fun hideAppsLayout() {
        analogWeatherLazy.value.visibility = if (AppSettings.isWeatherEnabled(this)) View.VISIBLE else View.GONE
    }

    /** The chosen shortcut apps changed in the sheet: the screen's app row is rebuilt from them. */
    fun onAppsChanged() {
        loadSelectedApps()
    }

    /**
     * A weather retry: the given refresh icons spin until the refresh answers, then each section
     * shows the reading or its error view.
     */
    fun retryWeather(vararg targets: ColorHelper.ColorTarget) {
        // Every passed icon starts, and all stop together when the refresh answers. Sections A, B
        // and C then show the reading, its placeholder or its error view.
        targets.forEach { it.start() }
        viewModel.refreshWeather(applicationContext) { _ ->
            targets.forEach { it.stop() }
            updateSectionsVisibilityA(this)
            updateSectionsVisibilityB(this)
            updateSectionsVisibilityC(this)
        }
    }

    /** A refresh of a held reading ended: the icons stop; on failure the held reading stays shown. */
    fun onWeatherRefreshed(
        first: ColorHelper.ColorTarget,
        second: ColorHelper.ColorTarget,
        third: ColorHelper.ColorTarget,
        fourth: ColorHelper.ColorTarget,
        success: Boolean
    ) {
        // success is not read. The four icons stop in the order given.
        first.stop()
        second.stop()
        third.stop()
        fourth.stop()
    }

    /** The first fetch ended: the icons stop, and each section shows the reading or its error view. */
    fun onWeatherFetched(
        first: ColorHelper.ColorTarget,
        second: ColorHelper.ColorTarget,
        third: ColorHelper.ColorTarget,
        fourth: ColorHelper.ColorTarget,
        success: Boolean
    ) {
        onWeatherRefreshed(first, second, third, fourth, success)
        updateSectionsVisibilityA(this)
        updateSectionsVisibilityB(this)
        updateSectionsVisibilityC(this)
    }

    /**
     * A permission answer re-enables both layouts and rechecks section B. The digital version
     * below rechecks section A.
     */
    private fun onAnalogWeatherPermission(
        leftFirstLayout: SelectableLayout,
        rightSecondLayout: SelectableLayout,
        granted: Boolean
    ) {
        enableTwoSections(leftFirstLayout, rightSecondLayout, granted)
        updateSectionsVisibilityB(this)
    }

    private fun onDigitalWeatherPermission(
        leftFirstLayout: SelectableLayout,
        rightSecondLayout: SelectableLayout,
        granted: Boolean
    ) {
        enableTwoSections(leftFirstLayout, rightSecondLayout, granted)
        updateSectionsVisibilityA(this)
    }

    fun hideKeyboard(view: View) {
        try {
            // "input_method" is the input method service name. A failing cast or lookup is
            // swallowed.
            val inputMethodManager = view.context.getSystemService("input_method") as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        } catch (e: Exception) {
        }
    }

    /**
     * Resolves the picked URI and refuses a duplicate. A new contact is saved and set on the row
     * and the editor list. For example, a new contact with a stored number but a new name is still
     * refused.
     */
    fun addContact(contactUri: Uri) {
        lifecycleScope.launch {
            val contact = ContactHelper.getContactFromUri(this@QuickSettingsActivity, contactUri)
                ?: return@launch
            val currentContacts = contactHandler?.contacts ?: emptyList()
            // A contact with the same number or name counts as already added
            if (currentContacts.any { it.phoneNumber == contact.phoneNumber || it.name == contact.name }) {
                runOnUiThread {
                    Toast.makeText(this@QuickSettingsActivity, "Contact already added", Toast.LENGTH_SHORT).show()
                }
                return@launch
            }
            // The contact is saved before the views change, so a later reload also includes it.
            preferences?.let { ContactHelper.saveContact(it, contact) }
            val updatedContacts = ArrayList(currentContacts)
            updatedContacts.add(contact)
            runOnUiThread {
                contactHandler?.setContacts(updatedContacts)
                contactsAdapter?.updateList(updatedContacts)
                fillFavoriteContactSlots(updatedContacts.size)
            }
        }
    }

    private fun setNotificationEnabled(enabled: Boolean) {
        AppSettings.setNotificationEnabled(this, enabled)
    }

    /**
     * Stores the auto-start flag. checkWriteSettingsPermission and onWriteSettingsChecked call it.
     */
    private fun setAutoStartEnabled(enabled: Boolean) {
        val context: Context = this

        AppSettings.saveAutoStartEnabled(context, enabled)

    }

    private fun checkWriteSettingsPermission() {
        try {
            // Throwable is caught, so an error in the check also leaves the stored flag alone.
            if (!Settings.System.canWrite(this)) {
                setAutoStartEnabled(false)
                updateSwitchIcon(false)
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Filters the editor list on each keystroke. Focus swaps the search icon and expands the
     * sheet.
     */
    private fun setupSearchListeners() {
        searchBinding?.searchEditText?.apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    try {
                        contactsAdapter?.filter(s.toString())
                    } catch (_: Exception){
                    }
                }
                override fun afterTextChanged(s: Editable?) {}
            })
        }
        searchBinding?.searchEditText?.setOnFocusChangeListener { view, hasFocus ->
            onSearchFocusChanged(this@QuickSettingsActivity, view, hasFocus)
        }
    }

    /**
     * Builds every quick setting the panel offers, in the order the edit sheet lists them.
     */
    fun buildAllQuickSettings(): List<QuickSetting> {
            // Thirteen entries in a new list on each call. Their labels are among those
            // getIconResource maps.
            val installedApps = mutableListOf<QuickSetting>()
            installedApps.add(QuickSetting("无线网络", QuickSettingType.WIFI, false))
            installedApps.add(QuickSetting("蓝牙", QuickSettingType.BLUETOOTH, false))
            installedApps.add(QuickSetting("深色模式", QuickSettingType.DARK_MODE, false))
            installedApps.add(QuickSetting("移动数据", QuickSettingType.MOBILE_DATA, false))
            installedApps.add(QuickSetting("手电筒",  QuickSettingType.TORCH, false))
            installedApps.add(QuickSetting("飞行模式",  QuickSettingType.AIRPLANE_MODE, false))
            installedApps.add(QuickSetting("勿扰模式",  QuickSettingType.DND, false))
            installedApps.add(QuickSetting("锁定方向", QuickSettingType.ORIENTATION, false))
            installedApps.add(QuickSetting("热点", QuickSettingType.HOTSPOT, false))
            installedApps.add(QuickSetting("定位", QuickSettingType.LOCATION, false))
            installedApps.add(QuickSetting("响铃",  QuickSettingType.MUTE, false))
            installedApps.add(QuickSetting("振动",  QuickSettingType.VIBRATE, false))
            installedApps.add(QuickSetting("省电模式", QuickSettingType.BATTERYSAVER, false))
        return installedApps
    }

    override fun onBackPressed() {
        // Back presses within 2000 ms of lastBackPressTime are ignored. For example, a press 1.5 s
        // after the stamp does nothing, and one 2.5 s after closes the screen.
        if (SystemClock.elapsedRealtime() - lastBackPressTime < 2000) {
            return
        }
        super.onBackPressed()
        // The debounce is removed after super, so a queued write-settings check doesn't run once
        // the screen is closing.
        cancelSettingUpdate()
    }

    /**
     * Opens a picker limited to phone number rows and falls back to any app that handles the pick.
     * Failures end in a short notice.
     */
    fun pickContact() {

        try {
            Intent(Intent.ACTION_PICK).apply {
                // The Phone content type makes the pick return a phone data URI, which addContact
                // resolves.
                type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE

                try {
                    setPackage("com.google.android.contacts")
                    // An unresolvable preferred package is cleared before launching, so the system
                    // chooses a handler.
                    if (resolveActivity(packageManager) == null) {
                        setPackage(null)
                    }

                    activityResultLauncher.launch(this)
                    // The flag is set only after a launch that did not throw.
                    SettingsFlags.setPickerOpen(true)

                } catch (ex: ActivityNotFoundException) {
                    // If Google Contacts is not found, let any other app handle the pick
                    setPackage(null)
                    activityResultLauncher.launch(this)
                    SettingsFlags.setPickerOpen(true)

                } catch (e: Exception) {
                    Toast.makeText(this@QuickSettingsActivity, "Contact app not found!", Toast.LENGTH_SHORT).show()
                }
            }

        } catch (ae: Exception) {
            Toast.makeText(this@QuickSettingsActivity, "Contact app not found!", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Highlight names shared with other screens, thin key getters and static handlers that receive
     * the activity explicitly.
     */
    companion object {
        // The sections an intent's highlight_layout_name opens, as the program's quick controls
        // page names them (the smart home row has no name elsewhere).
        val highlightPrimaryLayout: String = highlightStandByLayoutName

        /**
         * "highlight_stepcount", matched in handleHighlightIntent to scroll to the step count box.
         */
        val highlightSecondaryLayout: String = highlightStepCountLayoutName

        val highlightSmartHome: String = "highlight_smart_home"

        val highlightAppShortcuts: String = KEY_APP_LIST_OPEN_QUICK

        val highlightActivePairing: String = KEY_FAVORITE_CONTACT_BOTTOM_SHEET

        /** The highlight name the program sends for the weather settings. */
        const val highlightWeatherLayoutName = "weather"

        /**
         * Process-wide, so a recreated screen sees the same value. onBackPressed compares it with
         * elapsedRealtime.
         */
        @JvmField
        var lastBackPressTime: Long = 0

        const val highlightStandByLayoutName = "highlight_standby"

        const val highlightStepCountLayoutName = "highlight_stepcount"

        const val highlightAiNotchLayoutName = "highlight_ai_notch"

        const val KEY_APP_LIST_OPEN_QUICK = "key_app_list_open_quick"

        const val KEY_FAVORITE_CONTACT_BOTTOM_SHEET = "key_favorite_contact_bottom_sheet"

        /**
         * The elapsedRealtime at which onWriteSettingsChecked last saw the write-settings grant.
         */
        var lastSettingsGrantTime = 0L

        /**
         * Private aliases read by getKeyOne, getKeyTwo and getKeyFive.
         */
        private val highlightStandbyKey: String = highlightStandByLayoutName

        private val highlightBottomLayoutName: String = KEY_APP_LIST_OPEN_QUICK

        @JvmField
        val logTag: String = QuickSettingsActivity::class.java.simpleName

        private val PREFS_NAME: String = "QuickSettingsPrefs"

        private val favoriteContactBottomSheetKey: String = KEY_FAVORITE_CONTACT_BOTTOM_SHEET

        /**
         * Routes the toolbar back button through onBackPressed, so the two-second guard applies to
         * it too.
         */
        fun onBackButtonClick(
            activity: QuickSettingsActivity,
            view: View
        ) {
            activity.onBackPressed()
        }

        fun findNestedScrollView(activity: QuickSettingsActivity): NestedScrollView? {
            return activity.findViewById<NestedScrollView>(R.id.scrollView)
        }

        /**
         * Scrolls to and pulses the step count box, the same target as the digital button.
         */
        fun onAnalogStepCountClick(activity: QuickSettingsActivity, view: View) {
            MyAppIsland.logEvent(activity, "QuickControlsScreen", "AnalogStepCountTurnOn")
            activity.scrollAndHighlight(activity.binding.layoutStepCountBox, activity.binding.layoutStepCountBox)
        }

        fun findAppByName(activity: QuickSettingsActivity, appName: String): AppsDataModel? =
            activity.getAppsDataModel(appName)

        fun onShowPermissionDenied(activity: QuickSettingsActivity) {
            activity.showPermissionSettingsDialog()
        }

        fun onSettingsRowClick(
            activity: QuickSettingsActivity,
            view: View
        ) {
            activity.showEditSheet(0)
        }

        /**
         * Replaces the view's padding with the system bar insets on each side. The insets are
         * returned for the children.
         */
        fun applyInsetsPadding(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            val s = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(s.left, s.top, s.right, s.bottom)
            return insets
        }

        fun openDigitalWeatherEdit(
            activity: QuickSettingsActivity,
            view: View
        ) {
            MyAppIsland.logEvent(activity, "QuickControlsScreen", "Edit_DigitalStandby3Weather")

            try {
                val intent = Intent(activity, WeatherActivity::class.java)
                intent.putExtra("highlight_layout_name", highlightWeatherLayoutName)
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
            activity.showEditSheet(1)
        }

        /**
         * Flips the stored call summary flag, logs the new state and shows or hides the summary
         * card. It sets its image on avatarImg.
         */
        fun toggleCallSummary(
            activity: QuickSettingsActivity,
            view: View
        ) {
            val current = AppSettings.isCallSummaryEnabled(activity)
            AppSettings.setCallSummaryEnabled(activity, !current)
            MyAppIsland.logEvent(
                activity,
                "QuickControlsScreen",
                if (!current) "CallSummary_On" else "CallSummary_Off"
            )
            activity.avatarImg.setImageResource(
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
            try {
                val intent = Intent(activity, WeatherActivity::class.java)
                intent.putExtra(
                    "highlight_layout_name",
                    highlightWeatherLayoutName
                )
                activity.startActivity(intent)
            } catch (e: Exception) {
                Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show()
            }
        }

        /**
         * Forwards to setSwitchState, which ends in the preview image.
         */
        fun handleToggleResultCallback(activity: QuickSettingsActivity, enabled: Boolean) {
            setSwitchState(activity, enabled)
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
         * Available weather swaps the first section's placeholder for its content. Unavailable
         * weather only shows the error view and leaves the others as they were.
         */
        fun updateSectionsVisibilityA(activity: QuickSettingsActivity) {
            val isSwitchEnabled = activity.viewModel.isWeatherAvailable()
            if (isSwitchEnabled) {
                activity.binding2?.weatherPlaceholder?.visibility = View.GONE
                activity.binding2?.weatherContent?.visibility = View.VISIBLE
                activity.contactsLoaded = true
            } else {
                activity.binding2?.weatherErrorView?.visibility = View.VISIBLE
            }
        }

        /**
         * Both retry buttons are disabled until the refresh answers, then re-enabled whatever the
         * result.
         */
        fun retryAnalogWeather(
            activity: QuickSettingsActivity,
            firstButton: RetryButton,
            secondButton: RetryButton,
            view: View
        ) {
            MyAppIsland.logEvent(activity, "QuickControlsScreen", "AnalogWeather3Error")
            firstButton.disable()
            secondButton.disable()

            activity.viewModel.refreshWeather(activity.applicationContext) { granted ->
                enableAnalogRadios(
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
            activity.syncSettingsState()
        }

        fun updateSectionsVisibilityB(activity: QuickSettingsActivity) {
            val isSwitchEnabled = activity.viewModel.isWeatherAvailable()
            if (isSwitchEnabled) {
                activity.binding2?.secondWeatherPlaceholder?.visibility = View.GONE
                activity.binding2?.secondWeatherContent?.visibility = View.VISIBLE
                activity.contactsLoaded = true
            } else {
                activity.binding2?.secondWeatherErrorView?.visibility = View.VISIBLE
            }
        }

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
            imageView: ImageView?
        ) {
            activity.setSwitchImage(isEnabled, imageView)
        }

        fun onLanguageClick(activity: QuickSettingsActivity, view: View) {
            activity.showLanguagePicker()
        }

        /**
         * Same held and release bookkeeping as markHeld, on the durations array. value is not
         * read.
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
            firstButton.disable()
            secondButton.disable()

            activity.viewModel.refreshWeather(activity.applicationContext) { granted ->
                enableBothTogglesCallback(firstButton, secondButton, granted)
            }
        }

        fun getKeyOne(): String {
            return highlightStandbyKey
        }

        fun onToggleSettingClick(activity: QuickSettingsActivity, view: View) {
            activity.toggleSetting()
        }

        /**
         * Same bookkeeping on highValues' indices 0 and 1.
         */
        fun onHighValuesStateChanged(activity: QuickSettingsActivity, isChecked: Boolean, value: Int) {
            if (isChecked) {
                activity.highValues[1] = 1
            } else {
                activity.highValues[1] = 0
                activity.highValues[0] = System.currentTimeMillis()
            }
        }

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
         * A hold sets index 1. A release stamps index 0 only if a hold was recorded, then clears
         * the flag and stores the passed value in cornerRadius.
         */
        fun onDigitalClockStateChanged(activity: QuickSettingsActivity, isChecked: Boolean, timestamp: Int) {

            if (isChecked) {
                activity.digitalClockTimestamps[1] = 1
            } else {
                // For example, a release with no hold before it keeps the old stamp.
                if (activity.digitalClockTimestamps[1] == 1L) {
                    activity.digitalClockTimestamps[0] = System.currentTimeMillis()
                }
                activity.digitalClockTimestamps[1] = 0
                activity.cornerRadius = timestamp
            }
        }

        /**
         * Writes the first date texts. The second parameter gets a trailing comma.
         */
        fun setDateText(activity: QuickSettingsActivity, date: String, day: String, month: String) {
            activity.binding2?.let { binding ->
                binding.dateText?.text = date
                binding.dayText?.text = "$day,"
                binding.monthText?.text = month
            }
        }

        fun getKeyFour(): String {
            return PREFS_NAME
        }

        /**
         * The editor search's focus swaps the icon. State 3 is STATE_EXPANDED, so focusing opens
         * the sheet fully.
         */
        fun onSearchFocusChanged(activity: QuickSettingsActivity, view: View, hasFocus: Boolean) {
            val iconRes: Int = if (hasFocus) R.drawable.weather_icon_clear_search else R.drawable.ic_search
            activity.searchBinding?.searchIcon?.setImageResource(iconRes)

            if (hasFocus) {
                try {
                    val expand = activity.bottomSheetDialog?.behavior
                    expand?.state = 3
                } catch (e: Exception) {}
            }
        }

        /**
         * Same as onDigitalClockStateChanged on analogClockTimestamps. The released value goes to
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
         * Writes one weather reading into all four cards; only the first two show the temperature.
         */
        fun bindWeatherData(activity: QuickSettingsActivity, model: QuickSettingsViewModel.WeatherInfo) {
            // A reading without a location or condition leaves every card unchanged.
            if (model.location().isEmpty() || model.condition().isEmpty()) return
            // The first usable reading swaps all four placeholders for content once.
            // contactsLoaded then stops the swap from repeating.
            if (!activity.contactsLoaded && activity.viewModel.isWeatherAvailable()) {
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

            // All four icons use the same resolver call.
            activity.binding2?.weatherIcon?.setImageResource(EnumNames.weatherIconRes(model.conditionCode()))
            activity.binding2?.weatherTemperature?.text =
                TemperatureFormatter.format(activity.applicationContext, model.temperature())
            activity.binding2?.weatherCondition?.text = model.condition()
            activity.binding2?.weatherLocation?.text = model.location()

            activity.binding2?.secondWeatherIcon?.setImageResource(EnumNames.weatherIconRes(model.conditionCode()))
            activity.binding2?.secondWeatherTemperature?.text =
                TemperatureFormatter.format(activity.applicationContext, model.temperature())
            activity.binding2?.secondWeatherCondition?.text = model.condition()
            activity.binding2?.secondWeatherLocation?.text = model.location()

            activity.binding2?.thirdWeatherIcon?.setImageResource(EnumNames.weatherIconRes(model.conditionCode()))
            activity.binding2?.thirdWeatherCondition?.text = model.condition()
            activity.binding2?.thirdWeatherLocation?.text = model.location()

            activity.binding2?.fourthWeatherIcon?.setImageResource(EnumNames.weatherIconRes(model.conditionCode()))
            activity.binding2?.fourthWeatherCondition?.text = model.condition()
            activity.binding2?.fourthWeatherLocation?.text = model.location()
        }

        /**
         * The same count goes to both stand-by previews.
         */
        fun setStepCount(activity: QuickSettingsActivity, count: Int) {
            activity.binding2?.stepCountText?.text = count.toString()
            activity.binding2?.secondStepCountText?.text = count.toString()
        }

        fun onLanguageSelectedCallback(activity: QuickSettingsActivity, language: LanguageModel) {
            activity.onLanguageSelected(language)
        }

        fun getAdapterHolder(activity: QuickSettingsActivity): AppsAdapter? {
            return activity.appAdapter
        }

        fun matchesApp(model: AppsDataModel, item: AppItem): Boolean {
            return item.packageName == model.packageName
        }

        /**
         * Checks the write-settings grant and polls until it appears, then brings the app's
         * screens back and stores auto-start.
         */
        fun onWriteSettingsChecked(activity: QuickSettingsActivity, enabled: Boolean) {
            if (Settings.System.canWrite(activity)) {
                // On a grant, the time is stamped and the returning flag set. MainActivity is
                // started with CLEAR_TOP and SINGLE_TOP, then this screen with REORDER_TO_FRONT,
                // in that order.
                lastSettingsGrantTime = SystemClock.elapsedRealtime()
                ResumeFlags.setReturningFromSettings(true)
                val mainIntent = Intent(activity, MainActivity::class.java)
                mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                activity.startActivity(mainIntent)
                val quickSettingsIntent = Intent(activity, QuickSettingsActivity::class.java)
                quickSettingsIntent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                activity.startActivity(quickSettingsIntent)
                activity.cancelSettingUpdate()
                // Auto-start is stored as the opposite of the passed value, after the debounce is
                // cleared.
                activity.setAutoStartEnabled(!enabled)
                activity.runOnUiThread { activity.refreshViews() }
                return
            }
            // Not granted yet: check again after the delay.
            if (activity.handler == null) activity.handler = Handler(Looper.getMainLooper())
            // Not granted: the check is posted again after animationDelay. For example, a grant at
            // 1.1 s is seen on the recheck at 1.2 s, the fifth check counting the first at 0.
            if (activity.pendingRunnable == null) {
                activity.pendingRunnable = Runnable { onWriteSettingsChecked(activity, enabled) }
            }
            activity.pendingRunnable?.let { runnable ->
                activity.handler?.postDelayed(runnable, activity.animationDelay)
            }
        }

        /**
         * Unlike sections A and B, unavailable weather here shows the placeholder rather than an
         * error view.
         */
        fun updateSectionsVisibilityC(activity: QuickSettingsActivity) {
            val isSwitchEnabled = activity.viewModel.isWeatherAvailable()
            if (isSwitchEnabled) {
                activity.binding2?.thirdWeatherPlaceholder?.visibility = View.GONE
                activity.binding2?.thirdWeatherContent?.visibility = View.VISIBLE
                activity.contactsLoaded = true
            } else {
                activity.binding2?.thirdWeatherPlaceholder?.visibility = View.VISIBLE
            }
        }

        fun setStepCountAlt(activity: QuickSettingsActivity, count: Int) {
            activity.binding2?.stepCountText?.text = count.toString()
            activity.binding2?.secondStepCountText?.text = count.toString()
        }

        private fun refreshFromRunnable(activity: QuickSettingsActivity) {
            activity.refreshViews()
        }

        /**
         * Granted shows the granted view; denied only shows the request view.
         */
        private fun updatePermissionViews(activity: QuickSettingsActivity) {
            if (activity.viewModel.hasPermission(activity)) {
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
            return it.packageName == model.packageName
        }

        private fun onSearchFocusChanged2(
            activity: QuickSettingsActivity,
            view: View,
            hasFocus: Boolean
        ) {
            val icon = if (hasFocus) R.drawable.weather_icon_clear_search else R.drawable.ic_search
            activity.bottomSheetBinding?.imgSearch?.setImageResource(icon)
            if (hasFocus) {
                try {
                    activity.bottomSheetDialog?.behavior?.state = 3
                } catch (e: Exception) {
                }
            }
        }

        /**
         * Logs first, then returns when the analog style (1) is already stored. Otherwise it marks
         * the analog radio, stores 1 and updates the shared IntRef.
         */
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

            if (digitalStandByImageView.element == 1) return

            activity.binding2?.imgAnalogStandByRadio?.setImageResource(R.drawable.stand_by_ic_radio_selected)
            activity.binding2?.imgDigitalStandByRadio?.setImageResource(R.drawable.stand_by_ic_radio_not_selected)

            AppSettings.setStandByStyle(
                activity.applicationContext,
                1
            )
            digitalStandByImageView.element = 1
        }

        /**
         * The digital counterpart: a no-op at style 0; otherwise it marks the digital radio and
         * stores 0.
         */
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

            if (digitalStandByImageView.element == 0) return

            activity.binding2?.imgDigitalStandByRadio?.setImageResource(R.drawable.stand_by_ic_radio_selected)
            activity.binding2?.imgAnalogStandByRadio?.setImageResource(R.drawable.stand_by_ic_radio_not_selected)

            AppSettings.setStandByStyle(
                activity.applicationContext,
                0
            )
            digitalStandByImageView.element = 0
        }

        /**
         * Only an OK result with a data URI reaches addContact. A cancel does nothing.
         */
        private fun onImagePicked(activity: QuickSettingsActivity, result: androidx.activity.result.ActivityResult) {
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.data?.let { uri: Uri -> activity.addContact(uri) }
            }
        }

        /**
         * Sets the parent's height each frame and fades the content with the animated fraction.
         * For example, at fraction 0.25 a hiding content sits at alpha 0.75 and a showing one at
         * 0.25.
         */
        private fun animateHeightAndAlpha(
            view: View,
            toVisible: Boolean,
            contentView: View,
            animator: ValueAnimator
        ) {
            view.layoutParams.height = animator.animatedValue as Int
            if (!toVisible) contentView.alpha =
                1f - animator.animatedFraction else contentView.alpha =
                animator.animatedFraction
            view.requestLayout()
        }

        /**
         * Height-only frame update; applyAnimatedHeight below does the same.
         */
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
            activity.bottomSheetBinding?.edtSearch?.setText("")
        }

        // An empty query hides the keyboard; otherwise the query is cleared.
        private fun onSearchCleared(
            activity: QuickSettingsActivity,
            searchView: View
        ) {
            // A null binding yields a null query, which is not equal to true, so the else branch
            // clears, and that does nothing without a binding.
            val query = activity.bottomSheetBinding?.edtSearch?.text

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

        /**
         * Lookups by id return null when the view is absent from the current layout.
         */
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
                // Scrolls to the target's top relative to its own parent, which matches the scroll
                // offset only when the target is a direct child of the scroll content.
                activity.scrollView.smoothScrollTo(
                    0,
                    targetView.top
                )

                // One pulse is 1.0 to 1.12 and back, each half 500 ms.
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

                // Four steps of 500 ms after a 500 ms delay take 2.5 s in all. The clones give the
                // second pulse its own animator objects.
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

        /**
         * Shows the apps section with its adapter and drag helper, only while the dialog is
         * showing and visibility is 1.
         */
        private fun showAppsList(
            activity: QuickSettingsActivity,
            visibility: Int
        ) {
            try {
                if (activity.bottomSheetDialog != null && activity.bottomSheetDialog!!.isShowing) {
                    if (visibility == 1) {
                        activity.bottomSheetBinding?.apply {
                            appsSection.visibility = View.VISIBLE
                            contactsSection.visibility = View.GONE
                            recyclerView.adapter = activity.appShortcutsAdapter
                        }
                        activity.appShortcutsAdapter?.touchHelperCallback()
                            ?.let { ItemTouchHelper(it) }
                            ?.attachToRecyclerView(activity.bottomSheetBinding?.recyclerView)
                    }
                }
            } catch (e2: Exception) {
            }
        }

        // Maps a quick-setting label (English or Chinese) to its icon; unknown labels get the Wi-Fi icon
        fun getIconResource(settingLabel: String?): Int {
            // Labels matching neither list fall to the Wi-Fi icon, and so does a null label.
            return when (settingLabel) {
                "Wi-Fi" -> R.drawable.ic_wifi
                "Torch" -> R.drawable.ic_torch
                "Vibrate" -> R.drawable.ic_vibrate
                "Location" -> R.drawable.ic_location
                "Ring" -> R.drawable.ic_ring
                "DND" -> R.drawable.ic_dnd
                "Airplane Mode" -> R.drawable.ic_airplane_mode
                "Dark Mode" -> R.drawable.ic_dark_mode
                "Bluetooth" -> R.drawable.ic_bluetooth
                "Mobile Data" -> R.drawable.ic_internet
                "Hotspot" -> R.drawable.ic_hotspot
                "Battery Saver" -> R.drawable.ic_battery_saver
                "Lock Orientation" -> R.drawable.ic_lock_rotate
                "无线网络" -> R.drawable.ic_wifi
                "手电筒" -> R.drawable.ic_torch
                "振动" -> R.drawable.ic_vibrate
                "定位" -> R.drawable.ic_location
                "响铃" -> R.drawable.ic_ring
                "勿扰模式" -> R.drawable.ic_dnd
                "飞行模式" -> R.drawable.ic_airplane_mode
                "深色模式" -> R.drawable.ic_dark_mode
                "蓝牙" -> R.drawable.ic_bluetooth
                "移动数据" -> R.drawable.ic_internet
                "热点" -> R.drawable.ic_hotspot
                "省电模式" -> R.drawable.ic_battery_saver
                "锁定方向" -> R.drawable.ic_lock_rotate
                "静音" -> R.drawable.ic_silent
                else -> R.drawable.ic_wifi
            }
        }

        /**
         * Alias getters: 1 gives "highlight_standby", 2 the app list key, 3 the class's simple
         * name, 4 "QuickSettingsPrefs" and 5 the favourite contact sheet key.
         */
        fun getSettingLabel1(): String = getKeyOne()

        fun getSettingLabel2(): String = getKeyTwo()

        fun getSettingLabel3(): String = getKeyThree()

        fun getSettingLabel4(): String = getKeyFour()

        fun getSettingLabel5(): String = getKeyFive()

        /** The quick controls switch: stored, and its image and the preview's indicator follow. */
        fun onQuickClick(activity: QuickSettingsActivity, view: View) {
            // The new value is computed first, so the log, storage, image and indicator all use
            // it.
            val enabled = !AppSettings.isQuickSettingEnabled(activity)
            MyAppIsland.logEvent(activity, "QuickControlsScreen", if (enabled) "QuickControls_On" else "QuickControls_Off")
            AppSettings.setQuickSettingEnabled(activity, enabled)
            activity.avatarImg.setImageResource(if (enabled) R.drawable.switch_on_new else R.drawable.switch_off_new)
            activity.binding2?.content?.quickIndicator?.visibility = if (enabled) View.VISIBLE else View.GONE
        }

        /**
         * A preview pager held (index 1 set, so cycleClockStyles leaves it) or let go (index 1
         * cleared and index 0 stamped, so its wait starts again).
         */
        private fun markHeld(times: Array<Long>, held: Boolean) {
            // For example, a clock released at t=10 s is stamped 10 s, and cycleClockStyles next
            // advances it on the tick at 13 s or later.
            if (held) {
                times[1] = 1L
            } else {
                times[1] = 0L
                times[0] = System.currentTimeMillis()
            }
        }

        /** Digital clock faces; cycling goes on from the face the user left. */
        fun updateToggleTimestampQ(activity: QuickSettingsActivity, held: Boolean, page: Int) {
            markHeld(activity.digitalClockTimes, held)
            // The page is stored only on release. Releasing on face 2 makes the next automatic
            // advance go to face 3.
            if (!held) activity.digitalClockStyle = page
        }

        /** Analog clock faces; cycling goes on from the face the user left. */
        fun updateToggleTimestampV(activity: QuickSettingsActivity, held: Boolean, page: Int) {
            markHeld(activity.analogClockTimes, held)
            if (!held) activity.analogClockStyle = page
        }

        /** The first stand-by pager. */
        fun updateToggleTimestampR(activity: QuickSettingsActivity, held: Boolean, page: Int) {
            // The page is not stored; advance(1) moves the scroller from wherever it stands.
            markHeld(activity.standByTimes, held)
        }

        /** The second stand-by pager. */
        fun updateToggleTimestampW(activity: QuickSettingsActivity, held: Boolean, page: Int) {
            markHeld(activity.secondStandByTimes, held)
        }

        /** The once-a-second tick while the screen is in front: previews cycle, the step count is reread. */
        fun refreshSettings(activity: QuickSettingsActivity) {
            // The preview advances come first, then the step count reread.
            activity.cycleClockStyles()
            activity.refreshStepCountUi()
        }

        /**
         * Retries only the two targets passed in; the other pair's icons stay as they are.
         */
        fun onFirstModeClick(activity: QuickSettingsActivity, first: ColorHelper.ColorTarget, second: ColorHelper.ColorTarget, view: View) {
            MyAppIsland.logEvent(activity, "QuickControlsScreen", "FirstModeClick")
            activity.retryWeather(first, second)
        }

        fun onSecondModeClick(activity: QuickSettingsActivity, first: ColorHelper.ColorTarget, second: ColorHelper.ColorTarget, view: View) {
            MyAppIsland.logEvent(activity, "QuickControlsScreen", "SecondModeClick")
            activity.retryWeather(first, second)
        }

        fun onThirdModeClick(activity: QuickSettingsActivity, first: ColorHelper.ColorTarget, second: ColorHelper.ColorTarget, view: View) {
            MyAppIsland.logEvent(activity, "QuickControlsScreen", "ThirdModeClick")
            activity.retryWeather(first, second)
        }

        fun onFourthModeClick(activity: QuickSettingsActivity, first: ColorHelper.ColorTarget, second: ColorHelper.ColorTarget, view: View) {
            MyAppIsland.logEvent(activity, "QuickControlsScreen", "FourthModeClick")
            activity.retryWeather(first, second)
        }

        /** The notch preview's stand-by page shows while stand-by is on; safe from any thread. */
        fun applyStandbyMode(activity: QuickSettingsActivity, isMode2: Boolean) {
            // The view change is posted to the UI thread, so callers on IO threads can use this.
            activity.runOnUiThread {
                activity.binding2?.notchPreview?.standbyView?.visibility = if (isMode2) View.VISIBLE else View.GONE
            }
        }

        /** An app was moved in the shortcuts sheet: the screen's app row shows the new choice. */
        fun onAppSelectionChanged(activity: QuickSettingsActivity) {
            activity.loadSelectedApps()
        }

        /** Done in an edit sheet: it closes, and the app row and the island's quick controls take the choice. */
        fun onSheetDoneClicked(activity: QuickSettingsActivity, view: View) {
            // The sheet closes first; the dismiss listener then reloads the row as well, and the
            // tiles are published.
            try {
                activity.bottomSheetDialog?.dismiss()
            } catch (_: Exception) {
            }
            activity.loadSelectedApps()
            activity.saveSelectedQuickSettings(activity.allContacts)
        }

        /** The edit sheet closed: the app row shows the stored choice. */
        fun onSheetDismissed(activity: QuickSettingsActivity, dialog: DialogInterface) {
            activity.loadSelectedApps()
        }

        /** The installed apps are loaded: the shortcuts sheet, if still open, shows them with dragging. */
        fun onAppsLoaded(activity: QuickSettingsActivity, type: Int) {
            // A sheet closed before the load finishes is left alone. The adapter remains for the
            // next opening, and type is not read.
            val sheet = activity.sheetBinding ?: return
            if (activity.bottomSheetDialog?.isShowing != true) return
            sheet.loadingView.visibility = View.GONE
            sheet.contentView.visibility = View.VISIBLE
            sheet.recyclerView.adapter = activity.appShortcutsAdapter
            activity.appShortcutsAdapter?.touchHelperCallback()
                ?.let { ItemTouchHelper(it) }
                ?.attachToRecyclerView(sheet.recyclerView)
        }

        /**
         * The chosen shortcut apps in their stored order (selected_apps) and the other launcher
         * apps by name; runs off the main thread.
         */
        fun loadAppData(activity: QuickSettingsActivity): Pair<List<AppsDataModel>, List<AppsDataModel>> {
            // Empty names are filtered out. Chosen apps keep their stored order, and a package
            // that fails to load is dropped.
            val chosenNames = activity.preferences.getString("selected_apps", "")
                ?.split(",")?.filter { it.isNotEmpty() } ?: emptyList()
            val chosen = chosenNames.mapNotNull { activity.getAppsDataModel(it) }
            val launcherIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            // Packages with several launcher activities appear once. This app and the chosen ones
            // are excluded, and the rest are sorted by lowercase name.
            val others = activity.packageManager.queryIntentActivities(launcherIntent, 0)
                .map { it.activityInfo.packageName }
                .distinct()
                .filter { it != activity.packageName && it !in chosenNames }
                .mapNotNull { activity.getAppsDataModel(it) }
                .sortedBy { it.name.lowercase() }
            return Pair(chosen, others)
        }

        fun getAppsAdapter(activity: QuickSettingsActivity): AppsAdapter? = activity.appsAdapter

        /** True when favourite contacts are stored, so the preview's contacts row shows. */
        fun fetchContacts(activity: QuickSettingsActivity): Boolean =
            PermissionHelper.getFavoriteContacts(activity.preferences).isNotEmpty()

        fun getPresenter(activity: QuickSettingsActivity): FavoriteContactsAdapter? = activity.contactHandler

        /**
         * Each loader wraps one class's run(), so applyThemeColors can move the call onto another
         * dispatcher.
         */
        suspend fun loadDefaultSettings(activity: QuickSettingsActivity) = DefaultSettingsLoader(activity).run()

        suspend fun loadNotchColor(activity: QuickSettingsActivity): String = NotchColorLoader(activity).run()

        suspend fun loadNotchStyle(activity: QuickSettingsActivity): Int = NotchStyleLoader(activity).run()

        suspend fun loadBigNotchBorder(activity: QuickSettingsActivity): Boolean = BigNotchBorderLoader(activity).run()

        suspend fun loadNotchBorderColor(activity: QuickSettingsActivity): String = NotchBorderColorLoader(activity).run()

        suspend fun loadContrastColors(color: Int, palette: ListSettings): Pair<Int, Int> = ContrastColorsLoader(color, palette).run()

        suspend fun loadColorAlpha(palette: ListSettings): Int = ColorAlphaLoader(palette).run()
    }
}

/** Tells [listener] when a stand-by pager settles on a page after a swipe (a release: false). */
private fun StandByScroller.setOnChangeListener(listener: (Boolean, Int) -> Unit) {
    // Only settles are reported, always as releases. A swipe restamps index 0, and that restarts
    // the 5 s wait.
    setOnPageChangedListener { page -> listener(false, page) }
}

/** Tells [listener] when a face pager is held (true) or let go (false), with the face shown. */
private fun ViewPager2.setOnHeldListener(listener: (Boolean, Int) -> Unit) {
    registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrollStateChanged(state: Int) {
            // Settling is ignored. For example, dragging from face 1 to 2 reports (true, 1) at the
            // drag start and (false, 2) once idle.
            if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                listener(true, currentItem)
            } else if (state == ViewPager2.SCROLL_STATE_IDLE) {
                listener(false, currentItem)
            }
        }
    })
}

/**
 * The clock faces report through the clock's inner pager, with held and released states.
 */
private fun AnalogClock.setOnChangeListener(listener: (Boolean, Int) -> Unit) = viewPager.setOnHeldListener(listener)

private fun DigitalClock.setOnChangeListener(listener: (Boolean, Int) -> Unit) = viewPager.setOnHeldListener(listener)
