package com.zentenix.notchscreenview.activity

import adapters.AppsAdapter
import adapters.ControlsAdapter
import adapters.TilesAdapter
import ads.BannerHelper
import ads.InterstitialAdHelper
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.customviews.CustomRadiusCardView
import com.zentenix.notchscreenview.helpers.BannerAdLoader
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.helpers.NativeAdHelper
import com.zentenix.notchscreenview.utils.AppSettings
import cook.diagnostics.CookCrashReporter
import cook.permissions.CookFeatureAuthorizationGate
import core.AdManager
import core.AudioState
import core.NotchStyleHelper
import core.PermissionCallback
import databinding.ActivityQuickSettingsBinding
import databinding.SearchBinding
import display.applyEdgeToEdge
import features.ColorHelper
import features.FeatureType
import graphics.ColorMath
import insets.ViewInsets
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import settings.PermissionPolicy
import settings.StepCounterManager
import tools.ActivityHelper

class QuickSettingsActivity : BaseActivity() {

    var controlsAdapter: ControlsAdapter? = null
    var appsAdapter: AppsAdapter? = null
    var tilesAdapter: TilesAdapter? = null
    var binding2: ActivityQuickSettingsBinding? = null
    var searchBinding : SearchBinding? = null
    lateinit var preferences: SharedPreferences
    var handler: Handler? = null
    var cornerRadius = 0
    var contactsLoaded = false
    var accentColor = 0
    val firstItems: MutableList<Any> = ArrayList()
    val secondItems: MutableList<Any> = ArrayList()
    val thirdItems: MutableList<Any> = ArrayList()
    var currentItems: MutableList<Any> = ArrayList()
    var previousItems: MutableList<Any> = ArrayList()

