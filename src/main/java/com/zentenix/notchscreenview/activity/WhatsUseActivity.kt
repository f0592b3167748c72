/*
 * Shows a scrolling list of app features and sends a tap on any of them to the
 * "help.whats_new_image" page through PageManager, along with a page number. The catalogue is a
 * companion list built once and trimmed by index. getWhatsNewFeatures filters and adjusts it on
 * each call, using the premium, trial and lifetime checks plus a MyAppIsland check, and onCreate
 * hands the result to WhatsNewAdapter. A list row sends its one-based position, while the public
 * cook handlers send fixed numbers. The back button and RecyclerView are looked up lazily, so the
 * content view must be set before either is first read.
 */
package com.zentenix.notchscreenview.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.RecyclerView

import app.notch.PageManager
import app.notch.SiriSettings

import ads.AdManager

import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.Models.WhatsNewFeatureModel
import com.zentenix.notchscreenview.customthemeviews.MyLanguageTextView
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.utils.AppSettings

import features.FeatureType

class WhatsUseActivity : BaseActivity() {

    // Extracted Views
    private val backButtonLazy = lazy { findBackButton() }
    /**
     * The lookup runs on the first read and its result is kept for the activity's lifetime, so a
     * read made before setContentView would cache a failed lookup instead of the view.
     */
    private val backButton by backButtonLazy

    private val recyclerViewLazy = lazy { findRecyclerView() }
    /**
     * Follows the same rule as backButton: its first read is in onCreate, after the layout is set.
     */
    private val recyclerView by recyclerViewLazy

    /**
     * Assigned once, at the end of onCreate; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: WhatsNewAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every step in this try shares one empty catch. If a step throws, the steps after it in
        // the block are skipped and onCreate carries on with the view setup below.
        try {
            setContentView(R.layout.activity_whats_use)
            // Runs after setContentView so the decor view already holds the inflated layout.
            SiriSettings.replaceBrandText(window.decorView)
            enableEdgeToEdge()
            AdManager.loadAds(this)
            // Insets are delivered to the view with id main; applyWindowInsets turns them into
            // padding.
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
                return@setOnApplyWindowInsetsListener applyWindowInsets(v, insets)
            }
        } catch (e: Exception) {
        }

        // The home tab inflates the same layout without a back button; this screen shows it.
        backButton.visibility = View.VISIBLE
        backButton?.setOnClickListener { onBackButtonClicked(it) }

        // Initialize adapter
        refreshWhatsNew()
        // The list is built once per activity creation, so the premium state and the MyAppIsland
        // check are read here only. onResume does not rebuild it, so a later change shows only
        // after the activity is created again.
        val whatsNewList = getWhatsNewFeatures(this)
        adapter = WhatsNewAdapter(this, whatsNewList)
        recyclerView?.adapter = adapter
    }

    override fun onResume() {
        super.onResume()

        // Ads are loaded again and the ad layout is checked only when AdManager reports an ad
        // ready; otherwise resuming does nothing beyond the superclass call.
        if (AdManager.isAdReady()) {
            AdManager.loadAds(this)
            refreshAdsIfNeeded()
        }
    }

    private fun refreshAdsIfNeeded() {
        try {
            // Whatever this lookup returns, the only possible effect is a call to refreshWhatsNew.
            // A missing view or a wrong view type throws inside the try and is caught, which ends
            // the method.
            val layoutAds = findViewById<RelativeLayout>(0)
            if (layoutAds.visibility == View.VISIBLE) {
                refreshWhatsNew()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Does nothing at present.
     */
    private fun refreshWhatsNew() {
    }

    /**
     * Handles back button click
     */
    private fun onBackButtonClicked(view: View) {
        // The tap takes the same path as the system back key, through onBackPressed.
        onBackPressed()
    }

