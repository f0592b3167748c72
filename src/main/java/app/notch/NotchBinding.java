/*
 * Bundles many unrelated roles into one class: the final kind field, fixed by the constructor,
 * picks the role, and primary and secondary hold that role's collaborators as plain Objects. Each
 * method casts these fields to the types its role expects, so a method called on a binding built
 * for another role fails with a ClassCastException rather than a compile error. The roles shown
 * include rounding a seek bar's drawables, emoji support for an EditText, notch visibility
 * decisions over a NativeWindowOwner's layout slots, forwarding work to a notification intake
 * under its lock, action-mode callbacks, gesture routing per island type and weather-island
 * presentation. Among the methods, only release, applyAttributes and startGesture branch on kind;
 * the rest rely on the caller having built the matching variant.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.ImageDecoder;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AbsSeekBar;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.service.MyAccesibilityService;
import com.telrevia.cook.R;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.DefaultOnHeaderDecodedListener;
import com.google.android.material.datepicker.MaterialCalendar;

import java.io.File;
import java.io.IOException;
import java.util.AbstractCollection;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.BooleanSupplier;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuWrapperICS;
import androidx.collection.SimpleArrayMap;
import androidx.emoji2.text.EmojiCompat;

/**
 * Multi-purpose binding whose role is selected by {@code kind}; {@code primary} and
 * {@code secondary} hold the collaborators used by that role.
 */
public class NotchBinding implements NotchGestureControl, NotchSessionActions, NotchPageHost, UpdateListener {
    /**
     * Read by applyAttributes for kind 0; the position in this array is the index passed to
     * getDrawable, so 0 is the indeterminate drawable and 1 the progress drawable, and reordering
     * it swaps which drawable each read returns.
     */
    public static final int[] PROGRESS_ATTRS = {android.R.attr.indeterminateDrawable, android.R.attr.progressDrawable};
    /**
     * Holds 29 LayoutType values; isFeatureActive tests the same 29 types, in a different order
     * and with a per-type condition on the mode.
     */
    public static final LayoutType[] FEATURE_TYPES = {
            LayoutType.QUICK, LayoutType.MUSIC, LayoutType.CHARGING, LayoutType.NOTIFICATION,
            LayoutType.SINGLE_NOTIFICATION, LayoutType.EXPIRY, LayoutType.WELCOME,
            LayoutType.INCOMING_SYSTEM_CALL, LayoutType.INCOMING_OTHER_CALL,
            LayoutType.ONGOING_SYSTEM_CALL, LayoutType.ONGOING_OTHER_CALL,
            LayoutType.FIND_DIRECTION, LayoutType.BLUETOOTH, LayoutType.ALARM,
            LayoutType.STOPWATCH, LayoutType.FLASH, LayoutType.TIMER,
            LayoutType.SILENT_ALERT, LayoutType.SCREEN_RECORDING, LayoutType.VOICE_RECORDING,
            LayoutType.WEATHER, LayoutType.UNASSIGNED, LayoutType.FACE_UNLOCK,
            LayoutType.ANALOG_STANDBY, LayoutType.DIGITAL_STANDBY, LayoutType.CRICKET_SCORE,
            LayoutType.FOOTBALL_SCORE, LayoutType.ASK_AI, LayoutType.DOWNLOAD_UPLOAD
    };
    /**
     * Role selector used by the constructors and the switching methods; values set directly here
     * are 0, 1, 6, 11, 14, 19 and 22, while the int constructors take any value from the caller.
     */
    public final int kind;
    /**
     * Public and mutable; for most roles it is set once by a constructor, and a caller using the
     * bare kind constructor must assign it before any method that casts it.
     */
    public Object primary;
    /**
     * Also public and mutable; roundDrawable writes it lazily with the first bitmap it sees when
     * it is still null.
     */
    public Object secondary;

    /**
     * Sets only kind, so primary and secondary stay null until a caller assigns them.
     */
    public NotchBinding(int kind, boolean z) {
        this.kind = kind;
    }

    /**
     * Takes primary first; the four-argument constructor below takes secondary first, so swapping
     * the two constructors silently swaps the fields.
     */
    public NotchBinding(Object primary, int kind, Object secondary) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Argument order is secondary, then primary, the reverse of the three-argument constructor.
     */
    public NotchBinding(Object secondary, Object primary, boolean z, int kind) {
        this.kind = kind;
        this.secondary = secondary;
        this.primary = primary;
    }

    /**
     * Gesture-routing role: startGesture handles Download gestures itself through islandContext
     * and hands every other gesture to the router, and release cancels the router's pending work.
     */
    public NotchBinding(IslandContext islandContext, AuthorityNode gestureRouter) {
        this.kind = 19;
        // A null islandContext fails here with a NullPointerException; the router is stored
        // without a check.
        Objects.requireNonNull(islandContext);
        this.primary = islandContext;
        this.secondary = gestureRouter;
    }

    /**
     * Notch visibility role used by canExpandNotch, canShowNotchScroller, canShowWithSuppliers and
     * the isHidden helpers; construction fails unless the visibility owner is present, installed,
     * tied to the same service object and has a view for every NotchLayoutType.
     */
    public NotchBinding(NativeWindowOwner nativeWindowOwner) {
        this.kind = 1;
        this.primary = nativeWindowOwner;
        ViewVisibilityOwner visibilityOwner = nativeWindowOwner.visibilityOwner;
        // The string becomes the NullPointerException message when the owner has no visibility
        // state.
        Objects.requireNonNull(visibilityOwner, "actual visibility state");
        this.secondary = visibilityOwner;
        visibilityOwner.checkInstalled();
        // Compares service references, not equality, so two distinct but equal services still
        // count as a mismatch.
        if (visibilityOwner.service != nativeWindowOwner.service) {
            throw new IllegalArgumentException("Content policy visibility owner mismatch");
        }
        // Checking every slot up front lets the visibility methods read smallSlot results later;
        // the first type without a registered view aborts construction and is named in the
        // message.
        for (NotchLayoutType layoutType : NotchLayoutType.values()) {
            if (((ViewVisibilityOwner) this.secondary).smallSlot(layoutType).view == null) {
                throw new IllegalArgumentException("Content policy requires the registered native View for " + layoutType);
            }
        }
    }

    /**
     * Seek bar role: applyAttributes reads the progress drawables from this bar and roundDrawable
     * may later store a bitmap in secondary.
     */
    public NotchBinding(AbsSeekBar absSeekBar) {
        kind = 0;
        primary = absSeekBar;
    }

    /**
     * EditText role: the HostBridge in secondary is what createInputConnection and setMonitoring
     * reach through, via its target as a TaggedHolder.
     */
    public NotchBinding(EditText editText) {
        kind = 6;
        primary = editText;
        secondary = new HostBridge(editText);
    }

