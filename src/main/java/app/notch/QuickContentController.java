/*
 * Drives a quick-settings panel inside an accessibility service's overlay view. attach finds views
 * by resource name, binds buttons and slider touch, and registers preference, broadcast and
 * settings listeners, whose events can lead to refreshTask, which requestRefresh posts on the main
 * handler. loadContent reads toggles, apps, contacts, flags and colours on the main thread, then
 * hands them to a single-thread worker under a loadGeneration token; a newer load cancels the
 * pending one. sessionActive keeps actions from overlapping, and sessionCounter tokens tag each
 * action. close tears everything down once and raises both counters, so the tokens held by older
 * loads and sessions no longer equal the current counters.
 */
package app.notch;

import android.content.res.Configuration;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.zentenix.notchscreenview.service.MyAccesibilityService;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class QuickContentController implements AutoCloseable
{
    /**
     * Checked through canHandle and isValid, and asked to run sessions through runLatest. Its
     * owner and resource fields are cast to the scene and view controller types in
     * runIfSessionActive.
     */
    public final QuickJobGuard owner;
    public MyAccesibilityService service;
    public RelativeLayout contentView;
    public Context appContext;
    public QuickSettingsStore dataSource;
    public SharedPreferences timePrefs, quickSettingsPrefs, smartPrefs, aiSettingsPrefs;
    public ExecutorService worker;
    public CancellableTask pendingLoad;
    /**
     * Each controller owns this Handler, so clearing it in close removes only messages this
     * controller posted.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed "VOLUME" and "BRIGHTNESS". syncSliders stores either "STATE_READ" or "UNAVAILABLE: "
     * plus the error message.
     */
    public final LinkedHashMap statusMap = new LinkedHashMap();
    /**
     * Every view wired by bindButton is kept here so that close can remove its click listener.
     */
    public final ArrayList clickViews = new ArrayList();
    public final ArrayList pendingViews = new ArrayList();
    public final ArrayList contactItems= new ArrayList();
    public final ArrayList appItems = new ArrayList();
    public RecyclerView shortcutList;
    public RecyclerView quickAppsList;
    public RecyclerView contactsList;
    public ProgressBar volumeBar;
    public ProgressBar brightnessBar;
    public DeviceControls deviceControls;
    /**
     * This is volatile, so a check made off the main thread still sees close.
     */
    public volatile boolean closed;
    /**
     * Set while an action is in progress. The seek handler, sendAction and runIfSessionActive all
     * refuse to start while it is true.
     */
    public boolean sessionActive;
    public boolean receiverRegistered;
    public boolean observerRegistered;
    public boolean loaded;
    /** A refresh was asked for while a load was running; it runs once that load is applied. */
    public boolean quickReady;
    /**
     * Raised by each loadContent and by close. A task's token matches only while no newer load has
     * started and the controller is open.
     */
    public long loadGeneration;
    public long sessionCounter;
    public final ActionRunnable3 refreshTask = new ActionRunnable3(this, 1);
    public final PreferenceChangeListener prefListener = new PreferenceChangeListener(this, 20);
    public final EventReceiver receiver = new EventReceiver(this, 6);
    public final SettingsObserver settingsObserver = new SettingsObserver(this, mainHandler, 4);

    public QuickContentController(QuickJobGuard owner)
    {
        this.owner = owner;
    }

    public final void attach(MyAccesibilityService service, RelativeLayout contentView)
    {
        ensureMainThread();
        // Rejects a second attach, and an attach after close, even if the first attach failed.
        if (closed || this.contentView != null) throw new IllegalStateException("Quick content attach is one-shot");
        this.service = Objects.requireNonNull(service);
        this.contentView = Objects.requireNonNull(contentView);
        this.appContext = service.getApplicationContext();
        // Any failure partway through calls close, which skips the preferences, receiver and
        // observer that were never registered and then rethrows.
        try
        {
            // Each findView throws if the id is missing or has the wrong view class, which sends
            // control to the catch below.
            shortcutList = (RecyclerView) findView("recyclerShortcutTool", RecyclerView.class);
            quickAppsList = (RecyclerView) findView("rvQuickApps", RecyclerView.class);
            contactsList = (RecyclerView) findView("rvContacts", RecyclerView.class);
            volumeBar = (ProgressBar) findView("volume_progress_bar", ProgressBar.class);
            brightnessBar = (ProgressBar) findView("brightness_seekbar", ProgressBar.class);
            dataSource = new QuickSettingsStore(service);
            timePrefs = appContext.getSharedPreferences("time_pref_key", 0);
            quickSettingsPrefs = appContext.getSharedPreferences("QuickSettingsPrefs", 0);
            smartPrefs = appContext.getSharedPreferences("mySmartPreference", 0);
            aiSettingsPrefs = appContext.getSharedPreferences("cook_ai_settings", 0);
            worker = Executors.newSingleThreadExecutor();
            deviceControls = new DeviceControls(service, mainHandler, new ActionRunnable3(this, 2));
            bindButton("btnVolumeDown", new ActionRunnable3(this, 3));
            bindButton("btnVolumeUp", new ActionRunnable3(this, 4));
            bindButton("buttonLockQuick", new ActionRunnable3(this, 5));
            bindButton("buttonScreenshot", new ActionRunnable3(this, 6));
            bindButton("buttonStandByQuick", new ActionRunnable3(this, 7));
            bindButton("buttonSettingQuick", new ActionRunnable3(this, 8));
            bindButton("edt_controls", new ActionRunnable3(this, 9));
            bindButton("llQuickAskAI", new ActionRunnable3(this, 0));
            volumeBar.setOnTouchListener(new SeekTouchListener(this, 0));
            brightnessBar.setOnTouchListener(new SeekTouchListener(this, 1));
            // All four stores share the one prefListener, so close can unregister the same object
            // from each.
            for (SharedPreferences p : new SharedPreferences[] { timePrefs, quickSettingsPrefs, smartPrefs, aiSettingsPrefs })
            {
                p.registerOnSharedPreferenceChangeListener(prefListener);
            }
            final IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            filter.addAction("android.media.RINGER_MODE_CHANGED");
            filter.addAction("android.media.VOLUME_CHANGED_ACTION");
            filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
            filter.addAction("android.os.action.POWER_SAVE_MODE_CHANGED");
            filter.addAction("android.location.MODE_CHANGED");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                appContext.registerReceiver(receiver, filter, 2);
            else
                appContext.registerReceiver(receiver, filter);
            // Set only after registration succeeds, so close does not unregister a receiver that
            // was never registered.
            receiverRegistered = true;
            for (String name : new String[] { "screen_brightness", "accelerometer_rotation" })
            {
                appContext.getContentResolver().registerContentObserver(Settings.System.getUriFor(name), false, settingsObserver);
                // The flag is set once the first system URI is registered. The airplane-mode
                // registration below reuses the same observer, and close removes all its
                // registrations with one unregister call.
                observerRegistered = true;
            }
            appContext.getContentResolver().registerContentObserver(Settings.Global.getUriFor("airplane_mode_on"), false, settingsObserver);
        }
        catch (RuntimeException e)
        {
            close();
            throw e;
        }
    }
    /**
     * True between a successful attach and close. close sets closed and nulls contentView.
     */
    public final boolean isAttached()
    {
        return !closed && contentView != null;
    }

    /**
     * Removing the queued task before posting merges several triggers that arrive before the
     * handler runs into a single refreshTask run.
     */
    public final void requestRefresh()
    {
        if (closed) return;
        mainHandler.removeCallbacks(refreshTask);
        mainHandler.post(refreshTask);
    }

    /**
     * Checks that the owner can handle type 1 before sessionActive is raised. The flag stays set
     * after a successful call and is cleared here only if runLatest throws. Unlike sendAction,
     * this does not check isAttached.
     */
    public final void startSession()
    {
        ensureConnected(1);
        sessionActive = true;
        final long token = ++sessionCounter;
        try
        {
            owner.runLatest(new ActionHandler(owner, 0), new SessionOptions(4), new ResultCallback11(2, token, this));
        }
        catch (RuntimeException | Error e)
        {
            sessionActive = false;
            throw e;
        }
    }
    /**
     * Returns silently when detached or busy. A failure before or during the giver call is shown
     * through reportError instead of being thrown, and sessionActive is reset.
     */
    public final void sendAction(int type, PinnedListener giver)
    {
        if (!isAttached() || sessionActive) return;
        try
        {
            ensureConnected(type);
            sessionActive = true;
            final long token = ++sessionCounter;
            giver.onEvent(new ResultDispatcher(this, appContext, token, 8));
        }
        catch (Exception e)
        {
            sessionActive = false;
            reportError(e);
        }
    }

    /**
     * Throws if detached or if a session is already active. It holds sessionActive only while the
     * action runs and checks that the owner's scene still shows this exact view controller and
     * that it is visible. The finally block clears the flag on every path, including when the
     * action throws.
     */
    public final void runIfSessionActive(Runnable action)
    {
        ensureMainThread();
        if (!isAttached() || sessionActive) throw new IllegalStateException("Quick launch content unavailable");
        sessionActive = true;
        try
        {
            if (!owner.isValid() || ((NativeScene) owner.owner).volumeSession != (QuickViewController) owner.resource || !((QuickViewController) owner.resource).isVisibleNow())
            {
                throw new IllegalStateException("Quick launch session unavailable");
            }
            action.run();
        }
        finally
        {
            sessionActive = false;
        }
    }

    /**
     * Always answers through the callback. If detached, it reports an error at once and returns a
     * ResourceReleaser(0). Otherwise the reads and colour work happen here on the main thread, and
     * the returned task carries the worker's future.
     */
    public final Cancelable loadContent(ResultCallback12 callback)
    {
        ensureMainThread();
        if (!isAttached())
        {
            callback.onResult(null, new IllegalStateException("Quick content not attached"));
            return new ResourceReleaser(0);
        }
        // A newer load cancels the one in flight, and a queued refresh is dropped because this
        // load supersedes it.
        if (pendingLoad != null) pendingLoad.cancel();
        mainHandler.removeCallbacks(refreshTask);
        final long token = ++loadGeneration;
        final CancellableTask task = new CancellableTask(this, token);
        pendingLoad = task;
        try
        {
            final ArrayList quickToggles = dataSource.getQuickSettingList();
            final ArrayList selectedApps = dataSource.getSelectedApps();
            final ArrayList favoriteContacts = dataSource.getFavoriteContacts();
            final PanelFlags flags = dataSource.buildConfig();
            final boolean darkMode = (appContext.getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
            // Color.parseColor throws IllegalArgumentException for a malformed stored value. The
            // catch below then clears pendingLoad and reports the error through the callback.
            final int notchTextColor = Color.parseColor(smartPrefs.getString("NotchTextColor", "#FFFFFF"));
            // In dark mode the accent is a fixed blue and the primary and icon colours are white.
            // In light mode all three use the stored NotchTextColor.
            final int accentColor = darkMode ? Color.rgb(0x00, 0x7A, 0xFF) : notchTextColor;
            final int primaryColor = darkMode ? 0xFFFFFFFF : notchTextColor;
            final int r = Color.red(accentColor);
            final int g = Color.green(accentColor);
            final int b = Color.blue(accentColor);
            // Black or white text, whichever reads better on the accent colour
            final int luminance = (r * 299 + g * 587 + b * 114) / 1000;
            final int contrastColor = luminance > 128 ? 0xFF000000 : 0xFFFFFFFF;
            final int iconColor = darkMode ? 0xFFFFFFFF : notchTextColor;
            final ListSettings colors = new ListSettings(darkMode, primaryColor, contrastColor, iconColor, accentColor);
            final Context context = appContext;
            // The future is stored on the task so that cancelling the task can reach the running
            // job. submit throws if the executor has been shut down, which also ends in the catch.
            task.future = worker.submit(new ContactLoader(this, selectedApps, task, context, favoriteContacts, quickToggles, colors, flags, callback));
            return task;
        }
        catch (Exception e)
        {
            pendingLoad = null;
            callback.onResult(null, e);
        }
        return task;
    }

    /**
     * Tints nine icon buttons, the AI label and both progress bars with colors.tintColor. A
     * missing or wrongly typed id throws from findView partway through the loop.
     */
    public final void applyColors(ListSettings colors)
    {
        final String[] iconIds = {
                "buttonLockQuick", "buttonStandByQuick", "buttonSettingQuick",
                "buttonScreenshot", "edt_controls", "btnVolumeDown", "btnVolumeUp",
                "btnBrightnessDown", "btnBrightnessUp"
        };
        for (String id : iconIds)
            ((ImageView) findView(id, ImageView.class)).setColorFilter(colors.tintColor);
        ((TextView) findView("tvAskAI", TextView.class)).setTextColor(colors.tintColor);
        volumeBar.setProgressTintList(ColorStateList.valueOf(colors.tintColor));
        brightnessBar.setProgressTintList(ColorStateList.valueOf(colors.tintColor));
    }

    /**
     * The action is wrapped in ClickAction4 rather than set directly, and the view is recorded for
     * close.
     */
    public final void bindButton(String name, Runnable action)
    {
        View v = findView(name, View.class);
        clickViews.add(v);
        v.setOnClickListener(new ClickAction4(this, 2, action));
    }

    /**
     * Returns false, leaving the touch unconsumed, when detached, busy, or for any event other
     * than down or move. Once past those checks it returns true, even when the change fails.
     */
    public final boolean handleSeekTouch(View view, MotionEvent motion, boolean volume)
    {
        if (!isAttached() || sessionActive) return false;
        final int action = motion.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) return false;
        if (view.getWidth() <= 0)
        {
            reportError(new IllegalStateException("Quick progress width is zero"));
            return false;
        }
        // In right-to-left layouts the position is measured from the right edge. For example, on a
        // view 200 px wide a touch at x = 50 gives 0.25 left-to-right and 150/200 = 0.75
        // right-to-left. The clamp keeps touches outside the bar within 0 to 1.
        float x = view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? view.getWidth() - motion.getX() : motion.getX();
        final float fraction = Math.max(0f, Math.min(1f, x / view.getWidth()));
        try
        {
            if (volume)
            {
                final DeviceControls actuator = deviceControls;
                actuator.checkUsable();
                // Stream 3 is AudioManager.STREAM_MUSIC. The level is truncated, so fraction 0.5
                // with a maximum of 15 requests level 7.
                final int requested = (int) (fraction * actuator.getAudioManager().getStreamMaxVolume(3));
                boolean immediate = action == MotionEvent.ACTION_DOWN;
                actuator.checkUsable();
                actuator.checkUsable();
                final int target = Math.max(0, Math.min(actuator.getAudioManager().getStreamMaxVolume(3), requested));
                // A touch-down may step all the way to the target, a move only one step
                int remaining = 1;
                if (immediate)
                {
                    actuator.checkUsable();
                    // The maximum plus one steps is enough to go from any level to any other, so a
                    // touch-down can reach the target at once.
                    remaining = 1 + actuator.getAudioManager().getStreamMaxVolume(3);
                }
                while (remaining-- > 0)
                {
                    actuator.checkUsable();
                    int current = actuator.getAudioManager().getStreamVolume(3);
                    if (current == target) break;
                    actuator.checkUsable();
                    // Direction 1 raises the volume and -1 lowers it by one step. Flag 0 shows no
                    // system volume UI.
                    actuator.getAudioManager().adjustStreamVolume(3, current < target ? 1 : -1, 0);
                    actuator.checkUsable();
                    // A step that leaves the level unchanged throws here, and the catch below
                    // reports it.
                    if (actuator.getAudioManager().getStreamVolume(3) == current)
                    {
                        throw new IllegalStateException("Volume adjustment had no effect");
                    }
                }
            }
            else
            {
                // The fraction maps onto 0 to 255, so the middle of the bar gives 127.
                deviceControls.setBrightness((int) (fraction * 255), new CallbackDispatcher(this, 19));
            }
            // The bars are re-read from the device after each change, so they show the real level
            // rather than the touch position.
            if (isAttached()) syncSliders();
        }
        catch (Exception e)
        {
            reportError(e);
        }
        return true;
    }

    /**
     * Volume and brightness are read in separate try blocks, so a failure in one still lets the
     * other bar update. Each outcome is written to statusMap.
     */
    public final void syncSliders()
    {
        final LinkedHashMap status = statusMap;
        try
        {
            deviceControls.checkUsable();
            volumeBar.setMax(deviceControls.getAudioManager().getStreamMaxVolume(3));
            deviceControls.checkUsable();
            volumeBar.setProgress(deviceControls.getAudioManager().getStreamVolume(3));
            status.put("VOLUME", "STATE_READ");
        }
        catch (Exception e) { status.put("VOLUME", "UNAVAILABLE: " + e.getMessage()); }
        try
        {
            brightnessBar.setMax(255);
            deviceControls.checkUsable();
            // Settings.System.getInt without a default throws SettingNotFoundException if the
            // value is absent, and that case is recorded as UNAVAILABLE.
            brightnessBar.setProgress(Settings.System.getInt(deviceControls.context.getContentResolver(), "screen_brightness"));
            status.put("BRIGHTNESS", "STATE_READ");
        }
        catch (Exception e) { status.put("BRIGHTNESS", "UNAVAILABLE: " + e.getMessage()); }
    }

    public final void reportError(Exception e)
    {
        e.toString();
        // After close, appContext is null, so errors reported by late callbacks are dropped
        // without a toast.
        if (appContext != null) showError(appContext, e);
    }

    public final View findView(String name, Class type)
    {
        // getIdentifier resolves the name in the app's own package. An unknown name yields no
        // view, and isInstance is false for null, so a missing view and a wrong type both throw.
        final int id = contentView.getResources().getIdentifier(name, "id", appContext.getPackageName());
        final View v = contentView.findViewById(id);
        if (!type.isInstance(v)) throw new IllegalStateException("Missing actual Quick view " + name);
        return (View) type.cast(v);
    }

    @Override
    public final void close()
    {
        // Safe to call more than once, since later calls return at once. Raising both counters
        // makes the tokens of in-flight loads and sessions stale.
        ensureMainThread();
        if (closed) return;
        closed = true;
        loadGeneration++;
        sessionCounter++;
        if (pendingLoad != null) pendingLoad.cancel();
        pendingLoad = null;
        // Removes refreshTask and anything else this controller posted, so no queued work runs
        // against the fields nulled below.
        mainHandler.removeCallbacksAndMessages(null);
        // Every cleanup step runs; failures are collected and reported together
        final ArrayList failures = new ArrayList();
        try { if (receiverRegistered) appContext.unregisterReceiver(receiver); } catch (RuntimeException e) { failures.add(e); }
        try { if (observerRegistered) appContext.getContentResolver().unregisterContentObserver(settingsObserver); } catch (RuntimeException e) { failures.add(e); }
        receiverRegistered = observerRegistered = false;
        for (SharedPreferences p : new SharedPreferences[] { timePrefs, quickSettingsPrefs, smartPrefs, aiSettingsPrefs })
        {
            if (p == null) continue;
            try { p.unregisterOnSharedPreferenceChangeListener(prefListener); } catch (RuntimeException e) { failures.add(e); }
        }
        try { if (deviceControls != null) deviceControls.close(); } catch (RuntimeException e) { failures.add(e); }
        try { if (worker != null) worker.shutdownNow(); } catch (RuntimeException e) { failures.add(e); }
        // Listeners are removed from bound buttons, sliders and list children so that those views
        // no longer reach this controller.
        for (Object v : clickViews) ((View) v).setOnClickListener(null);
        if (volumeBar != null) volumeBar.setOnTouchListener(null);
        if (brightnessBar != null) brightnessBar.setOnTouchListener(null);
        for (RecyclerView list : new RecyclerView[] { shortcutList, quickAppsList, contactsList })
        {
            if (list == null) continue;
            for (int i = 0; i < list.getChildCount(); i++) list.getChildAt(i).setOnClickListener(null);
            list.setAdapter(null);
            list.setLayoutManager(null);
            list.getRecycledViewPool().clear();
        }
        clickViews.clear();
        pendingViews.clear();
        contactItems.clear();
        appItems.clear();
        // Nulling contentView and the other references also makes isAttached false, even for code
        // that does not check closed.
        service = null;
        contentView = null;
        appContext = null;
        dataSource = null;
        deviceControls = null;
        worker = null;
        aiSettingsPrefs = smartPrefs = quickSettingsPrefs = timePrefs = null;
        shortcutList = quickAppsList = contactsList = null;
        volumeBar = brightnessBar = null;
        // The exception is thrown only after all cleanup has run. The first failure is the cause
        // and the rest are attached as suppressed exceptions.
        if (!failures.isEmpty())
        {
            IllegalStateException failure = new IllegalStateException("Quick content cleanup failed", (Throwable) failures.get(0));
            for (int i = 1; i < failures.size(); i++) failure.addSuppressed((Throwable) failures.get(i));
            throw failure;
        }
    }

    public final void ensureConnected(int type)
    {
        // The message includes the action's name from EnumNames.actionName, so a failed check
        // shows which action type was refused.
        if (!owner.canHandle(type)) throw new IllegalStateException("Quick owner NOT_CONNECTED: ".concat(EnumNames.actionName(type)));
    }

    public static void ensureMainThread()
    {
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("Main thread required");
    }

    /**
     * Decodes a contact photo in two passes: the first reads only the bounds, and the second
     * decodes with a power-of-two sample size. The stream is opened twice because the first decode
     * uses it up. Throws SecurityException without the READ_CONTACTS permission.
     */
    public static BitmapDrawable loadContactPhoto(Context context, Uri uri) throws IOException 
    {
        if (context.checkSelfPermission("android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED)
        {
            throw new SecurityException("READ_CONTACTS denied");
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream input = context.getContentResolver().openInputStream(uri))
        {
            if (input == null) throw new IllegalStateException("Missing contact photo");
            BitmapFactory.decodeStream(input, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw new IllegalStateException("Invalid contact photo");
        // Halve the sample size until the photo fits in 256x256
        bounds.inSampleSize = 1;
        while (bounds.outWidth / bounds.inSampleSize > 256 || bounds.outHeight / bounds.inSampleSize > 256) bounds.inSampleSize *= 2;
        bounds.inJustDecodeBounds = false;
        try (InputStream input = context.getContentResolver().openInputStream(uri))
        {
            Bitmap bitmap = BitmapFactory.decodeStream(input, null, bounds);
            // A stream that is null on the second open also reaches this check, because decoding
            // it yields no bitmap.
            if (bitmap == null) throw new IllegalStateException("Contact photo decode failed");
            return new BitmapDrawable(context.getResources(), bitmap);
        }
    }

    /**
     * Logs the error under the tag "CookQuickLive" and shows a short toast. A SecurityException
     * gets a permission hint, a message starting with "Bluetooth" gets a Bluetooth hint, and
     * anything else gets a general unavailable message.
     */
    public static void showError(Context context, Exception error)
    {
        Log.w("CookQuickLive", error.toString());
        final String message;
        if (error instanceof SecurityException) message = "请先授予此功能所需权限";
        else if (error.getMessage() != null && error.getMessage().startsWith("Bluetooth")) message = "蓝牙未能切换，请在系统中操作";
        else message = "当前功能暂不可用";
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
