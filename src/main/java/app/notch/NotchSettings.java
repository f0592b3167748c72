/*
 * Bundles several unrelated helpers that share four untyped slots, holder, primary, secondary and
 * tertiary, whose meaning is set by the constructor that filled them. The roles are notch
 * preferences read through a Context, dialog listener cleanup, action-mode wrapper caching, a
 * fragment store keyed by the fragment's who string, a loader registry over TypeBinding2 entries,
 * a dependency sorter, a call dispatcher, media artwork lookup, ViewPager2 accessibility paging
 * and a glyph table read from a ByteBuffer. Instance methods cast the slots to the type their role
 * expects, so calling one on an instance built for another role fails with ClassCastException.
 * Some roles keep state in the slots across calls, such as the cached package, media ID and title
 * in resolveMediaBitmap or the in-progress set used by the loader lookups. releaseDialogListeners
 * and releaseResources null the slots they consume, so a repeat call skips that part.
 */
package app.notch;

import androidx.core.os.CancellationSignal;
import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.hardware.SensorManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.os.Build;
import android.os.UserManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;

import androidx.viewpager2.widget.ViewPager2;
import androidx.collection.LongSparseArray;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Registry;
import com.telrevia.cook.R;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.appcompat.view.menu.MenuWrapperICS;
import androidx.core.internal.view.SupportMenuItem;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;
import com.bumptech.glide.Registry;

/**
 * Implements the cancel listener so an instance built with the four-argument constructor can be
 * handed to a CancellationSignal; onCancel then reads the view, its container, the animation task
 * and the operation from the slots.
 */
public class NotchSettings implements CancellationSignal.OnCancelListener {
    public static final InstallerCallback listPool = new InstallerCallback(4);
    /**
     * Returned by buildModelLoader when no binding matched but at least one was skipped because it
     * was already being built.
     */
    public static final LoaderFactory emptyLoaderFactory = new LoaderFactory(2);
    public static final LoaderRegistry loaderRegistry = new LoaderRegistry();
    /**
     * The four slots have no fixed type; the constructor used decides what each holds, and the
     * methods cast them accordingly.
     */
    public Object primary;
    public Object secondary;
    public Object tertiary;
    public Object holder;

    /**
     * Dialog role: holder gathers views registered through addClickableView and tertiary gathers
     * animation views, both emptied by releaseDialogListeners. secondary stays null unless set
     * directly and, if it is a Runnable, runs after release.
     */
    public NotchSettings(Dialog dialog) {
        this.holder = new ArrayList();
        this.tertiary = new ArrayList();
        this.primary = dialog;
    }

    /**
     * Glyph role: reads a count from the table, then for each entry stores its codepoint as chars
     * in primary and registers the entry in the CharArrayBuffer held by secondary.
     */
    public NotchSettings(Typeface typeface, ViewTagHelper flatBufferTable) {
        this.tertiary = typeface;
        this.holder = flatBufferTable;
        this.secondary = new CharArrayBuffer(1024);
        // Length of the vector referenced by field 6
        int iA = flatBufferTable.readShort(6);
        int iI;
        if (iA != 0) {
            // The int at the field position is a relative offset to the vector, and the vector's
            // first int is its element count. For example, field offset 8 and tagKey 100 give
            // position 108; if the int there is 20, the count is read at 128.
            int vectorOffset = iA + flatBufferTable.tagKey;
            int vectorStart = ((ByteBuffer) flatBufferTable.data).getInt(vectorOffset) + vectorOffset;
            iI = ((ByteBuffer) flatBufferTable.data).getInt(vectorStart);
        } else {
            iI = 0;
        }
        // Two chars per entry because Character.toChars writes a surrogate pair for codepoints
        // above the Basic Multilingual Plane and one char otherwise, leaving the second slot as
        // zero in that case.
        this.primary = new char[iI * 2];
        // Reads the same field 6 vector a second time, so iI2 always equals iI and the loop fills
        // exactly the array sized above.
        int iA2 = flatBufferTable.readShort(6);
        int iI2;
        if (iA2 != 0) {
            int vectorOffset = iA2 + flatBufferTable.tagKey;
            int vectorStart = ((ByteBuffer) flatBufferTable.data).getInt(vectorOffset) + vectorOffset;
            iI2 = ((ByteBuffer) flatBufferTable.data).getInt(vectorStart);
        } else {
            iI2 = 0;
        }
        for (int i = 0; i < iI2; i++) {
            CodepointTable glyphEntry = new CodepointTable(this, i);
            ViewTagHelper item = glyphEntry.loadTable();
            int iA3 = item.readShort(4);
            // Field 4 stores the codepoint inline as an int rather than through an offset, and an
            // absent field yields codepoint 0.
            int codepoint = iA3 != 0 ? ((ByteBuffer) item.data).getInt(iA3 + item.tagKey) : 0;
            // Entry i writes at char offset i * 2, so entry 3 starts at index 6 whatever width
            // earlier codepoints had.
            Character.toChars(codepoint, (char[]) this.primary, i * 2);
            ViewTagHelper item2 = glyphEntry.loadTable();
            int iA4 = item2.readShort(16);
            int iI3;
            if (iA4 != 0) {
                int vectorOffset = iA4 + item2.tagKey;
                int vectorStart = ((ByteBuffer) item2.data).getInt(vectorOffset) + vectorOffset;
                iI3 = ((ByteBuffer) item2.data).getInt(vectorStart);
            } else {
                iI3 = 0;
            }
            // The check is given whether the entry's field 16 vector has at least one element,
            // before that length is used below.
            ActivityPolicy.checkArgument("invalid metadata codepoint length", iI3 > 0);
            // The same field 16 length is read again and passed to put as 0 and length minus one;
            // a three-element vector gives 0 and 2.
            ViewTagHelper item3 = glyphEntry.loadTable();
            int iA5 = item3.readShort(16);
            int iI4;
            if (iA5 != 0) {
                int vectorOffset = iA5 + item3.tagKey;
                int vectorStart = ((ByteBuffer) item3.data).getInt(vectorOffset) + vectorOffset;
                iI4 = ((ByteBuffer) item3.data).getInt(vectorStart);
            } else {
                iI4 = 0;
            }
            ((CharArrayBuffer) this.secondary).put(glyphEntry, 0, iI4 - 1);
        }
    }