    /**
     * Calendar style role: resolves the theme's materialCalendarStyle and reads the
     * MaterialCalendar styleable from it; of the styles built, only those at indices 9 and 10 are
     * kept, as primary and secondary.
     */
    public NotchBinding(Context context) {
        kind = 11;
        // The attribute data returned by requireThemeAttr is the style resource that
        // obtainStyledAttributes resolves against.
        TypedArray typedArrayObtainStyledAttributes = context.obtainStyledAttributes(AppSupport.requireThemeAttr(context, R.attr.materialCalendarStyle, MaterialCalendar.class.getCanonicalName()).data, R.styleable.MaterialCalendar);
        PlatformAdapter.fromStyle(context, typedArrayObtainStyledAttributes.getResourceId(4, 0));
        PlatformAdapter.fromStyle(context, typedArrayObtainStyledAttributes.getResourceId(2, 0));
        PlatformAdapter.fromStyle(context, typedArrayObtainStyledAttributes.getResourceId(3, 0));
        PlatformAdapter.fromStyle(context, typedArrayObtainStyledAttributes.getResourceId(5, 0));
        // Color state list read at styleable index 7.
        ColorStateList colorStateList = SiriSettings.getColorStateList2(context, typedArrayObtainStyledAttributes, 7);
        primary = PlatformAdapter.fromStyle(context, typedArrayObtainStyledAttributes.getResourceId(9, 0));
        PlatformAdapter.fromStyle(context, typedArrayObtainStyledAttributes.getResourceId(8, 0));
        secondary = PlatformAdapter.fromStyle(context, typedArrayObtainStyledAttributes.getResourceId(10, 0));
        new Paint().setColor(colorStateList.getDefaultColor());
        // The typed array goes back to the pool once every index has been read; reading it after
        // this point is not allowed.
        typedArrayObtainStyledAttributes.recycle();
    }

    /**
     * Stores the three longs in argument order, so primary[0] is j and primary[2] is j3; the
     * strings go to secondary.
     */
    public NotchBinding(long j, long j2, long j3, String[] strArr) {
        this.kind = 22;
        this.primary = new long[]{j, j2, j3};
        this.secondary = strArr;
    }

    /**
     * Only secondary is set; setPadding is the method that uses it, and primary stays null.
     */
    public NotchBinding(CardView cardView) {
        this.kind = 14;
        this.secondary = cardView;
    }

    /**
     * Kind 12 gets a lock and an insertion-ordered map, kind 16 gets the pending set and value map
     * that moveAll needs, and every other kind, for example 5, gets two empty Rects.
     */
    public NotchBinding(int i) {
        this.kind = i;
        switch (i) {
            case 12:
                this.primary = new ReentrantLock();
                this.secondary = new LinkedHashMap();
                break;
            case 16:
                this.primary = new LinkedHashSet();
                this.secondary = new HashMap();
                break;
            default:
                this.primary = new Rect();
                this.secondary = new Rect();
                break;
        }
    }

    /**
     * The header listener receives requestedWidth and requestedHeight. A source that decodes to anything other than an
     * AnimatedImageDrawable, such as a still image, fails with an IOException.
     */
    public static AnimatedImageResult decodeAnimatedImage(ImageDecoder.Source source, int requestedWidth, int requestedHeight, Options options) throws IOException {
        // ImageDecoder requires API 28; the listener applies the requested size while the header
        // is decoded, before any pixels are read.
        Drawable drawable = ImageDecoder.decodeDrawable(source, new DefaultOnHeaderDecodedListener(requestedWidth, requestedHeight, options));
        if (!(drawable instanceof AnimatedImageDrawable)) {
            throw new IOException("Received unexpected drawable type for animated image, failing: " + drawable);
        }
        return new AnimatedImageResult((AnimatedImageDrawable) drawable, 0);
    }

    /**
     * Any kind other than 19 assumes primary is a TaggedHolder whose secondary is a NotchSettings,
     * and releases that instead of a router.
     */
    public void release() {
        switch (this.kind) {
            case 19:
                ((AuthorityNode) this.secondary).cancelPending();
                return;
            default:
                ((NotchSettings) ((TaggedHolder) this.primary).secondary).releaseResources();
                return;
        }
    }

    /**
     * Kind 0 restyles the seek bar's drawables; every other kind is treated as the EditText role
     * and only toggles emoji monitoring.
     */
    public void applyAttributes(AttributeSet attributeSet, int defStyleAttr) {
        switch (this.kind) {
            case 0:
                AbsSeekBar absSeekBar = (AbsSeekBar) this.primary;
                // Resolves the two PROGRESS_ATTRS against the bar's context, the XML attributes
                // and the default style.
                TypedArrayWrapper typedArrayWrapperObtain = TypedArrayWrapper.obtain(absSeekBar.getContext(), attributeSet, PROGRESS_ATTRS, defStyleAttr);
                Drawable drawable = typedArrayWrapperObtain.getDrawable(0);
                if (drawable != null) {
                    // An animated indeterminate drawable is rebuilt frame by frame so that each
                    // frame gets rounded corners; other drawables are installed as they are.
                    if (drawable instanceof AnimationDrawable) {
                        AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                        int numberOfFrames = animationDrawable.getNumberOfFrames();
                        AnimationDrawable roundedAnimation = new AnimationDrawable();
                        // The rebuilt animation keeps the source's one-shot flag and, below, each
                        // frame's duration, so only the shape of the frames changes.
                        roundedAnimation.setOneShot(animationDrawable.isOneShot());
                        for (int frameIndex = 0; frameIndex < numberOfFrames; frameIndex++) {
                            Drawable drawableRoundDrawable = roundDrawable(animationDrawable.getFrame(frameIndex), true);
                            // Level 10000 is a ClipDrawable's maximum, so each clipped frame draws
                            // in full rather than being cut to its default level of 0.
                            drawableRoundDrawable.setLevel(10000);
                            roundedAnimation.addFrame(drawableRoundDrawable, animationDrawable.getDuration(frameIndex));
                        }
                        // Sets the same full level on the container so the current frame is not
                        // clipped either.
                        roundedAnimation.setLevel(10000);
                        drawable = roundedAnimation;
                    }
                    absSeekBar.setIndeterminateDrawable(drawable);
                }
                Drawable progressDrawable = typedArrayWrapperObtain.getDrawable(1);
                if (progressDrawable != null) {
                    // Rounded without a top-level clip; inside a LayerDrawable the progress and
                    // secondaryProgress layers still get their own ClipDrawable from
                    // roundDrawable.
                    absSeekBar.setProgressDrawable(roundDrawable(progressDrawable, false));
                }
                // Recycled only after both drawables have been read, because both reads use the
                // same wrapper.
                typedArrayWrapperObtain.recycle();
                return;
            default:
                // Reads the AppCompatTextView styleable with no default style resource, only the
                // default style attribute.
                TypedArray typedArrayObtainStyledAttributes = ((EditText) this.primary).getContext().obtainStyledAttributes(attributeSet, R.styleable.AppCompatTextView, defStyleAttr, 0);
                boolean enabled;
                try {
                    // When emojiCompatEnabled is absent, monitoring defaults to on. The finally block
                    // returns the array even if the read throws.
                    enabled = typedArrayObtainStyledAttributes.hasValue(R.styleable.AppCompatTextView_emojiCompatEnabled) ? typedArrayObtainStyledAttributes.getBoolean(R.styleable.AppCompatTextView_emojiCompatEnabled, true) : true;
                } finally {
                    typedArrayObtainStyledAttributes.recycle();
                }
                // Runs after the array is recycled, so a failure inside setMonitoring can no
                // longer leak the typed array.
                setMonitoring(enabled);
                return;
        }
    }