    /**
     * Applies window insets to the view for edge-to-edge support
     */
    private fun applyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // systemBars() combines the status bar and navigation bar insets.
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        // Padding the main view keeps its content clear of the bars that enableEdgeToEdge lets it
        // draw under. Each call replaces the earlier padding, so repeated passes do not add up: a
        // 24px status bar and a 48px navigation bar always give a top padding of 24 and a bottom
        // padding of 48.
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
        // The insets are returned unconsumed, so they still pass on to the view's children.
        return insets
    }

    /**
     * Adapter for displaying whatsNewList items in RecyclerView
     */
    inner class WhatsNewAdapter(
        private var activity: WhatsUseActivity, 
        private val whatsNewList: List<WhatsNewFeatureModel>
    ) : RecyclerView.Adapter<WhatsNewAdapter.WhatsNewViewHolder>() {

        /**
         * The parent is passed so the item gets its layout params, but attachToRoot is false
         * because RecyclerView adds the returned view to itself.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WhatsNewViewHolder {
            val view = LayoutInflater.from(activity).inflate(R.layout.item_whats_new_home, parent, false)
            return WhatsNewViewHolder(view)
        }

        override fun onBindViewHolder(holder: WhatsNewViewHolder, position: Int) {
            // If a setter throws, the setters after it are skipped, and a recycled holder keeps
            // the previous row's values in those fields.
            try {
                // Inside the adapter, whatsNewList is the constructor property holding the
                // filtered list; it hides the companion's full catalogue of the same name.
                val feature = whatsNewList[position]
                holder.description.setResId(feature.titleWhatsRes)
                holder.icon.setImageResource(feature.iconRes)
                holder.screenImage.setImageResource(feature.imageSmallRes)
                
                // Visibility is set in both branches because holders are reused: a row whose isNew
                // is false must hide a tag that an earlier row left visible.
                holder.newTag.visibility = if (feature.isNew) View.VISIBLE else View.GONE
            } catch (e: Exception) {
            }

            // The listener is attached outside the try, so the row stays clickable even when
            // binding fails. It captures position at bind time, and the adapter's list never
            // changes after construction, so the captured number stays valid.
            holder.layout.setOnClickListener {
                openShowImage(position, it)
            }
        }

        /**
         * Row 0 is always HOTSPOT_ON_NOTCH, because no entry before it can be filtered out; it
         * sends 1, the same number cookOpenTripleFeature sends.
         */
        private fun openShowImage(position: Int, view: View) {
            // The index is one-based: the row at adapter position 0 sends 1, and position 4 sends
            // 5. Positions count the filtered list handed to the adapter, so a feature's number
            // depends on which entries the filter kept.
            PageManager.openPageInternal(this@WhatsUseActivity, "help.whats_new_image", position + 1, false)
        }

        /**
         * Gives 35 rows when LIVE_CRI_SCORE is kept and 34 when the filter drops it.
         */
        override fun getItemCount(): Int = whatsNewList.size

        /**
         * Looks up its five child views once, when the holder is created, so each bind only sets
         * values.
         */
        inner class WhatsNewViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val description: MyLanguageTextView = itemView.findViewById(R.id.txtDes)
            val icon: ImageView = itemView.findViewById(R.id.img_icone)
            val screenImage: ImageView = itemView.findViewById(R.id.img_screen)
            val layout: RelativeLayout = itemView.findViewById(R.id.layoutWhatScreen)
            val newTag: TextView = itemView.findViewById(R.id.txtNewTag)
        }
    }

    /**
     * Opens the feature preview screen at its first page.
     */
    fun cookOpenSiriFeature(view: View?) {
        val index = 0
        // Rows start at 1, so 0 is below every number a row can send; only this handler and
        // cookOpenSiriEdgeFeature request it.
        PageManager.openPageInternal(this, "help.whats_new_image", index, false)
    }

    // The layout's other feature buttons, which the home's what's-new tab shares: each opens its
    // fixed page of the preview, as on the home.
    fun cookOpenSiriEdgeFeature(view: View?) {
        // This handler is public and takes a single View?, the shape an android:onClick attribute
        // requires; the other cook handlers share that shape.
        PageManager.openPageInternal(this, "help.whats_new_image", 0, false)
    }

    fun cookOpenTripleFeature(view: View?) {
        PageManager.openPageInternal(this, "help.whats_new_image", 1, false)
    }

    fun cookOpenChargingFeature(view: View?) {
        // The row at position 2, ACCESS_MULTI_FEATURE_DURING_CALL, sends this same number.
        PageManager.openPageInternal(this, "help.whats_new_image", 3, false)
    }

    /**
     * The catalogue and its helpers live here at class level, so getWhatsNewFeatures can be called
     * with any Context, without an instance.
     */
    companion object {
        /**
         * Finds the back button view
         */
        private fun WhatsUseActivity.findBackButton(): LinearLayout {
            // Declared as an extension inside the companion so it can call the instance's
            // findViewById while staying private; backButtonLazy is its only caller.
            return findViewById(R.id.backButton)
        }

        /**
         * Finds the RecyclerView
         */
        private fun WhatsUseActivity.findRecyclerView(): RecyclerView {
            // recyclerViewLazy is its only caller, and the lookup searches the layout set in
            // onCreate.
            return findViewById(R.id.recyclerWhatsnewHome)
        }

        /**
         * Returns the features to show, filtered by premium state and feature availability
         */
        fun getWhatsNewFeatures(context: Context): List<WhatsNewFeatureModel> {
            // True if any of the three checks passes. The || operators short-circuit, so a later
            // check runs only when the earlier ones return false.
            val isPremium = AppSettings.isPremium(context) || AppSettings.isTrialActive(context) || AppSettings.isLifetimeAccess(context)
            
            // Returns a new list and never changes the shared catalogue. Catalogue order is kept,
            // so row positions follow catalogue order minus the dropped entries.
            return whatsNewList
                .filter { feature ->
                    when (feature.type) {
                        // Entries of this type are always dropped, whatever the account state.
                        FeatureType.LEGACY_REMOVED_FEATURE -> false
                        // Kept only while onStartupReady returns true. Worked example:
                        // LIVE_CRI_SCORE sits at index 11 of the trimmed catalogue, so it is row
                        // 11 and sends page 12. When it is dropped, FACE_ANIMATION moves up from
                        // row 12 to row 11 and sends 12 instead of 13, and every later row also
                        // sends one less.
                        FeatureType.LIVE_CRI_SCORE -> MyAppIsland.onStartupReady(context)
                        // Kept only when isPremium is false.
                        FeatureType.REFER_PREMIUM -> !isPremium
                        else -> true
                    }
                }
                .map { feature ->
                    if (feature.type == FeatureType.TESTIMONIAL && isPremium) {
                        // For a premium TESTIMONIAL entry, copy builds a new instance with both
                        // text fields set to R.string.whatsuse, leaving the shared catalogue entry
                        // unchanged for other callers.
                        feature.copy(titleWhatsRes = R.string.whatsuse, descriptionRes = R.string.whatsuse)
                    } else {
                        // Every other entry passes through as the same instance, not a copy.
                        feature
                    }
                }
        }

        // List of features available in the app
        val whatsNewList: List<WhatsNewFeatureModel> = run {
            // One instance is added twice in a row, at indices 16 and 17. removeAt(16) drops the
            // first reference, so a single DARK_THEME row remains, at index 13 after all removals,
            // and it sends page 14.
            val darkTheme = WhatsNewFeatureModel(FeatureType.DARK_THEME, "DarkTheme", R.string.introducing_dark_theme, R.string.whatsnew_desc_darkmode, R.drawable.bg_transparent, R.drawable.i_app_theme, R.drawable.img_what_full_darkmode, null, false)
            // Wrapped in an ArrayList so apply can remove entries by index, while the property
            // exposes only the read-only List interface. It is built once, when the companion is
            // initialised, and shared by every getWhatsNewFeatures call.
            ArrayList(listOf(
                WhatsNewFeatureModel(FeatureType.FOOTBALL_SCORE, "Football", R.string.live_football_score, R.string.whatnew_desc_football_score, R.drawable.img_small_football_whatnew, R.drawable.i_goal_score, R.drawable.bg_transparent, null, true),
                WhatsNewFeatureModel(FeatureType.HOTSPOT_ON_NOTCH, "Hotspot", R.string.hotspot_in_dynamic_notch, R.string.whatnew_desc_hotspot, R.drawable.img_what_small_hotspot, R.drawable.i_hotspot_whatsnew, R.drawable.img_what_big_hotspot, null, true),
                WhatsNewFeatureModel(FeatureType.STANDBY_MODE, "StandByMode", R.string.smart_standby_with_step_tracking, R.string.whatnew_desc_standby_new, R.drawable.img_what_small_step_count, R.drawable.i_step_count_whatnew, R.drawable.img_what_big_step_count, null, true),
                WhatsNewFeatureModel(FeatureType.ACCESS_MULTI_FEATURE_DURING_CALL, "AccessMultiDuringCall", R.string.multi_feature_access_during_calls, R.string.whatnew_desc_multi_feature_during_call, R.drawable.img_what_small_during_call_multi_feature, R.drawable.i_whatnew_call, null, R.raw.during_call_multi_feature_whatnew, true),
                WhatsNewFeatureModel(FeatureType.ADJUST_EXPANDED_NOTCH_SIZE, "AdjustExpandedNotchSize", R.string.adjust_expanded_notch_size, R.string.whatnew_desc_adjust_expanded_notch_size, R.drawable.img_what_small_adjust_expanded_notch_size, R.drawable.i_expanded_notch_adjust, null, R.raw.adjust_expanded_notch_size, true),
                WhatsNewFeatureModel(FeatureType.ADJUST_CALL_NOTCH_SIZE, "AdjustCallNotchSize", R.string.adjust_active_call_notch_style_size, R.string.whatnew_desc_adjust_call_notch_size, R.drawable.img_what_small_adjust_ongoing_call_size, R.drawable.i_whatnew_call, R.drawable.img_what_big_adjust_ongoing_call_size, null, true),
                WhatsNewFeatureModel(FeatureType.SWIPE_BETWEEN_SMALL_NOTCH, "SwipeBetweenSmallNotch", R.string.swipe_between_features, R.string.whatnew_desc_swipe_between_small_notch, R.drawable.img_whatnew_home_swipe_between_small_notch, R.drawable.i_swipe_small_notch, null, R.raw.swipe_betwen_small_notch_whatnew, false),
                WhatsNewFeatureModel(FeatureType.SWIPE_TO_REMOVE_NOTIFICATION, "SwipeToRemoveNotification", R.string.swipe_to_clear_notifications, R.string.whatnew_desc_swipe_to_remove_notification, R.drawable.img_whatnew_home_swipe_to_remove_notification, R.drawable.i_swipe_to_clear_notif, null, R.raw.swipe_to_remove_notif_whatnew, false),
                WhatsNewFeatureModel(FeatureType.SMALL_CHARGING, "SmallChargingAnim", R.string.new_small_notch_charge_animations, R.string.what_showscreen_des17, R.drawable.img_whatnew_home_smallcharging, R.drawable.iv_small_charging, R.drawable.img_what_full_smallcharging, null, false),
                WhatsNewFeatureModel(FeatureType.CHARGING_SCREEN, "ChargingScreen", R.string.new_charging_wallpapers_added, R.string.whatnew_desc_charging_animation_fullscreen, R.drawable.img_whatnew_home_chargingscreen, R.drawable.i_chargingscreen, R.drawable.img_what_full_chargingscreen, null, false),
                WhatsNewFeatureModel(FeatureType.ADJUST_ALERT_NOTCH_SIZE, "AdjustAlertNotchSize", R.string.adjust_live_alert_notch_size, R.string.whatnew_desc_adjust_expanded_notch_width, R.drawable.img_what_small_adjust_notch_size, R.drawable.i_adjust_alert_whatnew, R.drawable.img_what_big_adjust_notch_size, null, false),
                WhatsNewFeatureModel(FeatureType.AI_NOTCH, "AiNotch", R.string.ai_mode_in_dynamic_notch, R.string.whatnew_desc_ai_notch, R.drawable.img_whatnew_home_ai_mode, R.drawable.icon_whatsnew_ai, R.drawable.img_whatnew_full_ai_notch, null, false),
                WhatsNewFeatureModel(FeatureType.FAVORITE_CONTACTS, "FavoriteContacts", R.string.favorite_contact_in_dynamic_notch, R.string.whatsnew_desc_fav_contacts, R.drawable.img_whatnew_home_fav_contact, R.drawable.icon_whatnew_fav_contact, R.drawable.img_whatnew_full_fav_contact, null, false),
                WhatsNewFeatureModel(FeatureType.DOWNLOADING_NOTCH, "DownloadingNotch", R.string.track_live_app_activity_progress, R.string.what_desc_downloading_notch, R.drawable.img_what_small_home_downloading, R.drawable.icon_whatnew_downloading, R.drawable.img_whatnew_full_download_app_progress, null, false),
                WhatsNewFeatureModel(FeatureType.LIVE_CRI_SCORE, "LiveCricscore", R.string.live_cricket_score_right_on_the_notch, R.string.what_live_cricket_score_description, R.drawable.img_whatnew_home_livecriscore, R.drawable.i_match_score, R.drawable.img_what_full_livecriscore, null, false),
                WhatsNewFeatureModel(FeatureType.FACE_ANIMATION, "FaceAnimation", R.string.faceid_unlock_animation, R.string.what_face_unlock_desc, R.drawable.img_whatnew_home_face_animation, R.drawable.iv_small_face_anim, R.drawable.img_what_full_face_animation, null, false),
                darkTheme,
                darkTheme,
                WhatsNewFeatureModel(FeatureType.GAME_MODE, "GameMode", R.string.manage_notch_during_gameplay, R.string.whatsnew_desc_gameplay, R.drawable.img_whatnew_small_gamemode_notch, R.drawable.ic_game_mode, R.drawable.img_what_full_gamemode_notch, null, false),
                WhatsNewFeatureModel(FeatureType.BLUETOOTH, "BluetoothDevice", R.string.bluetooth_device_connection_what_use_title, R.string.bluetooth_desc_whatsnew, R.drawable.img_whatnew_home_bluetooth, R.drawable.i_bluetooth, R.drawable.img_what_full_bluetooth_notch, null, false),
                WhatsNewFeatureModel(FeatureType.TESTIMONIAL, "Testimonial", R.string.whatsuse, R.string.whatsuse, R.drawable.bg_transparent, R.drawable.i_testimonial, R.drawable.bg_transparent, null, false),
                WhatsNewFeatureModel(FeatureType.REFER_PREMIUM, "ReferAndGetPremium", R.string.whatsuse, R.string.whatsuse, R.drawable.bg_transparent, R.drawable.i_refer, R.drawable.bg_transparent, null, false),
                WhatsNewFeatureModel(FeatureType.LANDSCAPE, "LandscapeControl", R.string.landscape_notch_control, R.string.what_landscape_desc, R.drawable.img_whatnew_home_landscape_control, R.drawable.i_landscape_show, R.drawable.img_what_full_landscape_control, null, false),
                WhatsNewFeatureModel(FeatureType.NOTCH_PARTITION, "NotchPartition", R.string.single_long_press_partition, R.string.what_partition_desc, R.drawable.img_whatnew_home_notch_partition, R.drawable.ic_multi_gestures, R.drawable.img_what_full_notch_partition, null, false),
                WhatsNewFeatureModel(FeatureType.DOT_INDICATOR, "DotIndicator", R.string.mic_camera_access_indicator_dot, R.string.what_dot_indicator_desc, R.drawable.img_whatnew_home_dot_indicator, R.drawable.iv_small_dot_indicator, R.drawable.img_what_full_dot_indicator, null, false),
                WhatsNewFeatureModel(FeatureType.VOICE_RECORDER, "VoiceRecorder", R.string.voice_recorder_alerts_in_dynamic_island, R.string.what_voicerecorder_des13, R.drawable.img_whatnew_home_voice_recorder, R.drawable.iv_small_voice_recorder, R.drawable.img_what_full_voice_recorder, null, false),
                WhatsNewFeatureModel(FeatureType.QUICK_CONTROL, "QuickControl", R.string.quick_control_screenshot_smartly, R.string.what_screenshot_desc_12, R.drawable.img_whatnew_home_quick_control, R.drawable.iv_small_quick_ss, R.drawable.img_what_full_quick_control, null, false),
                WhatsNewFeatureModel(FeatureType.FLASHY_BORDER, "FlashyBorder", R.string.flashy_border_with_customization, R.string.what_flashyborder_des19, R.drawable.img_whatnew_home_flashy, R.drawable.iv_small_flashy, R.drawable.img_what_full_flashy_border, null, false),
                WhatsNewFeatureModel(FeatureType.WEATHER, "Weather", R.string.live_weather_at_a_glance, R.string.what_showscreen_des18, R.drawable.img_whatnew_home_weather, R.drawable.iv_small_weather, null, R.raw.whatuse_weather_lottie, false),
                WhatsNewFeatureModel(FeatureType.CALL_SPEAKER, "CallSpeaker", R.string.enhanced_calling_features, R.string.what_showscreen_des19, R.drawable.img_whatnew_home_callspeaker, R.drawable.ic_call_icon, null, R.raw.whatuse_call_speacker_lottie, false),
                WhatsNewFeatureModel(FeatureType.TEXT_CUSTOMIZATION, "TextCustomization", R.string.text_customization_enhanced, R.string.what_showscreen_des16, R.drawable.img_whatnew_home_textcustomize, R.drawable.ic_text_customize_new, R.drawable.img_what_full_textcustomize, null, false),
                WhatsNewFeatureModel(FeatureType.SCREEN_RECORDING, "ScreenRecording", R.string.screen_recording_in_notch, R.string.what_showscreen_des15, R.drawable.img_whatnew_home_screenrecord, R.drawable.ic_screen_record_wn, R.drawable.img_what_full_screenrecord, null, false),
                WhatsNewFeatureModel(FeatureType.FLASHLIGHT, "FlashLight", R.string.flashlight_smarter_than_ever, R.string.whats_showscreen_des14, R.drawable.img_whatnew_home_flashlight, R.drawable.i_flash, R.drawable.img_what_full_flash, null, false),
                WhatsNewFeatureModel(FeatureType.ALARM_TIMER, "AlarmStopwatchTimer", R.string.alarm_stopwatch_timer_in_notch, R.string.whats_showscreen_des12, R.drawable.img_whatnew_home_alarmtimer, R.drawable.i_what_clock, R.drawable.img_what_full_alarmtimer, null, false),
                WhatsNewFeatureModel(FeatureType.SILENT_RING, "SilentVibrateRing", R.string.silent_vibrate_ring_now_smarter, R.string.whats_showscreen_des11, R.drawable.img_whatnew_home_silentring, R.drawable.i_silentring, R.drawable.img_what_full_silentring, null, false),
                WhatsNewFeatureModel(FeatureType.HIDE_SYSTEM_NOTIFICATION, "HideSystemNotification", R.string.hide_system_notification, R.string.whats_showscreen_des9, R.drawable.img_whatnew_home_hidesystem_notif, R.drawable.i_system_hide_notif, null, R.raw.whatuse9_hidesysnotif, false),
                WhatsNewFeatureModel(FeatureType.AUTO_COLOR, "AutoColor", R.string.automatic_notch_color_by_app, R.string.whats_showscreen_des8, R.drawable.img_whatnew_home_autocolor, R.drawable.ic_autocolor, R.drawable.img_what_full_autocolor, null, false),
                WhatsNewFeatureModel(FeatureType.TWO_NOTCH, "TwoNotch", R.string.whats_screen_des7, R.string.whats_showscreen_des7, R.drawable.img_whatnew_home_2notch, R.drawable.i_two_popup, R.drawable.img_what_full_2_notch, null, false),
                WhatsNewFeatureModel(FeatureType.MAP_DIRECTION, "RemovedDirection", R.string.whats_screen_des4, R.string.whats_showscreen_des4, R.drawable.img_whatnew_home_location, R.drawable.ic_location_icon, null, R.raw.whatuse_location_lottie, false),
                WhatsNewFeatureModel(FeatureType.MUSIC_PLAYBACK, "MusicPlayback", R.string.whats_screen_des1_new, R.string.whats_showscreen_des1, R.drawable.img_whatnew_home_music, R.drawable.ic_musicicone, null, R.raw.whatsusescreen2, false),
                WhatsNewFeatureModel(FeatureType.MUTE_NOTIFICATION, "MuteNotification", R.string.whats_screen_des2_new, R.string.whats_showscreen_des2, R.drawable.img_whatnew_home_silent, R.drawable.ic_mutenotificationicone, null, R.raw.whatsusescreen3, false),
                WhatsNewFeatureModel(FeatureType.REMOVE_NOTCH_IN_APP, "RemoveNotchInSelectedApp", R.string.whats_screen_des3, R.string.whats_showscreen_des3, R.drawable.img_whatnew_home_hideapp, R.drawable.ic_hideicone, null, R.raw.whatsusescreen1, false)
            )).apply {
                // Drop the entries that are not listed, highest index first
                removeAt(38)
                // Each index refers to the 42-entry list as written. This holds only because the
                // higher indices are removed first: removing 0 first would shift every later entry
                // down by one, and removeAt(38) would then take MUSIC_PLAYBACK instead of
                // MAP_DIRECTION. Here 21 removes REFER_PREMIUM and 20 removes TESTIMONIAL.
                removeAt(21)
                removeAt(20)
                // Removes the first darkTheme reference; the remaining reference is the same
                // object.
                removeAt(16)
                // Removes CHARGING_SCREEN, before SMALL_CHARGING at index 8.
                removeAt(9)
                removeAt(8)
                // Index 0, FOOTBALL_SCORE, goes last, leaving 35 of the 42 entries.
                removeAt(0)
            }
        }
    }
}
