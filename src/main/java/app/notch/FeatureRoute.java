/*
 * Groups several unrelated routes in one closable object, chosen by the constructor and its
 * arguments: mode 0 call settings and mode 3 music settings (an activity with a main-thread
 * Handler and an accessibility poll), mode 1 the how-to guide pager, mode 2 a MainActivity success
 * task, mode 4 a size-animation owner for an accessibility service, and mode 5 a page's click and
 * slider bindings. The untyped fields host, target, owner, pending and listener hold different
 * objects in each mode, so every method's casts assume the mode that built the instance. close()
 * tears down per mode and returns early on a second call. Static helpers store a pending call or
 * music permission target with a timestamp in the cook_feature_authorization_gate preferences
 * before opening PermissionActivity, and later treat that mark as valid for 30 minutes.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.zentenix.notchscreenview.activity.CallActivity;
import com.zentenix.notchscreenview.activity.MusicActivity;
import com.zentenix.notchscreenview.activity.PermissionActivity;
import com.zentenix.notchscreenview.customliquid.LiquidSliderView;
import com.telrevia.cook.R;
import com.telrevia.cook.feature.home.MainActivity;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.util.ArrayList;
import java.util.Objects;

public final class FeatureRoute implements AutoCloseable {
    /**
     * Shared by every instance: the time of the last PermissionActivity start from
     * launchMusicPermission, used to drop repeats within 700 ms.
     */
    public static long lastLaunchMillis;
    /**
     * In modes 0 and 3 it marks a started return to MainActivity, while active marks close(); in
     * the other modes it marks close().
     */
    public boolean released;
    // Selects the route this instance serves; fixed by the constructor used.
    public final int mode;
    /**
     * Root View in modes 1 and 5, main-thread Handler in modes 0, 2 and 3, the
     * AccessibilityService in mode 4; being final, close() never clears it.
     */
    public final Object host;

    /**
     * Guide ViewPager2 in mode 1, MainActivity in mode 2, AccessibilityCheckTask poll in modes 0
     * and 3, NativeSizeSource in mode 4, FeatureFlagSupplier gate in mode 5.
     */
    public Object target;
    /**
     * The Activity in modes 0, 3 and 5, the GuideAdapter in mode 1, the start SizeCallback in mode
     * 4; modes 0, 2 and 3 null it in close().
     */
    public Object owner;
    /**
     * PermissionDialogs2 in modes 0 and 3, the guide's source Runnable in mode 1, the end
     * SizeCallback in mode 4, the list of views given click handlers in mode 5; the text setters
     * read it as a root View.
     */
    public Object pending;
    /**
     * Read as a SettingsObserver in modes 0 and 3, where it starts null; PageChangeCallback in
     * mode 1, ShowSuccessTask in mode 2, SizeFinishCallback in mode 4, registered sliders in mode
     * 5.
     */
    public Object listener;
    /**
     * In mode 1 whether the guide has a skip button, which keeps Back visible; in modes 0 and 3
     * set by close(); in mode 4 true while this route owns the size animation; read by
     * isGuideAlive and isReadyToAdvance.
     */
    public boolean active;
    /** Mode 4: the size source bound for notification and for music playback (SourceBinding). */
    public Object notification;
    public Object music;

    /**
     * Mode 5: both lists start empty and are filled by setClickHandler and findSiriSlider, so
     * close() can detach every listener they installed.
     */
    public FeatureRoute(Activity activity, View rootView, FeatureFlagSupplier gate) {
        mode = 5;
        pending = new ArrayList<View>();
        listener = new ArrayList<LiquidSliderView>();
        owner = activity;
        host = rootView;
        target = gate;
    }

    public FeatureRoute(AccessibilityService service, NativeSizeSource sizeSource,
                        SizeCallback startCallback, SizeCallback endCallback,
                        SizeFinishCallback finishCallback) {
        mode = 4;
        // Only the service is null-checked; the size source and callbacks are stored as given, and
        // both SourceBindings wrap the same size source.
        Objects.requireNonNull(service, "actual service");
        host = service;
        target = sizeSource;
        owner = startCallback;
        pending = endCallback;
        listener = finishCallback;
        notification = new SourceBinding(sizeSource);
        music = new SourceBinding(sizeSource);
    }

    public FeatureRoute(Activity activity, View rootView, Runnable source, boolean hasSkipButton) {
        mode = 1;
        // The page callback is only created here; if the pager lookup fails the constructor throws
        // before anything is registered on views.
        listener = new PageChangeCallback(this, 2);
        host = rootView;
        pending = source;
        active = hasSkipButton;
        target = rootView.findViewById(R.id.viewHTUpager);
        if (target == null) {
            throw new IllegalStateException("Missing original guide pager");
        }
        owner = new GuideAdapter();
        ((ViewPager2) target).setAdapter((GuideAdapter) owner);
        boolean dark = ThemeManager.isDarkMode(activity);
        int[] ids = {R.id.dots_indicator, R.id.dotsBig_indicator};
        // Both dot indicators are optional; each one found gets theme-dependent colors and follows
        // the pager.
        for (int id : ids) {
            DotsIndicator indicator = rootView.findViewById(id);
            if (indicator == null) {
                continue;
            }
            indicator.setDotsColor(activity.getColor(dark ? R.color.white_10 : R.color.black_10));
            indicator.setSelectedDotColor(activity.getColor(dark ? R.color.light_blue : R.color.dark_blue));
            indicator.setViewPager2((ViewPager2) target);
        }
        ((ViewPager2) target).registerOnPageChangeCallback((PageChangeCallback) listener);
        // Both next buttons share AutoAdvanceTask code 0 and skip uses code 1; bindClick silently
        // skips ids absent from this layout.
        bindClick(R.id.btnext, new AutoAdvanceTask(this, 0));
        bindClick(R.id.btBignext, new AutoAdvanceTask(this, 0));
        bindClick(R.id.skip, new AutoAdvanceTask(this, 1));
        bindClick(R.id.llskip, new DeferredAction2(this, 24, activity));
        bindClick(R.id.backButton, new MultiActionRunnable(this, hasSkipButton, activity, 0));
        // Sets the labels and button visibility for the page shown at construction.
        updateNavigationButtons(((ViewPager2) target).getCurrentItem());
    }

    /**
     * Does nothing after close(); otherwise marks the adapter active and starts the Lottie
     * animation only on holders whose views are attached to a window.
     */
    public void playGuideAnimations() {
        if (released) {
            return;
        }
        GuideAdapter adapter = (GuideAdapter) owner;
        adapter.active = true;
        for (HtuPageViewHolder holder : adapter.holders) {
            if (holder.itemView.isAttachedToWindow()) {
                LottieAnimationView av = holder.animationView;
                av.playAnimation();
            }
        }
    }

    public void updateNavigationButtons(int position) {
        int count = ((GuideAdapter) owner).getItemCount();
        // The last page shows the finish label and hides Skip; with 4 pages, position 3 is
        // completing and positions 0 to 2 show next.
        boolean completing = position == count - 1;
        int label = completing ? R.string.finish : R.string.next;
        View rootView = (View) host;
        TextView middle = rootView.findViewById(R.id.textOnboarding);
        TextView large = rootView.findViewById(R.id.textBigOnboarding);
        if (middle != null) {
            middle.setText(label);
        }
        if (large != null) {
            large.setText(label);
        }
        View skip = rootView.findViewById(R.id.skip);
        if (skip != null) {
            skip.setVisibility(completing ? View.GONE : View.VISIBLE);
        }
        View back = rootView.findViewById(R.id.backButton);
        if (back != null) {
            // Back shows past the first page, or on every page when the guide was built with a
            // skip button.
            back.setVisibility(position > 0 || active ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Casts target to MainActivity, as the mode 2 constructor sets it; true only while active, not
     * released, and the activity is neither finishing nor destroyed.
     */
    public static boolean isGuideAlive(FeatureRoute guide) {
        return guide.active && !guide.released &&
                ((MainActivity) guide.target) != null &&
                !((MainActivity) guide.target).isFinishing() &&
                !((MainActivity) guide.target).isDestroyed();
    }

    public void bindClick(int viewId, Runnable action) {
        View view = ((View) host).findViewById(viewId);
        if (view == null) {
            return;
        }
        // Clicks pass through a ClickDispatcher3 wrapper carrying the action; mode 1 close()
        // clears these listeners by the same ids.
        view.setOnClickListener(new ClickDispatcher3(this, 15, action));
    }


    public LiquidSliderView findSiriSlider(String idName) {
        View view = findViewByName(idName);
        // Throws when the id name resolves to no view or to a view of another type; a found slider
        // is recorded once, so repeated lookups do not duplicate it in the list close() walks.
        if (!(view instanceof LiquidSliderView slider)) {
            throw new IllegalStateException(
                    StringFormatter.format("Missing original Siri slider: ", idName));
        }
        ArrayList<LiquidSliderView> registered = (ArrayList<LiquidSliderView>) listener;
        if (!registered.contains(slider)) {
            registered.add(slider);
        }
        return slider;
    }

    /**
     * Mode 0 requires a CallActivity owner, mode 5 (a page's bindings, where active marks the page
     * shown) any activity until close, and every other mode a MusicActivity.
     */
    public boolean isActivityAlive() {
        // Modes 0 and 3 (the default branch) refuse once close() has set active or a return has
        // set released; mode 5 ignores active.
        switch (mode) {
            case 0:
                return !active && !released && ((Activity) owner) != null &&
                        !((Activity) owner).isFinishing() && !((Activity) owner).isDestroyed() &&
                        ((Activity) owner) instanceof CallActivity;
            case 5:
                return !released && ((Activity) owner) != null &&
                        !((Activity) owner).isFinishing() && !((Activity) owner).isDestroyed();
            default:
                return !active && !released && ((Activity) owner) != null &&
                        !((Activity) owner).isFinishing() &&
                        !((Activity) owner).isDestroyed() &&
                        ((Activity) owner) instanceof MusicActivity;
        }
    }

    public void returnToFeature() {
        switch (mode) {
            case 0: {
                if (!isActivityAlive()) {
                    return;
                }
                // released is set before the activities start so a second tap fails
                // isActivityAlive; it is reset when a start throws, so the return can be tried
                // again.
                released = true;
                Activity activity = (Activity) owner;
                int returnState = CallActivity.DEFAULT_STATE;
                CallActivity.lastBackPressTime = SystemClock.elapsedRealtime();
                try {
                    // MainActivity is brought up with CLEAR_TOP and SINGLE_TOP, then CallActivity
                    // is reordered to the front, and this activity finishes.
                    activity.startActivity(new Intent(activity, MainActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    activity.startActivity(new Intent(activity, CallActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    activity.finish();
                } catch (RuntimeException exception) {
                    released = false;
                    android.util.Log.e("CookCallRoute", "Actual Call settings return failed", exception);
                }
                ((Handler) host).removeCallbacks((AccessibilityCheckTask) target);
                unregisterCallObserver();
                return;
            }
            default: {
                if (!isActivityAlive()) {
                    return;
                }
                // Same start sequence as the call route, but without a catch and without finishing
                // the activity; the handler and observer stay until close().
                released = true;
                int returnState = MusicActivity.DEFAULT_STATE;
                MusicActivity.lastBackPressTime = SystemClock.elapsedRealtime();
                ((Activity) owner).startActivity(new Intent((Activity) owner, MainActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                ((Activity) owner).startActivity(new Intent((Activity) owner, MusicActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                return;
            }
        }
    }

    public void unregisterCallObserver() {
        // Nothing to do without an observer or activity; listener is nulled afterwards even when
        // unregistering throws, so later calls return early.
        if ((SettingsObserver) listener == null || (Activity) owner == null) {
            return;
        }
        try {
            ((Activity) owner).getContentResolver()
                    .unregisterContentObserver((SettingsObserver) listener);
        } catch (RuntimeException exception) {
            android.util.Log.e("CookCallRoute", "Listener observer cleanup failed", exception);
        }
        listener = null;
    }

    public static void clearCallPending(Context context) {
        // Removes all three call-pending keys in one apply(); the music keys are left alone.
        context.getSharedPreferences("cook_feature_authorization_gate", Context.MODE_PRIVATE)
                .edit()
                .remove("call_pending_target")
                .remove("call_pending_at")
                .remove("call_pending_enable")
                .apply();
    }

    private static final String CALL_ACTIVITY = "com.zentenix.notchscreenview.activity.CallActivity";
    private static final String CALL_PENDING_KEY = "call_pending_target";
    private static final String CALL_PENDING_AT_KEY = "call_pending_at";
    private static final String CALL_PENDING_ENABLE_KEY = "call_pending_enable";

    public static void launchCallPermission(Activity activity, String source, boolean enable) {
        // The pending mark is written before PermissionActivity starts, so it already exists when
        // that activity returns; a failed start removes it again.
        activity.getSharedPreferences("cook_feature_authorization_gate", Context.MODE_PRIVATE).edit()
                .putString(CALL_PENDING_KEY, CALL_ACTIVITY)
                .putLong(CALL_PENDING_AT_KEY, System.currentTimeMillis())
                .putBoolean(CALL_PENDING_ENABLE_KEY, enable)
                .apply();
        try {
            Intent returnIntent = activity.getIntent();
            Intent permissionIntent = new Intent(activity, PermissionActivity.class)
                    .putExtra("imfromact", source)
                    .putExtra("cook_permission_return_component", CALL_ACTIVITY);
            // Extras are copied from the calling activity's own intent onto the permission intent.
            CookUtils.copyHighlightExtras(returnIntent, permissionIntent);
            activity.startActivity(permissionIntent);
        } catch (RuntimeException exception) {
            clearCallPending(activity);
            android.util.Log.e("CookCallRoute", "Actual permission Activity could not start", exception);
        }
    }

    public static boolean isCallPending(Context context) {
        android.content.SharedPreferences preferences = context.getSharedPreferences(
                "cook_feature_authorization_gate", Context.MODE_PRIVATE);
        // Only a mark naming CallActivity counts; any other or missing value returns false without
        // clearing.
        if (!CALL_ACTIVITY.equals(preferences.getString(CALL_PENDING_KEY, ""))) {
            return false;
        }
        long elapsed = System.currentTimeMillis() -
                preferences.getLong(CALL_PENDING_AT_KEY, 0L);
        // Valid only with a positive timestamp no more than 30 minutes old: stored at t, a check
        // at t+10 min gives 600000 ≤ 1800000 and returns true, while t+31 min, a zero timestamp or
        // a clock that moved backwards clears the mark.
        if (preferences.getLong(CALL_PENDING_AT_KEY, 0L) > 0L &&
                elapsed >= 0L && elapsed <= RECENT_WINDOW_MS) {
            return true;
        }
        clearCallPending(context);
        return false;
    }

    public static boolean isCallPermissionReturn(Activity activity) {
        // Recognises a PermissionActivity opened by launchCallPermission through its
        // return-component extra.
        return activity instanceof PermissionActivity && activity.getIntent() != null &&
                CALL_ACTIVITY.equals(activity.getIntent()
                        .getStringExtra("cook_permission_return_component"));
    }

    public static void showCallUnavailable(Activity activity) {
        // Ignored for a null, finishing or destroyed activity; otherwise a long toast is shown and
        // the activity finishes.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            android.widget.Toast.makeText(activity,
                    "会员功能凭证暂时不可用，请从首页重试", android.widget.Toast.LENGTH_LONG).show();
            activity.finish();
        }
    }

    /**
     * Asks the system for the call-screening role (or, on Huawei, opens the default-apps screen).
     * A device without the role flow is logged and left as it is.
     */
    public static void requestCallRole(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        try {
            Intent roleIntent = ActivityPolicy.createCallScreeningRoleIntent(activity);
            // A null intent from ActivityPolicy starts nothing.
            if (roleIntent != null) {
                activity.startActivity(roleIntent);
            }
        } catch (RuntimeException exception) {
            android.util.Log.w("CookCallRoute", "Call screening role request unavailable", exception);
        }
    }

    /**
     * Mode 3 builds the music route, any other mode the call route; both keep an accessibility
     * poll as target. Both reject a null activity.
     */
    public FeatureRoute(Activity activity, int mode) {
        this.mode = mode;
        // Mode 3 builds the handler and poll before its null check and throws
        // IllegalArgumentException; the default path throws NullPointerException from
        // requireNonNull.
        switch (mode) {
            case 3:
                host = new Handler(Looper.getMainLooper());
                target = new AccessibilityCheckTask(this, 0);
                if (activity == null) {
                    throw new IllegalArgumentException("Music route Activity required");
                }
                this.owner = activity;
                this.pending = new PermissionDialogs2(activity);
                return;
            default:
                host = new Handler(Looper.getMainLooper());
                target = new AccessibilityCheckTask(this, 0);
                this.owner = Objects.requireNonNull(activity, "Call Activity required");
                this.pending = new PermissionDialogs2(activity);
                return;
        }
    }

    /**
     * Mode 2: the ShowSuccessTask is kept in listener so close() can remove it from the handler.
     */
    public FeatureRoute(MainActivity activity) {
        mode = 2;
        host = new Handler(Looper.getMainLooper());
        listener = new ShowSuccessTask(this, 21);
        target = activity;
    }

    public static boolean isMusicPending(Context context) {
        android.content.SharedPreferences preferences = context.getSharedPreferences(
                "cook_feature_authorization_gate", Context.MODE_PRIVATE);
        if (!MUSIC_ACTIVITY.equals(preferences.getString(PENDING_KEY, ""))) {
            return false;
        }
        long opened = preferences.getLong(PENDING_AT_KEY, 0L);
        // Unlike isCallPending there is no lower bound on elapsed time, so a timestamp in the
        // future still counts; an expired mark removes only the two music keys.
        if (opened > 0L && System.currentTimeMillis() - opened <= RECENT_WINDOW_MS) {
            return true;
        }
        preferences.edit().remove(PENDING_KEY).remove(PENDING_AT_KEY).apply();
        return false;
    }

    public static void showMusicUnavailable(Activity activity) {
        // Acts only on a live MusicActivity; any other activity is left open.
        if (!(activity instanceof MusicActivity) || activity.isFinishing() ||
                activity.isDestroyed()) {
            return;
        }
        android.widget.Toast.makeText(activity, "会员功能凭证暂时不可用，请从首页重试",
                android.widget.Toast.LENGTH_LONG).show();
        activity.finish();
    }

    public static void launchMusicPermission(Activity activity, String source) {
        // The mark is refreshed before the throttle check, so even a dropped repeat restarts the
        // 30-minute window.
        activity.getSharedPreferences("cook_feature_authorization_gate", Context.MODE_PRIVATE).edit()
                .putString(PENDING_KEY, MUSIC_ACTIVITY)
                .putLong(PENDING_AT_KEY, System.currentTimeMillis())
                .apply();
        long now = System.currentTimeMillis();
        // Drops starts within 700 ms of the previous start: calls at 1000 and 1500 ms start once,
        // and a third at 1800 ms starts again.
        if (now - lastLaunchMillis < 700L) {
            return;
        }
        lastLaunchMillis = now;
        try {
            activity.startActivity(new Intent(activity, PermissionActivity.class)
                    .putExtra("imfromact", source)
                    .putExtra("cook_permission_return_component", MUSIC_ACTIVITY));
        } catch (RuntimeException exception) {
            android.util.Log.e("CookMusicRoute", "Permission Activity could not start", exception);
        }
    }

    /**
     * 30 × 60000 = 1800000 ms, used by both the call and music pending checks.
     */
    private static final long RECENT_WINDOW_MS = 30 * 60_000L;
    private static final String PENDING_KEY = "music_pending_target";
    private static final String PENDING_AT_KEY = "music_pending_at";
    private static final String MUSIC_ACTIVITY = "com.zentenix.notchscreenview.activity.MusicActivity";

    public void setPromotionText(int id, String text) {
        // pending must be a root View here; a missing id or a non-TextView is ignored.
        View view = ((View) pending).findViewById(id);
        if (!(view instanceof TextView textView)) {
            return;
        }
        if (text != null) {
            // The first override saves the original text in a tag and later overrides keep that
            // tag, so passing null restores the text shown before any override.
            if (view.getTag(R.id.cookPromotionUnit1) == null) {
                view.setTag(R.id.cookPromotionUnit1, textView.getText());
            }
            textView.setText(text);
            return;
        }
        Object unit = view.getTag(R.id.cookPromotionUnit1);
        if (unit instanceof CharSequence sequence) {
            textView.setText(sequence);
        }
    }

    public View findViewByName(String idName) {
        Context context = (Activity) owner;
        // Needs owner to be an Activity and host a View; the id is resolved by name in the
        // activity's package, and 0 means no such id, giving null.
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        return id == 0 ? null : ((View) host).findViewById(id);
    }

    public void unregisterMusicObserver() {
        // Same rule as unregisterCallObserver: skipped when empty, listener cleared even after a
        // failure.
        SettingsObserver registered = (SettingsObserver) listener;
        if (registered == null || (Activity) owner == null) {
            return;
        }
        try {
            ((Activity) owner).getContentResolver().unregisterContentObserver(registered);
        } catch (RuntimeException exception) {
            android.util.Log.e("CookMusicRoute", "Listener observer cleanup failed", exception);
        }
        listener = null;
    }

    public void bindOrientationOwner() {
        // Only the service currently held by AppHolder may own the animation, and only before
        // close().
        if (released || AppHolder.getService() != ((AccessibilityService) host)) {
            throw new IllegalStateException("Native animation requires its current orientation owner");
        }
        SizeAnimator.checkMainThread();
        NotchBinding currentOwner = SizeAnimator.activeOwner;
        // Installs a NotchBinding for this route when none exists; an existing owner is accepted
        // only if both its primary and secondary are this route, so re-binding succeeds and any
        // other owner throws.
        if (currentOwner == null) {
            SizeAnimator.activeOwner = new NotchBinding(this, 24, this);
        } else if (((FeatureRoute) currentOwner.primary) != this ||
                ((FeatureRoute) currentOwner.secondary) != this) {
            throw new IllegalStateException("Release the native size animation owner before installing another");
        }
        active = true;
    }

    public boolean isReadyToAdvance() {
        // True while not closed, active, and the gate supplier reports true.
        return !released && active && ((FeatureFlagSupplier) target).getAsBoolean();
    }

    /**
     * Writes the decimal form of value, so 42 shows "42"; pending is read as a root View and the
     * id must name a TextView.
     */
    public void setNumericText(int id, long value) {
        ((TextView) ((View) pending).findViewById(id))
                .setText(Long.toString(value));
    }

    public void setClickHandler(String idName, Runnable handler) {
        View view = findViewByName(idName);
        // A missing id is skipped; a found view is recorded before its listener is set, so mode 5
        // close() can detach it.
        if (view == null) {
            return;
        }
        ((ArrayList<View>) pending).add(view);
        view.setOnClickListener(new ClickAction4(this, 5, handler));
    }

    public void setGuardedClickHandler(String idName, Runnable handler) {
        // Same registration, with the handler wrapped in a RouteRunnable.
        setClickHandler(idName, new RouteRunnable(this, 9, handler));
    }

    @Override
    public void close() {
        switch (mode) {
            // Modes 0 and 3 use active as their closed flag because released already marks a
            // started return; the other modes use released.
            case 0: {
                if (active) {
                    return;
                }
                // removeCallbacksAndMessages(null) drops every post on this route's handler,
                // including the accessibility poll, before the observer and dialogs are released.
                active = true;
                ((Handler) host).removeCallbacksAndMessages(null);
                unregisterCallObserver();
                if ((PermissionDialogs2) pending != null) {
                    ((PermissionDialogs2) pending).release();
                }
                pending = null;
                owner = null;
                break;
            }
            case 1: {
                if (released) {
                    return;
                }
                released = true;
                // Unregisters the page callback and clears the five button listeners bindClick may
                // have set, then stops every holder's animation and detaches the adapter.
                ViewPager2 pager = (ViewPager2) target;
                pager.unregisterOnPageChangeCallback((PageChangeCallback) listener);
                int[] ids = {R.id.btnext, R.id.btBignext, R.id.skip, R.id.llskip, R.id.backButton};
                for (int id : ids) {
                    View view = ((View) host).findViewById(id);
                    if (view != null) {
                        view.setOnClickListener(null);
                    }
                }
                GuideAdapter adapter = (GuideAdapter) owner;
                adapter.active = false;
                for (HtuPageViewHolder holder : adapter.holders) {
                    holder.animationView.cancelAnimation();
                }
                adapter.holders.clear();
                pager.setAdapter(null);
                break;
            }
            case 2: {
                if (released) {
                    return;
                }
                // Removes the queued ShowSuccessTask, then drops the references to the activity
                // and other state.
                active = false;
                ((Handler) host).removeCallbacks((ShowSuccessTask) listener);
                released = true;
                pending = null;
                owner = null;
                target = null;
                break;
            }
            case 3: {
                if (active) {
                    return;
                }
                active = true;
                ((Handler) host).removeCallbacksAndMessages(null);
                unregisterMusicObserver();
                if ((PermissionDialogs2) pending != null) {
                    ((PermissionDialogs2) pending).release();
                }
                pending = null;
                owner = null;
                break;
            }
            case 4: {
                if (released) {
                    return;
                }
                released = true;
                // Must run on the main thread; the global owner is cleared only if this route
                // installed it, and another route's animations keep running.
                SizeAnimator.checkMainThread();
                NotchBinding currentOwner = SizeAnimator.activeOwner;
                if (currentOwner != null && ((FeatureRoute) currentOwner.primary) == this) {
                    SizeAnimator.activeOwner = null;
                    // Walks a copy of the animator map's values, cancelling only the animators
                    // tied to this owner.
                    ArrayList<Object> animators = new ArrayList<>(SizeAnimator.animators.values());
                    for (Object entry : animators) {
                        SizeAnimator animator = (SizeAnimator) entry;
                        if (animator.owner == currentOwner) {
                            animator.cancel(false);
                        }
                    }
                }
                active = false;
                break;
            }
            default: {
                if (released) {
                    return;
                }
                released = true;
                active = false;
                // Detaches every click listener and slider listener recorded by setClickHandler
                // and findSiriSlider, then empties both lists.
                for (View view : (ArrayList<View>) pending) {
                    view.setOnClickListener(null);
                }
                for (LiquidSliderView slider : (ArrayList<LiquidSliderView>) listener) {
                    slider.setOnValueChangeListener(null);
                    slider.setOnValueCommitListener(null);
                }
                ((ArrayList<View>) pending).clear();
                ((ArrayList<LiquidSliderView>) listener).clear();
                break;
            }
        }
    }
}