    /**
     * The index is first mapped by ResourceUtils.toZeroBased; pages 7, 8, 9 and 16 all end at
     * popPageOrFinish, for example page 8 breaks out of the switch and pops, while any unlisted
     * page only shows a toast.
     */
    public void openFeature(int i) {
        int page = ResourceUtils.toZeroBased(i);
        Activity activity = (Activity) this.primary;
        // Page 16 is tested before the switch so that it skips the default toast branch and goes
        // straight to the pop.
        if (page != 16) {
            switch (page) {
                case 5:
                    PageManager.openPage(activity, "feature.calls");
                    return;
                case 6:
                    // The activity is released before tab 0 is selected.
                    PageManager.releaseActivity(activity);
                    NavBarHelper.selectTab(activity, 0);
                    return;
                case 7:
                case 8:
                case 9:
                    // These pages close the current page like the back action.
                    break;
                case 10:
                    PageManager.openPage(activity, "calls.history");
                    return;
                default:
                    Toast.makeText(activity, "通话业务尚未接入", Toast.LENGTH_SHORT).show();
                    return;
            }
        }
        // Needs secondary to be the FrameLayout that holds the activity's page stack.
        PageManager.popPageOrFinish(activity, (FrameLayout) this.secondary);
    }

    /**
     * A null connection yields null, one that is already an EmojiInputConnection is returned as it
     * is so wrapping never nests, and any other is wrapped around the EditText held as the bridge
     * target's primary.
     */
    public EmojiInputConnection createInputConnection(InputConnection inputConnection, EditorInfo editorInfo) {
        HostBridge hostBridge = (HostBridge) this.secondary;
        if (inputConnection == null) {
            return null;
        }
        TaggedHolder taggedHolder = (TaggedHolder) hostBridge.target;
        if (!(inputConnection instanceof EmojiInputConnection)) {
            inputConnection = new EmojiInputConnection((EditText) taggedHolder.primary, inputConnection, editorInfo);
        }
        return (EmojiInputConnection) inputConnection;
    }

    /**
     * The app callback hears of the destroy first; then any pending hide is cancelled, the mode
     * view fades to transparent, the current mode is cleared, insets are requested again and the
     * controller resets.
     */
    public void finishActionMode(androidx.appcompat.view.ActionMode actionModeHost) {
        NotchSettings notchSettings = (NotchSettings) this.primary;
        ActionModeWrapper orCreateActionModeWrapper = notchSettings.getOrCreateActionModeWrapper(actionModeHost);
        ((ActionMode.Callback) notchSettings.primary).onDestroyActionMode(orCreateActionModeWrapper);
        PopupController popupController = (PopupController) this.secondary;
        // The hide runnable is only posted while a popup exists, so the removal is tied to that
        // popup.
        if (popupController.modePopup != null) {
            popupController.window.getDecorView().removeCallbacks(popupController.hideRunnable);
        }
        if (popupController.modeView != null) {
            ViewAnimatorHelper viewAnimatorHelper = popupController.fadeAnimation;
            // Cancels an earlier fade so two animations never drive the same view's alpha.
            if (viewAnimatorHelper != null) {
                viewAnimatorHelper.cancelAnimation();
            }
            ViewAnimatorHelper viewAnimatorHelperAnimate = ViewTagCache.animate(popupController.modeView);
            viewAnimatorHelperAnimate.setAlpha(0.0f);
            popupController.fadeAnimation = viewAnimatorHelperAnimate;
            // The listener is attached after the new animation is stored in fadeAnimation, so it
            // sees the current fade.
            viewAnimatorHelperAnimate.setListener2(new AnimatorCallback(this, 2));
        }
        popupController.current = null;
        ViewGroup decorParent = popupController.contentRoot;
        WeakHashMap tags = ViewTagCache.tags;
        InsetsRequester.requestInsets(decorParent);
        popupController.reset();
    }

    /**
     * One menu wrapper is cached per MenuBuilder in the settings map, so repeated prepare calls hand
     * the callback the same Menu.
     */
    public boolean prepareActionMode(androidx.appcompat.view.ActionMode actionModeHost, MenuBuilder menuModel) {
        // Insets are requested before the callback runs, so the layout is refreshed even if the
        // callback returns false.
        ViewGroup decorParent = ((PopupController) this.secondary).contentRoot;
        WeakHashMap tags = ViewTagCache.tags;
        InsetsRequester.requestInsets(decorParent);
        NotchSettings notchSettings = (NotchSettings) this.primary;
        ActionModeWrapper orCreateActionModeWrapper = notchSettings.getOrCreateActionModeWrapper(actionModeHost);
        SimpleArrayMap menus = (SimpleArrayMap) notchSettings.tertiary;
        Menu menu = (Menu) menus.get(menuModel);
        if (menu == null) {
            // The menu wrapper is built with the context held as the settings' secondary.
            menu = new MenuWrapperICS((Context) notchSettings.secondary, menuModel);
            menus.put(menuModel, menu);
        }
        // The callback's return value is passed straight back as the prepare result.
        return ((ActionMode.Callback) notchSettings.primary).onPrepareActionMode(orCreateActionModeWrapper, menu);
    }

    /**
     * Shows a prompt on the activity only when this binding's view is attached and is the content
     * of the top page of that activity's stack; otherwise nothing happens.
     */
    public void showOnTopPage(String message) {
        WeakHashMap stacks = PageManager.stacksByActivity;
        Activity activity = (Activity) this.primary;
        // An activity with no registered page stack gets null here and so never shows the prompt.
        ViewImportanceStore pageStack = (ViewImportanceStore) stacks.get(activity);
        View view = (View) this.secondary;
        if (view.isAttachedToWindow() && pageStack != null) {
            ArrayDeque pages = pageStack.pages;
            // Only prompt while this view is the content of the top page.
            if (!pages.isEmpty() && ((FrameLayout) pages.peek()).getChildAt(0) == view) {
                PromptHelper.show(activity, message, new ActivityPromptCallback(activity));
            }
        }
    }

    /**
     * A status of 0 delivers the typeface; any other status delivers that status as an error, and
     * both are posted to the handler, so delivery never runs inline on the caller's thread.
     */
    public void postAction(FontFetchResult outcome) {
        int status = outcome.status;
        Handler handler = (Handler) this.secondary;
        HostBridge hostBridge = (HostBridge) this.primary;
        if (status == 0) {
            handler.post(new TaskRunnable4(hostBridge, outcome.typeface, false, 5));
            return;
        }
        handler.post(new FontErrorDelivery(hostBridge, status, 0));
    }

