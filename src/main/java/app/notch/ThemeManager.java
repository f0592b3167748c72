/*
 * Keeps one activity's views in step with a dark/light mode stored in shared preferences. The
 * constructor registers the manager in a weak per-activity map and attaches a preference listener.
 * When the computed mode differs from the one last applied, applyTheme re-themes ViewThemeApplier
 * entries, recolours views from ViewHelper's colour registry, refreshes the navigation bar and
 * sets the system-bar icon appearance. inflate2 gives new layouts a themed inflater factory while
 * a manager is registered, and otherwise falls back to a context with the night mode overridden.
 * close undoes the registration and can be called more than once.
 */
package app.notch;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.core.view.WindowInsetsControllerCompat;

import com.telrevia.cook.feature.home.MainActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

public final class ThemeManager implements AutoCloseable {
    public boolean closed;
    /**
     * Null until the first applyTheme, so the first call always applies; after that it holds the
     * last mode applied.
     */
    public Boolean lastDarkMode;
    public final MainActivity activity;
    public final SharedPreferences prefs;
    public final ArrayList listeners = new ArrayList();
    public final DispatchRunnable2 refreshTask;
    public final PreferenceChangeListener prefsListener;
    /**
     * Keys are weak so a destroyed activity can be collected, and values are WeakReferences so the
     * map never keeps a manager alive.
     */
    public static final WeakHashMap themeByActivity;

    static {
        themeByActivity = new WeakHashMap();
    }

    /**
     * Registration happens here, so each instance needs a matching close to remove the listener
     * and the map entry.
     */
    public ThemeManager(MainActivity activity) {
        this.refreshTask = new DispatchRunnable2(this, 5);
        this.prefsListener = new PreferenceChangeListener(this, 11);
        this.activity = activity;
        this.prefs = activity.getSharedPreferences("my_languages_pref", 0);
        ThemeManager.themeByActivity.put(activity, new WeakReference(this));
        this.prefs.registerOnSharedPreferenceChangeListener(this.prefsListener);
    }

    public static ContextThemeWrapper createDarkContext(Activity activity, boolean dark) {
        Configuration configuration = new Configuration(activity.getResources().getConfiguration());
        // The & -49 clears the night bits (0x30), then 0x20 marks night or 0x10 not-night; for
        // example, uiMode 0x21 with dark false becomes 0x11.
        configuration.uiMode = (dark ? 0x20 : 16) | configuration.uiMode & -49;
        ContextThemeWrapper wrapper = new ContextThemeWrapper(activity, activity.getTheme());
        wrapper.applyOverrideConfiguration(configuration);
        return wrapper;
    }

    public static View inflate2(Activity activity, int layoutId, ViewGroup parent) {
        WeakReference reference = (WeakReference)ThemeManager.themeByActivity.get(activity);
        ThemeManager manager = reference == null ? null : ((ThemeManager)reference.get());
        // A closed manager is treated as absent, so inflation uses the override context instead.
        if(manager != null && !manager.closed) {
            // The clone's factory can still be set, and the existing factory is passed in so it is
            // wrapped rather than lost; the activity's own inflater is not changed.
            LayoutInflater inflater = LayoutInflater.from(activity).cloneInContext(activity);
            inflater.setFactory2(new ThemeLayoutInflaterFactory(inflater.getFactory2(), activity, manager));
            return inflater.inflate(layoutId, parent, false);
        }

        return LayoutInflater.from(ThemeManager.createDarkContext(activity, ThemeManager.isDarkMode(activity))).inflate(layoutId, parent, false);
    }

    public static boolean isDarkMode(Activity activity) {
        // Mode 2 forces dark; mode 3, also the default when nothing is stored, follows the system
        // night flag; any other value means light.
        int mode = activity.getSharedPreferences("my_languages_pref", 0).getInt("key_current_theme_mode", 3);
        return mode == 2 || mode == 3 && (activity.getResources().getConfiguration().uiMode & 0x30) == 0x20;
    }

    @Override
    public void close() {
        // Repeat calls return early.
        if(this.closed) {
            return;
        }

        this.closed = true;
        this.prefs.unregisterOnSharedPreferenceChangeListener(this.prefsListener);
        // Drops any refreshTask posts still queued on the decor view.
        this.activity.getWindow().getDecorView().removeCallbacks(this.refreshTask);
        ThemeManager.themeByActivity.remove(this.activity);
        this.listeners.clear();
    }

    public final void applyTheme() {
        if(this.closed) {
            return;
        }

        Activity activity = this.activity;
        if(!activity.isFinishing() && !activity.isDestroyed()) {
            boolean dark = ThemeManager.isDarkMode(activity);
            Boolean lastDark = this.lastDarkMode;
            // Only a change of mode gets past this check, so repeated notifications for the same
            // mode do nothing.
            if(lastDark == null || ((boolean)lastDark) != dark) {
                this.lastDarkMode = Boolean.valueOf(dark);
                ContextThemeWrapper wrapper = ThemeManager.createDarkContext(activity, dark);
                ArrayList listeners = this.listeners;
                // Walking backwards lets entries whose views were collected be removed without
                // skipping the next one.
                for(int index = listeners.size() - 1; index >= 0; --index) {
                    ViewThemeApplier applier = (ViewThemeApplier)listeners.get(index);
                    if(applier.viewRef.get() == null) {
                        listeners.remove(index);
                    }
                    else {
                        applier.apply(wrapper, dark);
                    }
                }

                WeakHashMap states = NavBarHelper.activityStates;
                ArrayList origins = (ArrayList)ViewHelper.colorRegistry.get(activity);
                if(origins != null) {
                    boolean darkNow = ThemeManager.isDarkMode(activity);
                    for(int index = origins.size() - 1; index >= 0; --index) {
                        ViewOrigin origin = (ViewOrigin)origins.get(index);
                        View view = origin.viewRef.get();
                        if(view == null) {
                            origins.remove(index);
                        }
                        else {
                            // origin.top is the dark colour and origin.left the light one.
                            // origin.right picks the target: 0 a GradientDrawable background, 1 a
                            // TextView's text colour, 2 a plain background colour; any other case
                            // changes nothing.
                            int color = darkNow ? origin.top : origin.left;
                            int target = origin.right;
                            if(target == 0 && (view.getBackground() instanceof GradientDrawable)) {
                                ((GradientDrawable)view.getBackground()).setColor(color);
                            }
                            else if(target == 1) {
                                ((TextView)view).setTextColor(color);
                            }
                            else if(target == 2) {
                                view.setBackgroundColor(color);
                            }
                        }
                    }
                }

                RootNavigationController navBarState = (RootNavigationController)NavBarHelper.activityStates.get(activity);
                if(navBarState != null) {
                    NavBarHelper.refreshNavBar(navBarState.navBar);
                }

                Window window = activity.getWindow();
                View decorView = activity.getWindow().getDecorView();
                // The compat controller uses the window insets controller from API 30 and the
                // legacy system UI flags before.
                WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, decorView);

                // A light bar appearance means dark icons, so it is the inverse of dark.
                boolean light = !dark;
                controller.setAppearanceLightNavigationBars(light);
                Window window2 = activity.getWindow();
                View decorView2 = activity.getWindow().getDecorView();
                WindowInsetsControllerCompat controller2 = new WindowInsetsControllerCompat(window2, decorView2);

                controller2.setAppearanceLightStatusBars(light);
                activity.getWindow().getDecorView().invalidate();
            }
        }
    }
}