    /**
     * Shallow copy: each of the four lists is new, but the elements are shared with source. The
     * source must hold ArrayLists in all four slots.
     */
    public NotchSettings(NotchSettings source) {
        this.holder = new ArrayList((ArrayList) source.holder);
        this.primary = new ArrayList((ArrayList) source.primary);
        this.secondary = new ArrayList((ArrayList) source.secondary);
        this.tertiary = new ArrayList((ArrayList) source.tertiary);
    }

    /**
     * Code 14 builds the three deques used by finishCall, with tertiary holding the running calls.
     * Code 15 builds the fragment store, with holder as the added list and primary as the active
     * map. Code 18 fills all four slots with Android collections. Any other code gets a pool, an
     * ArrayList, a HashSet and a SimpleArrayMap, the last being the shape that sortDependencies
     * reads from tertiary.
     */
    public NotchSettings(int code) {
        switch (code) {
            case 14:
                this.primary = new ArrayDeque();
                this.secondary = new ArrayDeque();
                this.tertiary = new ArrayDeque();
                break;
            case 15:
                this.holder = new ArrayList();
                this.primary = new HashMap();
                this.secondary = new HashMap();
                break;
            case 18:
                this.holder = new ArrayMap(0);
                this.primary = new SparseArray();
                this.secondary = new LongSparseArray();
                this.tertiary = new ArrayMap(0);
                break;
            default:
                this.primary = new BoundedPool(10);
                this.tertiary = new SimpleArrayMap(0);
                this.holder = new ArrayList();
                this.secondary = new HashSet();
                break;
        }
    }

    /**
     * Stores the four objects without checks. Note that the argument order puts holder first,
     * unlike the field declarations.
     */
    public NotchSettings(Object holder, Object primary, Object secondary, Object tertiary) {
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.holder = holder;
    }

