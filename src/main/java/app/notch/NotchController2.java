/*
 * Holds the notch's shared appearance state: preferences, text and notch colours, outline flags,
 * screen density, and the views whose colours other code reads. The constructor opens the
 * preference stores and adds an outline drawable to the small island's overlay. It then registers
 * the notification and music background holders, loads the preferences and hooks attach listeners
 * onto the small, big and rounded small layouts. colorFor builds colours from the cached fields,
 * so loadPreferences must run again before changed settings show.
 */
package app.notch;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.UserManager;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.zentenix.notchscreenview.customviews.CircularProgressView;
import com.zentenix.notchscreenview.customviews.RoundedClipLayout;
import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public final class NotchController2 {
    public static NotchController2 instance;

    public int state;
    /**
     * Holds two OverlayHolder entries, in order: the notification background, then the music
     * background.
     */
    public final ArrayList islands = new ArrayList();
    /**
     * Identity-based set, so listeners that are equal by equals() still count as separate entries.
     */
    public final Set listeners = Collections
            .newSetFromMap(new IdentityHashMap());
    public final NotchViews host;
    public final SharedPreferences timePrefs;
    public final View recordingDot;
    public final float density;
    public final View progressView;

    public final SharedPreferences prefs;
    public final ContextThemeWrapper themedContext;
    public final ColorMapper colorMapper;
    public int notchColor;
    public final RoundedClipLayout backLayout;
    public final PreferenceChangeListener attachTask = new PreferenceChangeListener(
            this, 13);
    public final ConfigChangeListener stateManager = new ConfigChangeListener(this);
    /**
     * Defaults to -1, which as ARGB is opaque white (0xFFFFFFFF); loadPreferences overwrites it.
     */
    public int textColor = -1;
    public boolean outlineEnabled;
    /** Colours the outline of the real small island (backLayout); null without that view. */
    public final OverlayAnimator islandTint;
    /** Expanded children already scanned for outline targets, compared by reference. */
    public final Set visitedChildren = Collections
            .newSetFromMap(new IdentityHashMap());
    public boolean notchBorderEnabled;
    public boolean bigNotchBorderEnabled;

    public NotchController2(NotchViews host, ContextThemeWrapper themedContext) {
        boolean isEmulated;

        this.host = host;
        this.themedContext = themedContext;

        UserManager userManager = themedContext
                .getSystemService(UserManager.class);

        // Credential-protected storage is unavailable until the user unlocks, so the
        // device-protected storage context is used before unlock; afterwards the themed context's
        // own storage is read.
        if(userManager != null && userManager.isUserUnlocked()) {
            isEmulated = false;
        } else {
            isEmulated = true;
        }

        Context storageContext = themedContext;
        if(isEmulated) {
            storageContext = themedContext.createDeviceProtectedStorageContext();
        }

        SharedPreferences prefs = storageContext
                .getSharedPreferences("mySmartPreference",
                        Context.MODE_MULTI_PROCESS);

        SharedPreferences flag = storageContext
                .getSharedPreferences("time_pref_key",
                        Context.MODE_PRIVATE);

        storageContext.getSharedPreferences("cook_privacy_indicator_preferences", 0);

        this.prefs = prefs;
        timePrefs = flag;

        // applyDimension of 1 dp yields the display density, for example 3.0 on a 480 dpi screen.
        density = TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, themedContext
                        .getResources().getDisplayMetrics());

        backLayout = host.realSmallLayout
                .findViewById(R.id.backParentRealSmall);
        if(backLayout != null) {
            // The drawable goes into the view's overlay, so it draws above the layout's children
            // without joining the view hierarchy; the animator tints it through a kind-2
            // ValueConsumer2.
            RoundedViewDrawable islandOutline = new RoundedViewDrawable(backLayout, density);
            backLayout.getOverlay().add(islandOutline);
            islandTint = new OverlayAnimator(new ValueConsumer2(islandOutline, 2));
        } else {
            islandTint = null;
        }

        View realSmall = host.realSmallLayout;
        recordingDot = realSmall
                .findViewById(R.id.screenRecordingDot);

        progressView = realSmall
                .findViewById(R.id.small_progressView);

        // colorFor reads this mapper's accentColor; the mapper is given a kind-1 refresher of this
        // controller.
        colorMapper = new ColorMapper(new NotchRefresher(this,
                1));


        IslandType nFun = IslandType.Notification;
        IslandType mFun = IslandType.Music;
        View roundedNotifBack = host.roundedNotifBack;
        View roundedMusicBack = host.roundedMusicBack;

        OverlayHolder nHolder = new OverlayHolder(this, roundedNotifBack, nFun, true);

        OverlayHolder mHolder = new OverlayHolder(this, roundedMusicBack, mFun, true);

        islands.add(nHolder);
        islands.add(mHolder);

        // Fills the colour and outline fields from the stores opened above before any of the
        // listeners below is registered.
        loadPreferences();

        // The real small layout gets a kind-0 refresher; the big and rounded small layouts below
        // get kind 1. Each refresher is wrapped in a kind-2 PreDrawHandler inside an
        // AttachStateListener.
        realSmall.addOnAttachStateChangeListener(
                new AttachStateListener(this, 0,
                        new PreDrawHandler(new NotchRefresher(this,
                                        0),
                                2)));

        PreDrawHandler handler = new PreDrawHandler(new NotchRefresher(
                this, 1), 2);

        host.bigLayout.addOnAttachStateChangeListener(new AttachStateListener(
                this, 0, handler));
        AttachStateListener listener;

        listener = new AttachStateListener(this, 0,
                new PreDrawHandler(new NotchRefresher(this,
                                1),
                        2));
        host.roundedSmallLayout.addOnAttachStateChangeListener(
                listener);
    }

    /** Outlines are drawn through the view overlay, which needs API 18 (JELLY_BEAN_MR2). */
    public static boolean isOutlineSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean isDarkMode() {
        // uiMode & 48 keeps the configuration's night-mode bits, and 32 is the night-yes value, so
        // this is true only when the system reports dark mode.
        boolean mode = (Resources.getSystem().getConfiguration().uiMode & 48) ==
                32;
        if(mode) {
            return true;
        }
        return false;
    }

    /**
     * Picks the colour by the type's ordinal; ordinals without a case, and custom colours that are
     * unset, fall back to textColor.
     */
    public final int colorFor(IslandType function) {
        int progressColor = 0;
        int text = textColor;

        View recordingDot = this.recordingDot;

        int argb = colorMapper.accentColor;

        boolean visible = recordingDot != null && recordingDot
                .getVisibility() == View.VISIBLE;

        // Any other progress view leaves progressColor at 0, whose zero alpha makes that case
        // return textColor.
        if(progressView instanceof CircularProgressView) {
            progressColor = ((CircularProgressView) progressView).progressPaint.getColor();
        }

        int notchColor = this.notchColor;

        // a zero alpha byte means no custom color is set
        switch(function.ordinal()) {
            case 3:
                // Example: notchColor 0xFFFF0000 has alpha 255 and is returned; 0x00FF0000 has
                // alpha 0, so textColor is returned.
                return notchColor >>> 24 != 0 ? notchColor : text;
            case 4:
            case 18:
            case 19:
                return -13123496;
            case 7:
                return argb >>> 24 != 0 ? argb : text;
            case 10:
            case 15:
            case 16:
                return -673475;
            case 11:
                return progressColor >>> 24 == 0 ? text : progressColor;
            case 12:
                return -50384;
            case 13:

                // This case returns the fixed colour only while the recording dot exists and is
                // VISIBLE.
                if(visible) {
                    return -50384;
                }

                return text;
            default:
        }

        return text;
    }

    public final void loadPreferences() {

        SharedPreferences prefs = this.prefs;

        // Defaults: outline on, both borders off, text colour white.
        outlineEnabled = prefs.getBoolean("cook_island_outline_enabled", true);
        notchBorderEnabled = prefs.getBoolean("isNotchBorderEnabled", false);
        bigNotchBorderEnabled = prefs.getBoolean("isBigNotchBorderEnabled", false);

        int textColor = -1;

        try {
            // Color.parseColor throws IllegalArgumentException on a string it rejects, and in that
            // case textColor keeps -1.
            textColor = Color.parseColor(prefs.getString("NotchTextColor", "#FFFFFF"));
        } catch(RuntimeException ignored) {
        }

        this.textColor = textColor;

        SharedPreferences timePrefs = this.timePrefs;
        // The stored index defaults to 2 and is normalized before the model lookup; the model's
        // colour becomes notchColor.
        int notchNumberIndex = timePrefs.getInt("key_charging_connect_popup_notch_number", 2);
        notchColor = ChargingAnimations.getModel(ChargingAnimations.normalizeModelId(notchNumberIndex)).color;
    }
}