    /**
     * Returns true as soon as one clause fails, that is when a listed slot has visibility 0 under
     * its condition: screen lock, face unlock and the four call slots count alone, most others
     * need the mode allowed, and Bluetooth also needs the owner not suspended. For example, a
     * MUSIC slot at 0 with the mode allowed makes its clause false and the method returns true;
     * with the mode not allowed that clause stays true.
     */
    public boolean canExpandNotch() {
        NativeWindowOwner nativeWindowOwner = (NativeWindowOwner) this.primary;
        boolean modeAllowed = nativeWindowOwner.isModeAllowed(false);
        if (!isHidden(NotchLayoutType.SCREEN_LOCK) && !isHidden(NotchLayoutType.FACE_UNLOCK_ANIMATION)
                && !isHidden(NotchLayoutType.INCOMING_SYSTEM_CALL) && !isHidden(NotchLayoutType.INCOMING_OTHER_CALL)
                && !isHidden(NotchLayoutType.ONGOING_SYSTEM_CALL) && !isHidden(NotchLayoutType.ONGOING_OTHER_CALL)
                && (!isHidden(NotchLayoutType.MAP) || !modeAllowed) && (!isHidden(NotchLayoutType.MUSIC) || !modeAllowed)
                && (!isHidden(NotchLayoutType.ALARM) || !modeAllowed) && (!isHidden(NotchLayoutType.HOTSPOT) || !modeAllowed)
                && (!isHidden(NotchLayoutType.STOPWATCH) || !modeAllowed) && (!isHidden(NotchLayoutType.TIMER) || !modeAllowed)
                && (!isHidden(NotchLayoutType.FLASHLIGHT) || !modeAllowed)
                && (!isHidden(NotchLayoutType.BLUETOOTH) || ((ViewVisibilityOwner) this.secondary).suspended || !modeAllowed)
                && (!isHidden(NotchLayoutType.SCREEN_RECORDING) || !nativeWindowOwner.isModeAllowed(true))
                && (!isHidden(NotchLayoutType.VOICE_RECORDING) || !modeAllowed)
                && (!isHidden(NotchLayoutType.CHARGING_ANIMATION) || !modeAllowed)
                && (!isHidden(NotchLayoutType.CRICKET_SCORE) || !modeAllowed)
                && (!isHidden(NotchLayoutType.FOOTBALL_SCORE) || !modeAllowed)
                && (!isHidden(NotchLayoutType.DOWNLOAD_UPLOAD) || !modeAllowed)) {
            // Fallback when no listed slot matched: the notification slot counts only with the
            // mode allowed, the mode not yet applied and the auto_extend preference on, which
            // defaults to false.
            if (isHidden(NotchLayoutType.NOTIFICATION) && modeAllowed) {
                IslandContext featureController = nativeWindowOwner.featureController;
                if (!featureController.modeApplied && featureController.getPrefBoolean("auto_extend_notch_with_notification", false)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Builds a snapshot of the notification detail view; a cancelled session fails in
     * requireNotCancelled before anything is read.
     */
    public DetailState snapshotDetailState() {
        ((IslandSession) this.primary).requireNotCancelled();
        NotchPresenter2 presenter = ((NotifIntake) this.secondary).owner;
        ViewVisibilityOwner visibility = presenter.host.visibilityState;
        LayoutType notificationType = LayoutType.NOTIFICATION;
        ViewPager2 viewPager2CurrentPager;
        // The pager is only consulted when the expanded notification slot has a view; without it
        // the index is 0 and the mode stays 1.
        if (visibility.expandedSlot(notificationType).view == null) {
            viewPager2CurrentPager = null;
        } else {
            viewPager2CurrentPager = presenter.host.multiPage.pager;
        }
        int iCurrentItem = viewPager2CurrentPager == null ? 0 : viewPager2CurrentPager.getCurrentItem();
        int iResolveDetailMode = 1;
        // Mode 1 means no pager or no RecyclerView as its first child; mode 3 means the current
        // item's holder was looked up, and mode 2 means that holder is a MultiItemHolder whose
        // reply layout is visible.
        if (viewPager2CurrentPager != null && viewPager2CurrentPager.getChildAt(0) instanceof RecyclerView) {
            MultiNotifPage pagerHolder = presenter.host.multiPage;
            ViewPager2 pager = pagerHolder.pager;
            if (pager != null) {
                // If the holder's pager or recycler is null, the mode stays 1 even though the
                // pager child is a RecyclerView.
                RecyclerView recyclerView = pagerHolder.recycler;
                if (recyclerView != null) {
                    RecyclerView.ViewHolder itemHolder = recyclerView.findViewHolderForAdapterPosition(pager.getCurrentItem());
                    boolean isNotification = itemHolder instanceof MultiItemHolder;
                    iResolveDetailMode = 3;
                    if (isNotification && ((MultiItemHolder) itemHolder).findChildById("relMultiNotifReplyLayout").getVisibility() == View.VISIBLE) {
                        iResolveDetailMode = 2;
                    }
                }
            }
        }
        NotificationSession session = presenter.host;
        DataSourceHolder dataSourceHolder = session.notifState;
        boolean expanded = dataSourceHolder.expanded;
        boolean pinned = dataSourceHolder.pinned;
        // The expanded notification slot's visibility value is copied into the snapshot's pending
        // field.
        int notificationVisibility = session.visibilityState.expandedSlot(notificationType).visibility;
        DetailState notchInfo = new DetailState();
        notchInfo.expanded = expanded;
        if (iResolveDetailMode == 0) throw new NullPointerException("actual detail page state");
        notchInfo.mode = iResolveDetailMode;
        // The pinned flag written by setPinned comes back here as the snapshot's active field.
        notchInfo.active = pinned;
        notchInfo.pending = notificationVisibility;
        notchInfo.index = iCurrentItem;
        return notchInfo;
    }

    public void submitTask(NotificationEntry notificationEntry) {
        // Everything inside runs under the intake lock, so the cancellation check, the generation
        // read and the enqueue cannot interleave with setPinned, deliverList or another submit.
        synchronized (((NotifIntake) this.secondary).lock) {
            ((IslandSession) this.primary).requireNotCancelled();
            // Read inside the same lock as the enqueue, so the posted update carries the
            // generation that was current when this entry was queued.
            long generation = ((NotifIntake) this.secondary).generation;
            ((NotifIntake) this.secondary).handler.post(new CallErrorUpdate(this, generation, notificationEntry, 8));
            ((NotifIntake) this.secondary).owner.enqueue(notificationEntry);
        }
    }

    /**
     * Does nothing when the flag already has the requested value; otherwise it drops any pending
     * init callback, stores the flag and, when enabling, restores the selection using
     * EmojiCompat's current load state.
     */
    public void setMonitoring(boolean enabled) {
        SelectionPreservingWatcher selectionPreservingWatcher = (SelectionPreservingWatcher) ((TaggedHolder) ((HostBridge) this.secondary).target).secondary;
        if (selectionPreservingWatcher.enabled != enabled) {
            if (selectionPreservingWatcher.initCallback != null) {
                // EmojiCompat removes the callback under its own write lock.
                EmojiCompat.get().unregisterInitCallback(selectionPreservingWatcher.initCallback);
            }
            selectionPreservingWatcher.enabled = enabled;
            if (enabled) {
                // Despite the local's name, this is the load state passed on to restoreSelection.
                int iCount = EmojiCompat.get().getLoadState();
                SelectionPreservingWatcher.restoreSelection(selectionPreservingWatcher.editText, iCount);
            }
        }
    }

    /**
     * The write happens under the intake lock after the cancellation check, so a cancelled session
     * fails instead of changing state.
     */
    public void setPinned(boolean pinned) {
        synchronized (((NotifIntake) this.secondary).lock) {
            ((IslandSession) this.primary).requireNotCancelled();
            ((NotifIntake) this.secondary).owner.host.notifState.pinned = pinned;
        }
    }

    public void setPadding(int left, int top, int right, int bottom) {
        // The four arguments are not read; only the card's current content padding values are
        // passed back in.
        CardView cardView = (CardView) this.secondary;
        // CardView's own setPadding does nothing; re-setting its content padding makes the card
        // recompute its shadow padding and apply content + shadow padding to itself.
        cardView.setContentPadding(cardView.getContentPaddingLeft(), cardView.getContentPaddingTop(),
                cardView.getContentPaddingRight(), cardView.getContentPaddingBottom());
    }

    public boolean isHidden(NotchLayoutType notchLayoutType) {
        // Small-slot check used by the notch policy methods: true only when the slot's visibility
        // field equals 0.
        return ((ViewVisibilityOwner) this.secondary).smallSlot(notchLayoutType).visibility == 0;
    }

    /**
     * Returns SliderDelegates and any drawable that is neither a LayerDrawable nor a
     * BitmapDrawable unchanged; bitmaps become round-cornered shapes and layer lists are rebuilt
     * layer by layer.
     */
    public Drawable roundDrawable(Drawable drawable, boolean clip) {
        if (drawable instanceof SliderDelegate) {
            ((DrawableCallbackBase) ((SliderDelegate) drawable)).getClass();
            return drawable;
        }
        if (!(drawable instanceof LayerDrawable)) {
            if (!(drawable instanceof BitmapDrawable)) {
                return drawable;
            }
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            // Only the first bitmap seen is stored; later calls leave secondary as it is, and a
            // role whose secondary is not a Bitmap fails this cast.
            if (((Bitmap) this.secondary) == null) {
                this.secondary = bitmap;
            }
            // Eight radii give an x and y radius of 5 pixels to each of the four corners, with no
            // inset or inner shape.
            ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(new float[]{5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f}, null, null));
            // The bitmap repeats horizontally and its edge pixels stretch vertically, so a short
            // track image fills any width of the bar.
            shapeDrawable.getPaint().setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP));
            shapeDrawable.getPaint().setColorFilter(bitmapDrawable.getPaint().getColorFilter());
            // Gravity 3 is left and orientation 1 is horizontal, so the clip reveals the shape
            // from the left as its level rises from 0 to 10000.
            return clip ? new ClipDrawable(shapeDrawable, 3, 1) : shapeDrawable;
        }
        LayerDrawable layerDrawable = (LayerDrawable) drawable;
        int numberOfLayers = layerDrawable.getNumberOfLayers();
        Drawable[] drawableArr = new Drawable[numberOfLayers];
        for (int i = 0; i < numberOfLayers; i++) {
            int id = layerDrawable.getId(i);
            // Only progress and secondaryProgress layers are clipped; in a typical background,
            // secondaryProgress, progress list the background stays whole while the other two fill
            // by level.
            drawableArr[i] = roundDrawable(layerDrawable.getDrawable(i), id == android.R.id.progress || id == android.R.id.secondaryProgress);
        }
        LayerDrawable roundedLayers = new LayerDrawable(drawableArr);
        // The new LayerDrawable starts with default layer settings, so ids, gravity, size and
        // every inset are copied across; without the ids the bar could not find its progress
        // layer.
        for (int i = 0; i < numberOfLayers; i++) {
            roundedLayers.setId(i, layerDrawable.getId(i));
            roundedLayers.setLayerGravity(i, layerDrawable.getLayerGravity(i));
            roundedLayers.setLayerWidth(i, layerDrawable.getLayerWidth(i));
            roundedLayers.setLayerHeight(i, layerDrawable.getLayerHeight(i));
            roundedLayers.setLayerInsetLeft(i, layerDrawable.getLayerInsetLeft(i));
            roundedLayers.setLayerInsetRight(i, layerDrawable.getLayerInsetRight(i));
            roundedLayers.setLayerInsetTop(i, layerDrawable.getLayerInsetTop(i));
            roundedLayers.setLayerInsetBottom(i, layerDrawable.getLayerInsetBottom(i));
            roundedLayers.setLayerInsetStart(i, layerDrawable.getLayerInsetStart(i));
            roundedLayers.setLayerInsetEnd(i, layerDrawable.getLayerInsetEnd(i));
        }
        return roundedLayers;
    }

    public void deliverList(ArrayList arrayList) {
        // Runs under the intake lock after the cancellation check, like the other intake
        // forwarders.
        synchronized (((NotifIntake) this.secondary).lock) {
            ((IslandSession) this.primary).requireNotCancelled();
            ((NotifIntake) this.secondary).owner.host.host.setNotificationWindows(arrayList);
        }
    }

    @Override
    public boolean isExpanded() {
        IslandPresentation islandPresentation = (IslandPresentation) this.secondary;
        // All four must hold: active, attached, no failure reported yet, and no animation running
        // on the notch's fixed button controller.
        return islandPresentation.isActive() && islandPresentation.isAttached() && !islandPresentation.failureReported && !((IslandAnimationController) islandPresentation.host.notchFixedBtn).isAnimationRunning();
    }

    @Override
    public long getDuration() {
        // Returns the presentation's sessionId, not a measured time.
        return ((IslandPresentation) this.secondary).sessionId;
    }

    @Override
    public void reportError(RuntimeException failure) {
        ((IslandPresentation) this.secondary).handleRuntimeFailure(failure);
    }

    @Override
    public RelativeLayout getRootLayout() {
        return (RelativeLayout) ((IslandPresentation) this.secondary).host.imgFlex;
    }

    @Override
    public MotionLayout getMotionLayout() {
        return (MotionLayout) ((IslandPresentation) this.secondary).host.dismissTask;
    }

    @Override
    public void onDismissed() {
        // Clears the static callback only while it still points to this binding's dialog, so a
        // newer dialog registered since is left in place.
        if (ReleaseChecker.updateCallback == (UpdatePromptDialog) this.secondary) {
            ReleaseChecker.updateCallback = null;
        }
    }

    @Override
    public void saveIgnoredVersion(long j) {
        ((Activity) this.primary).getApplicationContext().getSharedPreferences("cook_release_checker", 0).edit().putLong("ignored_version_code", j).putLong("ignored_version_at", System.currentTimeMillis()).apply();
    }

    @Override
    public void setExpanded(boolean expanded) {
        // Does nothing unless the presentation is currently expanded in the sense of isExpanded.
        if (isExpanded()) {
            IslandPresentation islandPresentation = (IslandPresentation) this.secondary;
            // A small card that is no longer visible retires the scope: the failure is reported
            // and the pending action never runs.
            if (!((ExpandedWeatherOwner) (PolicyContinuation) islandPresentation.host.imgFixed).isSmallCardVisible()) {
                islandPresentation.handleRuntimeFailure(new CancellationException("Weather default presentation scope retired"));
                return;
            }
            PendingAction pendingAction = (PendingAction) this.primary;
            // Collapsing runs the pending action at once; expanding first hides the view and
            // defers the action.
            if (!expanded) {
                pendingAction.run();
                return;
            }
            islandPresentation.hideView();
            // Checked again because hideView may have changed the presentation's state.
            if (isExpanded()) {
                Cancelable cancelableAttachReturn = ((ExpandedWeatherOwner) (PolicyContinuation) islandPresentation.host.imgFixed).attachReturn(false, () -> {
                    // Shown: the pending action runs only while this scope is still expanded.
                    if (isExpanded()) {
                        pendingAction.run();
                    }
                }, new CallbackDispatcher(islandPresentation, 8));
                // The cancel handle is kept only while the presentation is active; otherwise the
                // attach is cancelled immediately so its callback cannot fire later.
                if (islandPresentation.isActive()) {
                    islandPresentation.pendingCancels.add(cancelableAttachReturn);
                    return;
                }
                cancelableAttachReturn.cancel();
            }
        }
    }

    @Override
    public boolean saveBitmap(Object data, File file, Options options) {
        // The data must be a Resource holding a BitmapDrawable; its bitmap is rewrapped with the
        // pool in primary and written by the encoder in secondary.
        Resource loadResult = (Resource) data;
        BitmapResource bitmapResource = new BitmapResource(((BitmapDrawable) loadResult.get()).getBitmap(), (BitmapPool) this.primary);
        return ((ResourceEncoder) this.secondary).encode(bitmapResource, file, options);
    }

    @Override
    public boolean openDownloadPage() {
        Activity activity = (Activity) this.primary;
        // Any exception from startActivity, such as no app able to view the page, shows a long
        // toast and returns false instead of propagating.
        try {
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://downloads.example/")));
            return true;
        } catch (Exception e) {
            Toast.makeText(activity, "\u65e0\u6cd5\u6253\u5f00\u4e0b\u8f7d\u9875\u9762\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    @Override
    public int[] getLocation() {
        // A single-element array holding the bgWeatherLayout id.
        return new int[]{R.id.bgWeatherLayout};
    }

    @Override
    public void setListener(TaskDispatcher taskDispatcher) {
        IslandPresentation islandPresentation = (IslandPresentation) this.secondary;
        ((MotionLayout) islandPresentation.host.dismissTask).setTransition(R.id.start, R.id.end);
        CornerRadiusController host = islandPresentation.host;
        ((MotionLayout) host.dismissTask).setProgress(0.0f);
        // The dispatcher runs synchronously on the caller's thread.
        taskDispatcher.run();
    }

    @Override
    public ImageView getIconView() {
        return ((NativeWindowOwner) ((IslandPresentation) this.secondary).host.host).views.realIcon;
    }

    @Override
    public View[] getPageViews() {
        NotchViews notchViews = ((NativeWindowOwner) ((IslandPresentation) this.secondary).host.host).views;
        // The real small layout comes first and the empty one second.
        return new View[]{notchViews.realSmallLayout, notchViews.emptySmallLayout};
    }

    /**
     * Needs kind 16. Every pending key gets value, replacing any older value, then the
     * pending set is emptied. With nothing pending, the map is unchanged.
     */
    public void moveAll(long value) {
        AbstractCollection pending = (LinkedHashSet) this.primary;
        for (Object key : pending) {
            ((HashMap) this.secondary).put(key, value);
        }
        pending.clear();
    }

    public boolean canShowNotch() {
        // The scroller check runs only when canExpandNotch returns false.
        return canExpandNotch() || canShowNotchScroller();
    }

    public AccessibilityService getAccessibilityService() {
        ((IslandSession) this.primary).requireNotCancelled();
        return ((NotifIntake) this.secondary).owner.host.currentService();
    }

    /**
     * Kind 19 handles Download gestures itself and passes every other gesture to the router; other
     * kinds handle Map taps, Torch and the two recording types, and hand any remaining type to the
     * NotchBinding held in the settings' secondary.
     */
    public Cancelable startGesture(int action, GestureSnapshot gestureSnapshot, CallCallback resultCallback) {
        switch (this.kind) {
            case 19: {
                IslandType downloadType = IslandType.Download;
                if (gestureSnapshot.dynamicFunction == downloadType) {
                    // A Download gesture is accepted only for action 1 on an active target with
                    // the mode allowed; every other case throws instead of falling through to the
                    // router.
                    if (action == 1 && gestureSnapshot.isActiveTarget()) {
                        IslandContext islandContext = (IslandContext) this.primary;
                        if (islandContext.config.isModeAllowed(false)) {
                            NotificationSession session = islandContext.session;
                            // The vibration and the task start need the main thread, which
                            // requireMainThread checks first.
                            NotificationSession.requireMainThread();
                            AccessibilityService service = session.currentService();
                            session.timeFormatter.vibrateTouch(service);
                            return islandContext.actionOwner.startDownloadTask(new TaskCompletionCallback(this, 3, resultCallback));
                        }
                    }
                    throw new IllegalStateException("Actual Download gesture no longer admissible");
                }
                return ((AuthorityNode) this.secondary).routeGesture(action, gestureSnapshot, resultCallback);
            }
            default: {
                IslandType mapType = IslandType.Map;
                Cancelable cancelable;
                // Only action 1 on a Map is handled here; a Map gesture with any other action
                // drops into the branch below and ends up delegated.
                if (gestureSnapshot.dynamicFunction == mapType && action == 1) {
                    NavigationIsland navigationIsland = (NavigationIsland) this.secondary;
                    PendingIntent pendingIntent = navigationIsland.contentIntent;
                    if (pendingIntent != null) {
                        try {
                            // From API 34 the send carries options that allow a background
                            // activity start; older versions send the intent with no options.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                                ActivityOptions activityOptionsMakeBasic = ActivityOptions.makeBasic();
                                WindowCompat.allowBackgroundStartInPlace(activityOptionsMakeBasic);
                                pendingIntent.send(navigationIsland.host.context, 0, null, null, null, null, activityOptionsMakeBasic.toBundle());
                            } else {
                                pendingIntent.send();
                            }
                        } catch (PendingIntent.CanceledException unused) {
                        }
                    }
                    // The callback always gets (null, null) for a Map tap, whether or not an
                    // intent was sent, and the returned releaser is built with 0.
                    resultCallback.onResult(null, null);
                    cancelable = new ResourceReleaser(0);
                } else {
                    TaggedHolder taggedHolder = (TaggedHolder) this.primary;
                    IslandType torchType = IslandType.Torch;
                    if (gestureSnapshot.dynamicFunction != torchType) {
                        NotchSettings notchSettings = (NotchSettings) taggedHolder.secondary;
                        IslandType screenType = IslandType.ScreenR;
                        IslandType function = gestureSnapshot.dynamicFunction;
                        if (function == screenType || function == IslandType.VoiceR) {
                            // Recording gestures accept only action 1; any other action throws
                            // with that action's name.
                            if (action != 1) {
                                throw new InvalidStateException("Actual recording input route ".concat(EnumNames.gestureActionName(action)));
                            }
                            // The recording starts only when the target is active, recording is
                            // available and the context's service is the active one; any miss
                            // throws a CancellationException.
                            if (gestureSnapshot.isActiveTarget()) {
                                RecordingBindings recordingBindings = (RecordingBindings) notchSettings.primary;
                                if (recordingBindings.isAvailable()) {
                                    IslandContext islandContext = (IslandContext) notchSettings.holder;
                                    if (islandContext.isActiveService(islandContext.service)) {
                                        RecordingCondition recordingCondition = new RecordingCondition(notchSettings, 10, gestureSnapshot);
                                        RecordingPage recordingPage;
                                        // Screen recording uses the screen bindings' overlay
                                        // controller and voice recording the slot bindings' view
                                        // binder.
                                        if (function == screenType) {
                                            recordingPage = recordingBindings.screenBindings.overlayController;
                                        } else {
                                            recordingPage = recordingBindings.slotBindings.viewBinder;
                                        }
                                        RecordingPage.requireMainThread();
                                        Handler handler = recordingPage.handler;
                                        IslandContext host = recordingPage.host;
                                        RecordingTask recordingTask = new RecordingTask((NativeScene) host, handler, recordingCondition, resultCallback);
                                        recordingTask.runSafely(new RecordingSetupRunnable(recordingPage, recordingTask, 0));
                                        // The task itself is returned as the Cancelable, so
                                        // cancelling it stops the setup run on the recording page.
                                        return recordingTask;
                                    }
                                }
                            }
                            throw new CancellationException("Actual recording gesture retired");
                        }
                        // Any other island type is delegated to another NotchBinding, so its kind
                        // decides how the gesture is handled.
                        cancelable = ((NotchBinding) notchSettings.secondary).startGesture(action, gestureSnapshot, resultCallback);
                    } else {
                        if (action != 1) {
                            throw new InvalidStateException("Actual Torch route ".concat(EnumNames.gestureActionName(action)));
                        }
                        IslandContext islandContext = (IslandContext) taggedHolder.primary;
                        // The torch needs a live flash session and an active target at the moment
                        // of the gesture.
                        if (islandContext.flashSession == null || !gestureSnapshot.isActiveTarget()) {
                            throw new CancellationException("Actual Torch gesture retired");
                        }
                        // The supplier built from the snapshot is passed to the flash session
                        // along with the result callback.
                        cancelable = islandContext.flashSession.scheduleTask(false, new BooleanSupplierAdapter(gestureSnapshot, 1), resultCallback);
                    }
                }
                return cancelable;
            }
        }
    }

    @Override
    public int encodeStrategy(Options options) {
        // Returns 2 for every option set.
        return 2;
    }

    public boolean isFeatureHidden(LayoutType layoutType) {
        // Expanded-slot counterpart of isHidden: true only when the expanded slot's visibility
        // field equals 0.
        return ((ViewVisibilityOwner) this.secondary).expandedSlot(layoutType).visibility == 0;
    }

    /**
     * True when any expanded feature slot has visibility 0 under its condition; single
     * notification, alarm, the four call slots, screen recording and welcome count even when the
     * mode is not allowed.
     */
    public boolean isFeatureActive(boolean z) {
        boolean modeAllowed = ((NativeWindowOwner) this.primary).isModeAllowed(false);
        LayoutType musicType = LayoutType.MUSIC;
        // When z is true, music counts only if its view exists and is actually VISIBLE; when z is
        // false the slot value alone is enough, in both cases only with the mode allowed.
        if (isFeatureHidden(musicType)) {
            View musicView = ((ViewVisibilityOwner) this.secondary).expandedSlot(musicType).view;
            if ((!z || musicView != null && musicView.getVisibility() == View.VISIBLE) && modeAllowed) {
                return true;
            }
        }
        return isFeatureHidden(LayoutType.FIND_DIRECTION) && modeAllowed
                || isFeatureHidden(LayoutType.BLUETOOTH) && modeAllowed
                || isFeatureHidden(LayoutType.FLASH) && modeAllowed
                || isFeatureHidden(LayoutType.NOTIFICATION) && modeAllowed
                || isFeatureHidden(LayoutType.SINGLE_NOTIFICATION)
                || isFeatureHidden(LayoutType.ALARM)
                || isFeatureHidden(LayoutType.CHARGING) && modeAllowed
                || isFeatureHidden(LayoutType.QUICK) && modeAllowed
                || isFeatureHidden(LayoutType.EXPIRY) && modeAllowed
                || isFeatureHidden(LayoutType.FACE_UNLOCK) && modeAllowed
                || isFeatureHidden(LayoutType.UNASSIGNED) && modeAllowed
                || isFeatureHidden(LayoutType.ONGOING_SYSTEM_CALL)
                || isFeatureHidden(LayoutType.ONGOING_OTHER_CALL)
                || isFeatureHidden(LayoutType.INCOMING_SYSTEM_CALL)
                || isFeatureHidden(LayoutType.INCOMING_OTHER_CALL)
                || isFeatureHidden(LayoutType.SCREEN_RECORDING)
                || isFeatureHidden(LayoutType.SILENT_ALERT) && modeAllowed
                || isFeatureHidden(LayoutType.STOPWATCH) && modeAllowed
                || isFeatureHidden(LayoutType.TIMER) && modeAllowed
                || isFeatureHidden(LayoutType.VOICE_RECORDING) && modeAllowed
                || isFeatureHidden(LayoutType.WEATHER) && modeAllowed
                || isFeatureHidden(LayoutType.WELCOME)
                || isFeatureHidden(LayoutType.ANALOG_STANDBY) && modeAllowed
                || isFeatureHidden(LayoutType.DIGITAL_STANDBY) && modeAllowed
                || isFeatureHidden(LayoutType.CRICKET_SCORE) && modeAllowed
                || isFeatureHidden(LayoutType.FOOTBALL_SCORE) && modeAllowed
                || isFeatureHidden(LayoutType.ASK_AI) && modeAllowed
                || isFeatureHidden(LayoutType.DOWNLOAD_UPLOAD) && modeAllowed;
    }

    /**
     * Differs from canExpandNotch's own fallback only in not checking
     * featureController.modeApplied, so it also returns true after the mode has been applied.
     */
    public boolean shouldShowNotch() {
        if (!canExpandNotch()) {
            if (isHidden(NotchLayoutType.NOTIFICATION)) {
                NativeWindowOwner nativeWindowOwner = (NativeWindowOwner) this.primary;
                if (nativeWindowOwner.isModeAllowed(false) && nativeWindowOwner.featureController.getPrefBoolean("auto_extend_notch_with_notification", false)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * NumberKeyListeners, EmojiKeyListeners and null come back unchanged; any other listener is
     * wrapped in a new EmojiKeyListener.
     */
    public KeyListener wrapKeyListener(KeyListener keyListener) {
        if (!(keyListener instanceof NumberKeyListener)) {
            if (keyListener instanceof EmojiKeyListener) {
                return keyListener;
            }
            if (keyListener == null) {
                return null;
            }
            if (keyListener instanceof NumberKeyListener) {
                return keyListener;
            }
            return new EmojiKeyListener(keyListener);
        }
        return keyListener;
    }

    /**
     * True when any indicator, weather, Bluetooth, member offer or notification slot has
     * visibility 0 under its condition; otherwise, with the mode allowed, it asks the current
     * orientation owner's scroller.
     */
    public boolean canShowNotchScroller() {
        NativeWindowOwner nativeWindowOwner = (NativeWindowOwner) this.primary;
        boolean modeAllowed = nativeWindowOwner.isModeAllowed(false);
        if ((!isHidden(NotchLayoutType.CAMERA_INDICATOR) || !nativeWindowOwner.isModeAllowed(true))
                && (!isHidden(NotchLayoutType.MICROPHONE_INDICATOR) || !nativeWindowOwner.isModeAllowed(true))
                && (!isHidden(NotchLayoutType.WEATHER) || !modeAllowed)
                && (!isHidden(NotchLayoutType.BLUETOOTH) || !((ViewVisibilityOwner) this.secondary).suspended || !modeAllowed)
                && (!isHidden(NotchLayoutType.MEMBER_OFFER) || !modeAllowed)
                && (!isHidden(NotchLayoutType.NOTIFICATION) || !modeAllowed)) {
            if (modeAllowed) {
                // Any RuntimeException from looking up the owner or its scroller is treated as
                // false.
                try {
                    NativeWindowOwner currentOwner = AppHolder.requireOrientationOwner();
                    DynamicNotchScroller dynamicNotchScroller = currentOwner.views.smallScroller;
                    if (dynamicNotchScroller != null && dynamicNotchScroller.getContext() != null) {
                        dynamicNotchScroller.getContext();
                        // The scroller qualifies only when the notch is ready and it has no
                        // visible pages.
                        if (currentOwner.isNotchReady() && NotchPageManager.hasNoVisiblePages(dynamicNotchScroller)) {
                            return true;
                        }
                    }
                } catch (RuntimeException unused) {
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Returns false when any listed slot has visibility 0, or when the notification slot is 0 with
     * the auto_hide preference on, which defaults to true; any exception also gives false.
     */
    public boolean canShowWithSuppliers(BooleanSupplier booleanSupplier, BooleanSupplier booleanSupplier2) {
        try {
            if (!isHidden(NotchLayoutType.INCOMING_SYSTEM_CALL) && !isHidden(NotchLayoutType.INCOMING_OTHER_CALL)
                    && !isHidden(NotchLayoutType.ONGOING_SYSTEM_CALL) && !isHidden(NotchLayoutType.ONGOING_OTHER_CALL)
                    && !isHidden(NotchLayoutType.MAP) && !isHidden(NotchLayoutType.CRICKET_SCORE)
                    && !isHidden(NotchLayoutType.FOOTBALL_SCORE) && !isHidden(NotchLayoutType.DOWNLOAD_UPLOAD)
                    && !isHidden(NotchLayoutType.FACE_UNLOCK_ANIMATION)
                    && (!isHidden(NotchLayoutType.MUSIC) || !booleanSupplier.getAsBoolean() && !booleanSupplier2.getAsBoolean())
                    && !isHidden(NotchLayoutType.ALARM) && !isHidden(NotchLayoutType.HOTSPOT)
                    && !isHidden(NotchLayoutType.STOPWATCH) && !isHidden(NotchLayoutType.TIMER)
                    && !isHidden(NotchLayoutType.FLASHLIGHT)
                    && (!isHidden(NotchLayoutType.BLUETOOTH) || ((ViewVisibilityOwner) this.secondary).suspended)
                    && !isHidden(NotchLayoutType.SCREEN_RECORDING) && !isHidden(NotchLayoutType.VOICE_RECORDING)
                    && !isHidden(NotchLayoutType.CHARGING_ANIMATION) && !isHidden(NotchLayoutType.DUMMY_NOTIFICATION)
                    && !isHidden(NotchLayoutType.CAMERA_INDICATOR) && !isHidden(NotchLayoutType.MICROPHONE_INDICATOR)) {
                // The notification slot is checked only after every listed slot passed.
                if (isHidden(NotchLayoutType.NOTIFICATION)) {
                    NativeWindowOwner nativeWindowOwner = (NativeWindowOwner) this.primary;
                    MyAccesibilityService service = nativeWindowOwner.service;
                    if (((SharedPreferences) nativeWindowOwner.preferences.secondary).getBoolean("auto_hide_notch_with_notification", true)) {
                        return false;
                    }
                }
                return true;
            }
        } catch (Exception unused) {
        }
        return false;
    }
    /** What's New page (kind 29, primary is the activity): the shortcuts promo card opens the quick controls. */
    public final void linkToWhatNewShortcutCook() {
        // Needs primary to be an Activity, as for the other What's New links; no extra argument is
        // passed to the quick controls.
        PageManager.openQuickControls((Activity) this.primary, null);
    }

    /** What's New page: the assistant promo card opens the assistant tab. */
    public final void linkToWhatNewSiriCook() {
        // Opens the page registered as root.siri on the activity held in primary.
        PageManager.openPage((Activity) this.primary, "root.siri");
    }

    /** What's New page: the triple notch promo card opens its settings scrolled to the triple notch. */
    public final void linkToWhatNewTripleCook() {
        // TRIPLE_NOTCH is the highlight target handed over, with null as the third argument.
        CookUtils.handleHighlightTarget((Activity) this.primary, "TRIPLE_NOTCH", null);
    }

    /**
     * What's New page: a feature card's "go to settings" button. The cards name no page of their
     * own, so it opens the home tab where the features are set up.
     */
    public final void childUpdateCook(ResourceIds item, HeadingViewHolder holder) {
        // The card item and holder are not read; every card opens the same page.
        PageManager.openPage((Activity) this.primary, "root.home");
    }
}