    /**
     * Preferences role. holder keeps the caller's context, and the slots hold three preference
     * files used by the getters below.
     */
    public NotchSettings(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is required");
        }
        this.holder = context;
        UserManager userManager = context.getSystemService(UserManager.class);
        // When the user is still locked, or UserManager is unavailable, it switches to
        // device-protected storage so that the preference files can still be opened.
        // Credential-protected storage is not readable before unlock.
        if (userManager == null || !userManager.isUserUnlocked()) {
            context = context.createDeviceProtectedStorageContext();
        }
        // Mode 4 is the platform's multi-process flag, which makes the preferences reload values
        // written by other processes. The other two files use private mode 0.
        this.primary = context.getSharedPreferences("mySmartPreference", 4);
        this.secondary = context.getSharedPreferences("time_pref_key", 0);
        this.tertiary = context.getSharedPreferences("cook_privacy_indicator_preferences", 0);
    }

    /**
     * Leaves every slot null. Used where slots are filled lazily, such as holder in
     * getExecutorService, or where null is a valid starting cache, as in resolveMediaBitmap.
     */
    public NotchSettings() {
    }

    /**
     * A false supplier aborts with null. Otherwise the bitmap, even a null one, is cached in the
     * tracker only while the tracker's owner is current, and the active flag is cleared at the
     * same time. The bitmap is returned whether or not it was cached.
     */
    public static Bitmap cacheArtwork(Bitmap bitmap, MediaSessionTracker mediaSessionTracker, BooleanSupplier booleanSupplier) {
        if (!booleanSupplier.getAsBoolean()) {
            return null;
        }
        if (mediaSessionTracker.isOwnerCurrent()) {
            mediaSessionTracker.artwork = bitmap;
            mediaSessionTracker.active = false;
        }
        return bitmap;
    }

    public static int defaultNotchWidth(int screenWidth) {
        // The width is 35% of screenWidth, rounded. For example, 1080 gives 378.
        return (int) Math.round(screenWidth * 0.35d);
    }

    /**
     * Returns the drawable's own bitmap when its size already matches the intrinsic size, and a
     * scaled copy otherwise. Any other drawable is rendered into a new ARGB_8888 bitmap. A
     * drawable with no intrinsic size reports -1, which Bitmap.createBitmap rejects with an
     * exception.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            return (bitmap.getWidth() == intrinsicWidth && bitmap.getHeight() == intrinsicHeight) ? bitmap : Bitmap.createScaledBitmap(bitmap, intrinsicWidth, intrinsicHeight, true);
        }
        Bitmap bitmapCreateBitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
        // The bounds are copied before they are changed, and the finally block restores them even
        // if draw throws, so a drawable shared with a live view keeps its layout.
        Rect rect = new Rect(drawable.getBounds());
        try {
            drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
            drawable.draw(new Canvas(bitmapCreateBitmap));
            return bitmapCreateBitmap;
        } finally {
            drawable.setBounds(rect);
        }
    }

    public static boolean supportsNotchSensor(Context context) {
        // Below API 30 the method reports no support without querying sensors.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return false;
        }
        SensorManager sensorManager = context.getSystemService(SensorManager.class);
        // 36 is the hinge angle sensor type
        return sensorManager != null && sensorManager.getDefaultSensor(36) != null;
    }

    /**
     * Depth-first search through the inflated view tree that returns the first accepted ImageView
     * bitmap, taking children in index order. Views that are neither an ImageView nor a ViewGroup
     * yield null.
     */
    public static Bitmap findCoverBitmap(View view, String packageName) {
        if (view == null) {
            return null;
        }
        // -1 is View.NO_ID. getResourceEntryName throws Resources.NotFoundException for an id that
        // has no resource entry, and resolveMediaBitmap catches it.
        String resourceEntryName = view.getId() == -1 ? "NO_ID" : view.getResources().getResourceEntryName(view.getId());
        if (view instanceof ImageView) {
            boolean isMediaCenter = "com.android.mediacenter".equals(packageName);
            // For that one package, only the view whose entry name is image_cover counts; other
            // image views there, such as icons, are skipped.
            if (isMediaCenter && !resourceEntryName.equals("image_cover")) {
                return null;
            }
            Drawable drawable = ((ImageView) view).getDrawable();
            Bitmap bitmapDrawableToBitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : drawableToBitmap(drawable);
            if (isMediaCenter && bitmapDrawableToBitmap != null) {
                // A fully black cover is treated as missing
                Bitmap bitmapCreateScaledBitmap = Bitmap.createScaledBitmap(bitmapDrawableToBitmap, 1, 1, true);
                int pixel;
                try {
                    pixel = bitmapCreateScaledBitmap.getPixel(0, 0);
                } catch (Throwable th) {
                    // Only the temporary copy is recycled. createScaledBitmap can return the
                    // source itself when it is already 1x1, and recycling that would destroy the
                    // bitmap being returned.
                    if (bitmapCreateScaledBitmap != bitmapDrawableToBitmap) {
                        bitmapCreateScaledBitmap.recycle();
                    }
                    throw th;
                }
                // The mask drops alpha, so 0xFF000000 and 0x00000000 both count as black, while
                // 0x80102030 keeps 0x102030 and is accepted.
                int rgb = pixel & 16777215;
                if (bitmapCreateScaledBitmap != bitmapDrawableToBitmap) {
                    bitmapCreateScaledBitmap.recycle();
                }
                if (rgb == 0) {
                    return null;
                }
            }
            return bitmapDrawableToBitmap;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                Bitmap bitmapFindCoverBitmap = findCoverBitmap(viewGroup.getChildAt(i), packageName);
                if (bitmapFindCoverBitmap != null) {
                    return bitmapFindCoverBitmap;
                }
            }
        }
        return null;
    }

    /**
     * Retained fragments are also dropped from the store in tertiary. The put keeps the key with a
     * null value instead of removing it, which is why the listing methods check for null entries.
     * The log line appears only when an entry was actually present.
     */
    public void removeActiveFragment(FragmentStateManager stateManager) {
        FragmentRecord fragment = stateManager.fragment;
        if (fragment.retainInstance) {
            ((FragmentStore) this.tertiary).removeRetainedFragment(fragment);
        }
        if (((HashMap) this.primary).put(fragment.who, null) != null && FragmentLog.isLoggingEnabled(2)) {
            Log.v("FragmentManager", "Removed fragment from active set " + fragment);
        }
    }

    public boolean isIslandEnabled() {
        return ((SharedPreferences) this.primary).getBoolean("isIslandEnabled", false);
    }

    /**
     * Wraps the support menu item with the context held in secondary, so the framework callback in
     * primary gets framework types.
     */
    public boolean dispatchActionItemClicked(androidx.appcompat.view.ActionMode actionModeHost, MenuItem menuItem) {
        return ((ActionMode.Callback) this.primary).onActionItemClicked(getOrCreateActionModeWrapper(actionModeHost), new MenuItemWrapperICS((Context) this.secondary, (SupportMenuItem) menuItem));
    }

    /**
     * Menu wrappers are cached per MenuBuilder in tertiary, so repeated calls for the same menu
     * hand the callback the same wrapper instance.
     */
    public boolean dispatchCreateActionMode(androidx.appcompat.view.ActionMode actionModeHost, MenuBuilder menuBuilder) {
        ActionModeWrapper orCreateActionModeWrapper = getOrCreateActionModeWrapper(actionModeHost);
        SimpleArrayMap wrappers = (SimpleArrayMap) this.tertiary;
        Menu wrapper = (Menu) wrappers.get(menuBuilder);
        if (wrapper == null) {
            wrapper = new MenuWrapperICS((Context) this.secondary, menuBuilder);
            wrappers.put(menuBuilder, wrapper);
        }
        return ((ActionMode.Callback) this.primary).onCreateActionMode(orCreateActionModeWrapper, wrapper);
    }

    /**
     * Unhooks dialog listeners, clears the click listener on each view registered with
     * addClickableView, cancels each registered animation, then empties both lists. After this,
     * primary is null, so a second call returns at once.
     */
    public void releaseDialogListeners() {
        Dialog dialog = (Dialog) this.primary;
        if (dialog == null) {
            return;
        }
        dialog.setOnDismissListener(null);
        ((Dialog) this.primary).setOnCancelListener(null);
        ArrayList arrayList = (ArrayList) this.holder;
        int size = arrayList.size();
        int i = 0;
        int i2 = 0;
        while (i2 < size) {
            Object next = arrayList.get(i2);
            i2++;
            ((View) next).setOnClickListener(null);
        }
        arrayList.clear();
        ArrayList arrayList2 = (ArrayList) this.tertiary;
        int size2 = arrayList2.size();
        while (i < size2) {
            Object next2 = arrayList2.get(i);
            i++;
            ((LottieAnimationView) next2).cancelAnimation();
        }
        arrayList2.clear();
        this.primary = null;
        // secondary is cleared before the callback runs, so the callback fires once per release
        // even if it calls back into this object.
        Runnable runnable = (Runnable) this.secondary;
        this.secondary = null;
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Tries the artwork sources in order: metadata art, the notification's large icon, a cover
     * image found in the notification's inflated layout, and finally the tracker's cached artwork
     * for the same package. A false supplier at any checkpoint gives null, and any exception also
     * gives null. holder, primary and secondary keep the last package, media ID and title across
     * calls.
     */
    public Bitmap resolveMediaBitmap(Context context, MediaController mediaController, Notification notification, String expectedPackage, MediaSessionTracker mediaSessionTracker, BooleanSupplier booleanSupplier) {
        MediaMetadata metadata;
        Bitmap bitmap;
        try {
            if (booleanSupplier.getAsBoolean()) {
                // A controller from the Supplier in tertiary replaces a missing one only when it
                // exposes metadata; a failing supplier counts as no controller.
                if (mediaController == null) {
                    MediaController suppliedController;
                    try {
                        suppliedController = (MediaController) ((Supplier) this.tertiary).get();
                    } catch (Exception unused) {
                        suppliedController = null;
                    }
                    if (suppliedController != null && suppliedController.getMetadata() != null) {
                        mediaController = suppliedController;
                    }
                }
                if (mediaController == null) {
                    metadata = null;
                } else {
                    metadata = mediaController.getMetadata();
                }
                // Without a controller, only the notification is consulted. If it gives no art,
                // control falls through to the cached-artwork check below with a null package.
                if (mediaController == null) {
                    Bitmap artwork = CallLabels.extractArtwork(context, null, notification);
                    if (artwork == null && notification != null && notification.getLargeIcon() != null) {
                        artwork = drawableToBitmap(notification.getLargeIcon().loadDrawable(context));
                    }
                    if (artwork != null) {
                        return cacheArtwork(artwork, mediaSessionTracker, booleanSupplier);
                    }
                } else {
                    if (metadata == null) {
                        bitmap = null;
                    } else {
                        bitmap = CallLabels.extractArtwork(context, metadata, notification);
                    }
                    // The supplier is checked again after the artwork extraction, so work that was
                    // cancelled meanwhile does not touch the cache.
                    String packageName = mediaController.getPackageName();
                    if (!booleanSupplier.getAsBoolean()) {
                        return null;
                    }
                    Icon largeIcon = notification == null ? null : notification.getLargeIcon();
                    mediaSessionTracker.isOwnerCurrent();
                    // holder records the first package seen and is never replaced afterwards. A
                    // controller from another package, or one not matching expectedPackage, drops the cached
                    // artwork and ignores the notification's large icon.
                    String cachedPackage = (String) this.holder;
                    if ((cachedPackage == null || cachedPackage.equals(packageName)) && (expectedPackage == null || expectedPackage.equals(packageName))) {
                        this.holder = packageName;
                    } else {
                        mediaSessionTracker.isOwnerCurrent();
                        if (mediaSessionTracker.isOwnerCurrent()) {
                            mediaSessionTracker.artwork = null;
                        }
                        largeIcon = null;
                    }
                    if (bitmap != null) {
                        return cacheArtwork(bitmap, mediaSessionTracker, booleanSupplier);
                    }
                    if (largeIcon != null) {
                        return cacheArtwork(drawableToBitmap(largeIcon.loadDrawable(context)), mediaSessionTracker, booleanSupplier);
                    }
                    if (notification != null) {
                        RemoteViews remoteViews = notification.contentView;
                        // contentView takes priority over bigContentView. The layout is inflated
                        // against a throwaway FrameLayout parent, and expectedPackage decides the
                        // package-specific cover rule in findCoverBitmap.
                        if (remoteViews != null || notification.bigContentView != null) {
                            try {
                                if (remoteViews == null) {
                                    remoteViews = notification.bigContentView;
                                }
                                bitmap = findCoverBitmap(remoteViews == null ? null : remoteViews.apply(context, new FrameLayout(context)), expectedPackage);
                            } catch (Exception unused2) {
                                bitmap = null;
                            }
                            // Returns here even when no cover was found, so a notification with a
                            // custom layout never reaches the cached-artwork fallback, and its
                            // null result is still passed to cacheArtwork.
                            return cacheArtwork(bitmap, mediaSessionTracker, booleanSupplier);
                        }
                    }
                    String mediaId = metadata == null ? null : metadata.getString("android.media.metadata.MEDIA_ID");
                    String title = metadata == null ? null : metadata.getString("android.media.metadata.TITLE");
                    if (!booleanSupplier.getAsBoolean()) {
                        return null;
                    }
                    // A change of track clears the cached artwork so it cannot be served for the
                    // new item. For example, cached ID "a" and new ID "b" clear the art and store
                    // "b". A null ID or title leaves the cache alone.
                    if (mediaId != null && !mediaId.equals((String) this.primary)) {
                        if (mediaSessionTracker.isOwnerCurrent()) {
                            mediaSessionTracker.artwork = null;
                        }
                        this.primary = mediaId;
                    }
                    if (title != null && !title.equals((String) this.secondary)) {
                        if (mediaSessionTracker.isOwnerCurrent()) {
                            mediaSessionTracker.artwork = null;
                        }
                        this.secondary = title;
                    }
                }
                // With no controller the package is null, so Objects.equals accepts cached art
                // only when the tracker's sessionKey is also null.
                String controllerPackage = mediaController == null ? null : mediaController.getPackageName();
                if (booleanSupplier.getAsBoolean()) {
                    mediaSessionTracker.ensureOwner();
                    if (mediaSessionTracker.artwork != null) {
                        mediaSessionTracker.ensureOwner();
                        if (Objects.equals(mediaSessionTracker.sessionKey, controllerPackage)) {
                            mediaSessionTracker.ensureOwner();
                            return cacheArtwork(mediaSessionTracker.artwork, mediaSessionTracker, booleanSupplier);
                        }
                    }
                }
            }
            return null;
        } catch (Exception unused3) {
            return null;
        }
    }

    /**
     * Read from the second preference file; the default is true when the key was never saved.
     */
    public boolean isNotchShownInLandscape() {
        return ((SharedPreferences) this.secondary).getBoolean("key_show_notch_in_landscape", true);
    }

    /**
     * Style 1 is the default. Style 2 changes the default vertical position in defaultYCoordinate.
     */
    public int getNotchStyle() {
        return ((SharedPreferences) this.primary).getInt("keyNotchStyle", 1);
    }

    /**
     * Removes all four page actions first so that stale actions from a previous page or adapter
     * never remain. It then adds a forward action unless the pager is on the last page and a
     * backward action unless it is on the first. With no adapter, zero items or user input
     * disabled, the pager is left with no page actions.
     */
    public void handleAccessibilityPaging() {
        int backwardAction = android.R.id.accessibilityActionPageRight;
        int forwardAction = android.R.id.accessibilityActionPageLeft;
        ViewPager2 viewPager2 = (ViewPager2) this.tertiary;
        AccessibilityActions.removeAction(viewPager2, android.R.id.accessibilityActionPageLeft);
        AccessibilityActions.notifyChanged(viewPager2, 0);
        AccessibilityActions.removeAction(viewPager2, android.R.id.accessibilityActionPageRight);
        AccessibilityActions.notifyChanged(viewPager2, 0);
        AccessibilityActions.removeAction(viewPager2, android.R.id.accessibilityActionPageUp);
        AccessibilityActions.notifyChanged(viewPager2, 0);
        AccessibilityActions.removeAction(viewPager2, android.R.id.accessibilityActionPageDown);
        AccessibilityActions.notifyChanged(viewPager2, 0);
        if (viewPager2.getAdapter() == null) {
            return;
        }
        int itemCount = viewPager2.getAdapter().getItemCount();
        if (itemCount == 0 || !viewPager2.isUserInputEnabled()) {
            return;
        }
        // Orientation 0 is horizontal. Right-to-left layouts keep the initial pairing, with
        // page-left as forward. For three items at index 0, only forward is added; at index 2,
        // only backward.
        int orientation = viewPager2.getOrientation();
        ConfigSource configSource = (ConfigSource) this.primary;
        HostBridge hostBridge = (HostBridge) this.holder;
        if (orientation == 0) {
            // Forward and backward swap sides in right-to-left layouts
            if (viewPager2.getLayoutDirection() != View.LAYOUT_DIRECTION_RTL) {
                forwardAction = android.R.id.accessibilityActionPageRight;
                backwardAction = android.R.id.accessibilityActionPageLeft;
            }
            if (viewPager2.getCurrentItem() < itemCount - 1) {
                // Forward actions run the bridge in holder and backward actions run the source in
                // primary, in both orientations.
                AccessibilityActions.replaceAction(viewPager2, new AccessibilityActionCompat(forwardAction, null), (view, arguments) -> hostBridge.perform(view));
            }
            if (viewPager2.getCurrentItem() > 0) {
                AccessibilityActions.replaceAction(viewPager2, new AccessibilityActionCompat(backwardAction, null), (view, arguments) -> configSource.perform(view));
                return;
            }
            return;
        }
        if (viewPager2.getCurrentItem() < itemCount - 1) {
            AccessibilityActions.replaceAction(viewPager2, new AccessibilityActionCompat(android.R.id.accessibilityActionPageDown, null), (view, arguments) -> hostBridge.perform(view));
        }
        if (viewPager2.getCurrentItem() > 0) {
            AccessibilityActions.replaceAction(viewPager2, new AccessibilityActionCompat(android.R.id.accessibilityActionPageUp, null), (view, arguments) -> configSource.perform(view));
        }
    }

    /**
     * The default is recomputed from the width passed in, so an unsaved width follows the current
     * screen size.
     */
    public int getNotchWidth(int screenWidth) {
        return ((SharedPreferences) this.primary).getInt("notchWidth", defaultNotchWidth(screenWidth));
    }

    public int getXCoordinate() {
        return ((SharedPreferences) this.primary).getInt("x_coordinate", 0);
    }

    /**
     * With no saved value, the position comes from defaultYCoordinate and so depends on the
     * current notch style.
     */
    public int getYCoordinate() {
        return ((SharedPreferences) this.primary).getInt("y_coordinate", defaultYCoordinate());
    }

    /**
     * The duplicate check runs outside the lock, while the add runs under the list's monitor, the
     * same monitor getFragmentsSnapshot uses when copying. A duplicate throws before any state
     * changes, and the added flag is set only after insertion.
     */
    public void addFragment(FragmentRecord fragmentRecord) {
        if (((ArrayList) this.holder).contains(fragmentRecord)) {
            throw new IllegalStateException("Fragment already added: " + fragmentRecord);
        }
        synchronized (((ArrayList) this.holder)) {
            ((ArrayList) this.holder).add(fragmentRecord);
        }
        fragmentRecord.added = true;
    }

    /**
     * Registering the view lets releaseDialogListeners clear this listener later.
     */
    public void addClickableView(View view, View.OnClickListener onClickListener) {
        ((ArrayList) this.holder).add(view);
        view.setOnClickListener(onClickListener);
    }

    /**
     * Returns one built loader for each binding whose viewClass is cls or one of its supertypes,
     * in registration order. The method is synchronized, and Java locks are reentrant, so build
     * can call back into this registry on the same thread.
     */
    public synchronized ArrayList collectLoaders(Class cls) {
        try {
            ArrayList arrayList = new ArrayList();
            ArrayList arrayList2 = (ArrayList) this.holder;
            int size = arrayList2.size();
            int i = 0;
            while (i < size) {
                Object next = arrayList2.get(i);
                i++;
                TypeBinding2 typeBinding2 = (TypeBinding2) next;
                if (((HashSet) this.secondary).contains(typeBinding2)) {
                    continue;
                } else if (typeBinding2.viewClass.isAssignableFrom(cls)) {
                    ((HashSet) this.secondary).add(typeBinding2);
                    arrayList.add(typeBinding2.binder.build(this));
                    ((HashSet) this.secondary).remove(typeBinding2);
                }
            }
            return arrayList;
        } catch (Throwable th) {
            ((HashSet) this.secondary).clear();
            throw th;
        }
    }

    public synchronized ModelLoader buildModelLoader(Class cls, Class cls2) {
        boolean skipped;
        try {
            ArrayList arrayList = new ArrayList();
            ArrayList arrayList2 = (ArrayList) this.holder;
            int size = arrayList2.size();
            int i = 0;
            skipped = false;
            while (i < size) {
                Object next = arrayList2.get(i);
                i++;
                TypeBinding2 typeBinding2 = (TypeBinding2) next;
                // Skipping an in-progress binding sets skipped. An empty result then returns
                // emptyLoaderFactory instead of throwing.
                if (((HashSet) this.secondary).contains(typeBinding2)) {
                    skipped = true;
                } else if (typeBinding2.viewClass.isAssignableFrom(cls) && typeBinding2.modelClass.isAssignableFrom(cls2)) {
                    ((HashSet) this.secondary).add(typeBinding2);
                    arrayList.add(typeBinding2.binder.build(this));
                    ((HashSet) this.secondary).remove(typeBinding2);
                }
            }
            // More than one match gives a CompositeLoader, a single match is returned as is, and
            // no match without a skip throws NoModelLoaderAvailableException.
            if (arrayList.size() > 1) {
                // The composite receives the object held in tertiary, so this registry must have
                // been built with that slot filled.
                return new CompositeLoader(arrayList, 2, (AuthorityNode) this.tertiary);
            }
            if (arrayList.size() == 1) {
                return (ModelLoader) arrayList.get(0);
            }
            if (skipped) {
                return emptyLoaderFactory;
            }
            throw new Registry.NoModelLoaderAvailableException(cls, cls2);
        } catch (Throwable th) {
            ((HashSet) this.secondary).clear();
            throw th;
        }
    }

    /**
     * Requires ArrayLists in all four slots, as in the copy constructor.
     */
    public synchronized void clearAll() {
        ((ArrayList) this.holder).clear();
        ((ArrayList) this.primary).clear();
        ((ArrayList) this.secondary).clear();
        ((ArrayList) this.tertiary).clear();
    }

    public int defaultYCoordinate() {
        // Style 2 places the notch above the top edge by the dimension plus 8 pixels; a dimension
        // of 6 px gives -14. Any other style gives 15.
        return getNotchStyle() == 2 ? -(((Context) this.holder).getResources().getDimensionPixelSize(R.dimen._2sdp) + 8) : 15;
    }

    /**
     * Depth-first topological sort: tertiary maps each node to the list of its dependencies, and
     * each node is appended only after all of them. For A depending on B and C, and B on C, the
     * output is C, B, A.
     */
    public void sortDependencies(Object node, ArrayList arrayList, HashSet hashSet) {
        // A node already in the output is skipped, so a shared dependency appears once. A node met
        // again while still in the visiting set means the graph has a cycle.
        if (arrayList.contains(node)) {
            return;
        }
        if (hashSet.contains(node)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }
        hashSet.add(node);
        ArrayList arrayList2 = (ArrayList) ((SimpleArrayMap) this.tertiary).get(node);
        if (arrayList2 != null) {
            int size = arrayList2.size();
            for (int i = 0; i < size; i++) {
                sortDependencies(arrayList2.get(i), arrayList, hashSet);
            }
        }
        // The node leaves the visiting set before it is appended, so later branches that reach it
        // only hit the already-output check.
        hashSet.remove(node);
        arrayList.add(node);
    }

    /**
     * Dismisses first, then releases. Since release nulls primary, a later call neither dismisses
     * nor releases again.
     */
    public void dismissDialog() {
        Dialog dialog = (Dialog) this.primary;
        if (dialog != null) {
            dialog.dismiss();
        }
        releaseDialogListeners();
    }

    /**
     * Created lazily on first use; the synchronized method ensures only one pool is ever built.
     * Core size 0 with a SynchronousQueue hands each task straight to a thread, creating a new one
     * when none is idle, and threads idle for 60 seconds exit.
     */
    public synchronized ExecutorService getExecutorService() {
        if (((ThreadPoolExecutor) this.holder) == null) {
            TimeUnit timeUnit = TimeUnit.SECONDS;
            SynchronousQueue synchronousQueue = new SynchronousQueue();
            String str = HexDigits.clientName + " Dispatcher";
            Preconditions.checkParameterNonNull(str, "name");
            this.holder = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, timeUnit, synchronousQueue, new ThreadFactoryImpl(str, false));
        }
        ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) this.holder;
        Preconditions.requireNonNull(threadPoolExecutor);
        return threadPoolExecutor;
    }

    /**
     * Returns null both for an unknown who and for one whose entry was removed, because removal
     * leaves a null value behind.
     */
    public FragmentRecord findActiveFragment(String str) {
        FragmentStateManager stateManager = (FragmentStateManager) ((HashMap) this.primary).get(str);
        if (stateManager != null) {
            return stateManager.fragment;
        }
        return null;
    }

    /**
     * Checks each active fragment's who, and on a mismatch searches that fragment's child store.
     * The first non-null result wins, so a match deeper in an earlier fragment comes before later
     * siblings.
     */
    public FragmentRecord findFragmentRecursive(String str) {
        for (FragmentStateManager stateManager : (Collection<FragmentStateManager>) ((HashMap) this.primary).values()) {
            if (stateManager != null) {
                FragmentRecord fragment = stateManager.fragment;
                if (!str.equals(fragment.who)) {
                    fragment = fragment.childManager.fragmentStore.findFragmentRecursive(str);
                }
                if (fragment != null) {
                    return fragment;
                }
            }
        }
        return null;
    }

    /**
     * The call must be in the running deque in tertiary; removing it under the instance lock keeps
     * removal atomic with other dispatcher updates.
     */
    public void finishCall(okhttp3.Call asyncCall) {
        Preconditions.checkParameterNonNull(asyncCall, "call");
        ArrayDeque runningCalls = (ArrayDeque) this.tertiary;
        synchronized (this) {
            if (!runningCalls.remove(asyncCall)) {
                throw new AssertionError("Call wasn't in-flight!");
            }
        }
        byte[] bArr = HexDigits.emptyBytes;
        ArrayList arrayList = new ArrayList();
        synchronized (this) {
            Iterator it = ((ArrayDeque) this.primary).iterator();
            Preconditions.requireNotNullLabel(it, "readyAsyncCalls.iterator()");
            if (it.hasNext()) {
                if (it.next() != null) {
                    throw new ClassCastException();
                }
                if (((ArrayDeque) this.secondary).size() < 64) {
                    throw null;
                }
            }
            synchronized (this) {
                ((ArrayDeque) this.secondary).size();
                ((ArrayDeque) this.tertiary).size();
            }
        }
        if (arrayList.size() <= 0) {
            return;
        }
        if (arrayList.get(0) == null) {
            getExecutorService();
            throw null;
        }
        throw new ClassCastException();
    }

    /**
     * Either the saved flag or the presence of the sensor enables folding, and the sensor check
     * uses the caller's original context held in holder.
     */
    public boolean isFoldingConfigEnabled() {
        return ((SharedPreferences) this.primary).getBoolean("ConfigFoldingStatus", false) || supportsNotchSensor((Context) this.holder);
    }

    /**
     * Wrappers are matched by identity of the host action mode, so each host keeps one wrapper and
     * every callback for it sees the same object.
     */
    public ActionModeWrapper getOrCreateActionModeWrapper(androidx.appcompat.view.ActionMode actionModeHost) {
        ArrayList arrayList = (ArrayList) this.holder;
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            ActionModeWrapper actionModeWrapper = (ActionModeWrapper) arrayList.get(i);
            if (actionModeWrapper != null && actionModeWrapper.host == actionModeHost) {
                return actionModeWrapper;
            }
        }
        ActionModeWrapper actionModeWrapper2 = new ActionModeWrapper((Context) this.secondary, actionModeHost);
        arrayList.add(actionModeWrapper2);
        return actionModeWrapper2;
    }

    /**
     * Returns state managers for active entries only; keys left with a null value by
     * removeActiveFragment are skipped.
     */
    public ArrayList getActiveFragments() {
        ArrayList arrayList = new ArrayList();
        for (FragmentStateManager stateManager : (Collection<FragmentStateManager>) ((HashMap) this.primary).values()) {
            if (stateManager != null) {
                arrayList.add(stateManager);
            }
        }
        return arrayList;
    }

    /**
     * Unlike getActiveFragments, this keeps a null for each removed entry, so the list size equals
     * the map size.
     */
    public ArrayList getFragmentInstances() {
        ArrayList arrayList = new ArrayList();
        for (FragmentStateManager stateManager : (Collection<FragmentStateManager>) ((HashMap) this.primary).values()) {
            if (stateManager != null) {
                arrayList.add(stateManager.fragment);
            } else {
                arrayList.add(null);
            }
        }
        return arrayList;
    }

    /**
     * Collects the distinct model classes, in registration order, of bindings whose viewClass
     * accepts cls, without building any loader.
     */
    public synchronized ArrayList getDataClasses(Class cls) {
        ArrayList arrayList;
        arrayList = new ArrayList();
        ArrayList arrayList2 = (ArrayList) this.holder;
        int size = arrayList2.size();
        int i = 0;
        while (i < size) {
            Object next = arrayList2.get(i);
            i++;
            TypeBinding2 typeBinding2 = (TypeBinding2) next;
            if (!arrayList.contains(typeBinding2.modelClass) && typeBinding2.viewClass.isAssignableFrom(cls)) {
                arrayList.add(typeBinding2.modelClass);
            }
        }
        return arrayList;
    }

    /**
     * Ends the view's transition in its container so the container can finish detaching the view,
     * then completes the animation task so anything waiting on it can proceed.
     */
    @Override
    public void onCancel() {
        View view = (View) this.holder;
        view.clearAnimation();
        ((ViewGroup) this.primary).endViewTransition(view);
        ((AnimationTask) this.secondary).complete();
        if (FragmentLog.isLoggingEnabled(2)) {
            Log.v("FragmentManager", "Animation from operation " + ((OperationType) this.tertiary) + " has been cancelled.");
        }
    }

    public List getFragmentsSnapshot() {
        ArrayList arrayList;
        // The unlocked emptiness check returns the shared immutable empty list, so callers must
        // not modify the result. A non-empty list is copied under the lock, so callers can iterate
        // while other threads add fragments.
        if (((ArrayList) this.holder).isEmpty()) {
            return Collections.EMPTY_LIST;
        }
        synchronized (((ArrayList) this.holder)) {
            arrayList = new ArrayList((ArrayList) this.holder);
        }
        return arrayList;
    }

    /**
     * On first run, when the v1 marker is unset, it writes both game-mode hide flags as false,
     * sets both markers and returns false. Later runs return the small-notch flag. If only the v2
     * marker is missing, that flag is first copied to the notification flag once: v1 set, v2 unset
     * and a true notch flag give a true notification flag and a true result.
     */
    public boolean migrateGameModePrefs() {
        SharedPreferences sharedPreferences = (SharedPreferences) this.secondary;
        if (!sharedPreferences.getBoolean("cook_dual_notch_getter_default_off_v1", false)) {
            sharedPreferences.edit().putBoolean("hide_small_notch_in_gameMode", false).putBoolean("hide_small_big_notif_in_gameMode", false).putBoolean("cook_dual_notch_getter_default_off_v1", true).putBoolean("cook_game_island_notif_sync_v2", true).apply();
            return false;
        }
        boolean z = sharedPreferences.getBoolean("hide_small_notch_in_gameMode", false);
        if (!sharedPreferences.getBoolean("cook_game_island_notif_sync_v2", false)) {
            sharedPreferences.edit().putBoolean("hide_small_big_notif_in_gameMode", z).putBoolean("cook_game_island_notif_sync_v2", true).apply();
        }
        return z;
    }

    /**
     * Marks the pending task cancelled so the work that holds it can stop, and drops the reference
     * so a repeat call skips it. The binding in secondary is released on every call.
     */
    public void releaseResources() {
        CancelFlag cancelFlag = (CancelFlag) this.tertiary;
        if (cancelFlag != null) {
            cancelFlag.cancelled = true;
            this.tertiary = null;
        }
        ((NotchBinding) this.secondary).release();
    }

    public void addActiveFragment(FragmentStateManager stateManager) {
        FragmentRecord fragment = stateManager.fragment;
        String str = fragment.who;
        HashMap map = (HashMap) this.primary;
        // Only a non-null entry blocks the add, so a who left with a null value by
        // removeActiveFragment can be made active again.
        if (map.get(str) != null) {
            return;
        }
        map.put(fragment.who, stateManager);
        if (FragmentLog.isLoggingEnabled(2)) {
            Log.v("FragmentManager", "Added fragment to active set " + fragment);
        }
    }
}