    /**
     * Sets up the screen in separate try blocks, so a failure in one part (layout, core setup,
     * ads, restore, audio, level) is swallowed or only marked, and the next part still runs.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Leave right away when the feature is not authorized
        if (!CookFeatureAuthorizationGate.guardCurrentActivity(this)) {
            // Returns after super.onCreate but before the binding is inflated or preferences
            // assigned, so nothing below may be relied on when the gate refuses.
            return
        }
        
        CookCrashReporter.mark(
            this,
            "QUICK_ONCREATE_BEGIN"
        )
        // The binding is inflated before the try so binding2 is set even if setContentView or the
        // inset setup throws.
        binding2 = ActivityQuickSettingsBinding.inflate(layoutInflater)

        try {
            setContentView(binding2?.root)
            applyEdgeToEdge()
            AdManager.setup(this)
            ViewInsets.setInsetsListener(findViewById(R.id.main)) { view, insets ->
                applyInsetsPadding(view, insets)
            }

        } catch (_: Exception) {
        }
        // setupClickListeners runs before preferences is assigned; if it throws, the lateinit
        // preferences stays unset and any later read of it throws.
        try {
            setupClickListeners()
            preferences = AppSettings(this).getPreferences("QuickSettingsPrefs")

            // Runs after preferences is assigned, and is skipped when anything before it in this
            // block throws.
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
        // Set whatever the earlier blocks did, even after a QUICK_CORE_FAILED mark.
        MainActivity.quickSettingsOpened = true
        // These three are reset on every creation, not restored from saved state.
        accentColor = 0
        cornerRadius = 0
        contactsLoaded = false
        try {
            // Ads: interstitial or banner when the layout allows it, else by the configured provider
            if (MyAppIsland.isLayoutAllowed(this)) {
                if (MyAppIsland.isStatusOneOrTwo()) {
                    InterstitialAdHelper.show(this, findViewById<ViewGroup>(0), findViewById<ViewGroup>(0))
                } else {
                    try {
                        BannerHelper.show(this, findViewById<RelativeLayout>(0), findViewById<FrameLayout>(0))
                    } catch (_: Exception) {
                    }
                }
            } else {
                try {
                    // "google" is checked before "fb", so a provider string containing both shows
                    // the Google ad. An empty provider falls through to the default ad.
                    if (!TextUtils.isEmpty(MyAppIsland.getProvider()) && MyAppIsland.getProvider().contains("google")) {
                        BannerAdLoader.showGoogleAd(this, findViewById<FrameLayout>(0), findViewById<RelativeLayout>(0))
                    } else if (!TextUtils.isEmpty(MyAppIsland.getProvider()) && MyAppIsland.getProvider().contains("fb")) {
                        NativeAdHelper.showFacebookAd(this, findViewById<RelativeLayout>(0), findViewById<FrameLayout>(
                            R.id.framefbattach
        ),
                            findViewById<View>(0))
                    }
                    else {
                        NativeAdHelper.showDefaultAd(this, findViewById<RelativeLayout>(0), findViewById<FrameLayout>(0))
                    }
                } catch (_: Exception) {
                }
            }
        } catch (_: Exception) {
        }
        // All three share one try: if restoreQuickSettings throws, setupAdapters and
        // loadQuickSettings are skipped and QUICK_RESTORE_FAILED is marked.
        try {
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
            // The AudioManager is cached in AudioState and fetched only while it is null. The safe
            // cast leaves it null if the service is not an AudioManager.
            if (AudioState.getAudioManager() == null) {
                AudioState.setAudioManager(applicationContext.getSystemService("audio") as? AudioManager)
            }
            // Stream 3 is AudioManager.STREAM_MUSIC. With no AudioManager the max falls back to 0.
            binding2?.content?.volumeProgress?.max = AudioState.getAudioManager()?.getStreamMaxVolume(3) ?: 0
            // getStreamMinVolume needs API 28; below that the bar keeps its default minimum of 0.
            if (Build.VERSION.SDK_INT >= 28) {
                binding2?.content?.volumeProgress?.min = AudioState.getAudioManager()?.getStreamMinVolume(3) ?: 0
            }
            // Progress is set after max and min because ProgressBar clamps progress to the current
            // range.
            binding2?.content?.volumeProgress?.progress = AudioState.getAudioManager()?.getStreamVolume(3) ?: 0
        } catch (_: Exception) {
        }
        try {
            binding2?.content?.levelProgress?.progress = AdManager.getLevel(this)
        } catch (_: Exception) {
        }
        getAvatarImage().setImageResource(
            if (AppSettings.isQuickSettingEnabled(this)) R.drawable.switch_on_new else R.drawable.switch_off_new)
        binding2?.content?.quickIndicator?.visibility = if (AppSettings.isQuickSettingEnabled(this)) View.VISIBLE else View.GONE
        getAvatarImage().setOnClickListener { onQuickClick(this, it) }
        PermissionPolicy.apply(binding2?.permissionView)
        applyThemeColors()
        handleHighlightIntent(intent)


            ActivityHelper.register(this)
            // "#000000" is used when nothing is stored. Color.parseColor throws
            // IllegalArgumentException on a malformed stored string, and this line is outside any
            // try.
            val notchColor = Color.parseColor(StepCounterManager.getString(this, "NotchColor", "#000000"))
            val notchStyle = StepCounterManager.getInt(this,
                "keyNotchStyle", 1)
            val isBigBorderOn = StepCounterManager.getBoolean(this,
                "isBigNotchBorderEnabled", false)
            val expandedBorderColor = StepCounterManager.getString(this,
                "notchExpandedBorderColorKey", "#FFFF00FF")
            binding2?.notchPreviewCard?.radius = CustomRadiusCardView.getDefaultRadius()
            binding2?.notchPreviewCardAlt?.radius = CustomRadiusCardView.getDefaultRadius()

        // Launching on Dispatchers.Main queues the work, so both preview backgrounds are applied
        // after this onCreate call returns, with the values read above.
        CoroutineScope(Dispatchers.Main).launch{
            binding2?.notchPreviewCard?.let { card ->
                card.background = NotchStyleHelper.createNotchBackground(
                    R.drawable.bg_black_notch_notification,
                    this@QuickSettingsActivity, notchStyle, notchColor, isBigBorderOn, expandedBorderColor
                )
            }
            binding2?.notchPreviewCardAlt?.let { card ->
                card.background = NotchStyleHelper.createNotchBackground(
                    R.drawable.bg_black_notch_notification,
                    this@QuickSettingsActivity, notchStyle, notchColor, isBigBorderOn, expandedBorderColor
                )
            }


        }
        // Every text, icon and divider below is tinted from the contrast color of the notch color,
        // so the preview widgets stay readable on it.
        val tintColor = NotchStyleHelper.getContrastColor(notchColor)
        // Alpha is on a 0–255 scale: 127 gives about 50% opacity for subtitles and hints, and 25
        // gives about 10% for dividers and button backgrounds.
        val softPrimary = ColorMath.withAlpha(tintColor, 127)
        val softColor = ColorMath.withAlpha(tintColor, 25)
        val tint = ColorStateList.valueOf(tintColor)
        binding2?.analogClock?.setColors(tintColor, notchColor)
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
        // The lambda is handed to ColorTarget; the targets are started below only when a weather
        // refresh is issued.
        val contriButor = ColorHelper.ColorTarget(binding2?.digitalFirstIcon) { retryDigitalWeather(this) }
        val contriButor2 = ColorHelper.ColorTarget(binding2?.analogFirstIcon) { retryAnalogWeather(this) }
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

            // Observing with this activity as owner stops updates once the activity is destroyed.
            getViewModel().getState().observe(this) { state -> updateWeatherVisibility(this, state) }
            val cont1 = ColorHelper.ColorTarget(binding2?.digitalSecondIcon) { handleDigitalWeather2Error(this) }
            val cont2 = ColorHelper.ColorTarget(binding2?.analogSecondIcon) { handleAnalogWeather2Error(this) }



            if(getViewModel().hasCachedData()){
                // Cached data is only refreshed once it is older than five minutes
                if (System.currentTimeMillis() - PermissionCallback.getLastUpdateTime() >= 300000L) {
                    contriButor.start()
                    contriButor2.start()
                    cont1.start()
                    cont2.start()
                    // The cached path reports through onWeatherRefreshed and the empty path
                    // through onWeatherFetched. Both pass cont2 before cont1, the reverse of their
                    // start order.
                    getViewModel().refresh(applicationContext) { success ->
                        onWeatherRefreshed(
                            contriButor,
                            contriButor2,
                            cont2,
                            cont1,
                            success
                        )
                    }
                }
            }
            else {
                contriButor.start()
                contriButor2.start()
                cont1.start()
                cont2.start()
                getViewModel().refresh(applicationContext) { success ->
                    onWeatherFetched(
                        contriButor,
                        contriButor2,
                        cont2,
                        cont1,
                        success
                    )
                }
            }
            binding2?.firstModeButton?.setOnClickListener { onFirstModeClick(this, contriButor, contriButor2, it) }
            binding2?.secondModeButton?.setOnClickListener { onSecondModeClick(this, contriButor, contriButor2, it) }

            // An IntRef lets both radio click handlers read and change the same stand-by type
            // after this method returns.
            val code = Ref.IntRef()
            code.element = AppSettings.getStandByType(applicationContext)
            binding2?.standBySwitch?.setCheckedState(AppSettings.isStandByEnabled(applicationContext))
            // Type 1 marks the first radio not selected and type 0 marks the second not selected.
            // Any other value shows both as selected.
            binding2?.firstRadio?.setImageResource(
                if (code.element == 1) R.drawable.stand_by_ic_radio_not_selected else R.drawable.stand_by_ic_radio_selected
            )
            binding2?.secondRadio?.setImageResource(
                if (code.element == 0) R.drawable.stand_by_ic_radio_not_selected else R.drawable.stand_by_ic_radio_selected
            )
            // Options are only hidden here. When stand-by is enabled they keep the visibility set
            // by the layout.
            if (!AppSettings.isStandByEnabled(applicationContext)) {
                binding2?.standByOptions?.visibility = View.GONE
            }
            binding2?.firstRadio?.setOnClickListener { selectDigitalStandBy(this, code, it) }
            binding2?.secondRadio?.setOnClickListener { selectAnalogStandBy(this, code, it) }
            binding2?.standBySwitch?.setOnCheckedChangeListener { checked -> onStandBySwitchChanged(this, checked) }
            binding2?.analogFirstAction?.setOnClickListener { openAnalogWeatherEditor(this, it) }
            binding2?.digitalFirstAction?.setOnClickListener { openDigitalWeatherEditor(this, it) }
            // Shown as on only when the setting is enabled and activity recognition permission is
            // granted.
            getCloseImage().setImageResource(
                if (AppSettings.isStepCounterEnabled(this) && hasActivityRecognitionPermission()) R.drawable.switch_on_new else R.drawable.switch_off_new
            )
            getCloseImage().setOnClickListener { onStepCountClick(this, it) }
            binding2?.digitalSecondButton?.setOnClickListener { onDigitalStepCountTurnOn(this, it) }
            binding2?.analogSecondButton?.setOnClickListener { onAnalogStepCountClick(this, it) }
            binding2?.digitalSecondAction?.setOnClickListener { openDigitalWeatherEdit(this, it) }
            binding2?.analogSecondAction?.setOnClickListener { openAnalogWeatherEdit(this, it) }
            binding2?.thirdModeButton?.setOnClickListener { onThirdModeClick(this, cont2, cont1, it) }
            binding2?.fourthModeButton?.setOnClickListener { onFourthModeClick(this, cont2, cont1, it) }
            binding2?.digitalCalendar?.setTheUnfoldChanger(false)
            binding2?.analogCalendar?.setTheUnfoldChanger(false)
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
            // Either observer may be null, and then the matching section visibility is never
            // updated from it.
            val counter = FeatureType.getCountObserver()
            counter?.observe { value ->
                updateSectionsVisibilityA(
                    this,
                    value
                )
            }
            val phone = FeatureType.getPhoneObserver()
            phone?.observe { value ->
                updateSectionsVisibilityC(
                    this,
                    value
                )
            }
    }
}
