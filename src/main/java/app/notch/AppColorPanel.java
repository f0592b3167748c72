/*
 * Builds and runs a screen section that shows a searchable app list. The constructor finds the
 * list, search box, empty text, loading view, reset button and auto switch under a root view. It
 * then wires an adapter, a text watcher, a preference listener and two click listeners, and draws
 * the first state. refreshViews sets the switch icon and every visibility from the flags, the load
 * future and the adapter count, and reload reapplies the adapter filter before redrawing. close
 * tears all of this down once and drops the references, after which refreshViews and reload do
 * nothing.
 */
package app.notch;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrevia.cook.R;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import androidx.fragment.app.Fragment;

public final class AppColorPanel implements AutoCloseable {
    public List appList = Collections.emptyList();
    public Activity activity;
    public final long instanceId =
            ActivityColorRegistry.instanceCounter.incrementAndGet();
    public final Handler uiHandler =
            new Handler(Looper.getMainLooper());
    /**
     * A single background thread; close calls shutdownNow, so the executor accepts no new work
     * after that.
     */
    public final ExecutorService executor =
            Executors.newSingleThreadExecutor(new NamedDaemonThreadFactory(0));
    public final TextWatcherAdapter searchWatcher =
            new TextWatcherAdapter(this, 0);
    public final PreferenceChangeListener prefsListener =
            new PreferenceChangeListener(this, 0);
    public RecyclerView recyclerView;
    public EditText searchInput;
    public TextView emptyText;
    public View loadingView;
    public View resetButton;
    public ImageView autoSwitch;
    public SharedPreferences prefs;
    public AppColorAdapter adapter;
    public boolean searchActive;
    public boolean loading;
    public Future loadTask;
    public boolean closed;
    public CookDisplayRequest scope;

    public AppColorPanel(Activity activity, View root) {
        this.activity = activity;
        recyclerView = (RecyclerView) ActivityColorRegistry.requireView(
                root,
                R.id.rvBgColorAppList,
                RecyclerView.class
        );
        searchInput = (EditText) ActivityColorRegistry.requireView(
                root,
                R.id.etSearch,
                EditText.class
        );
        emptyText = (TextView) ActivityColorRegistry.requireView(
                root,
                R.id.txtNoFound,
                TextView.class
        );
        loadingView = ActivityColorRegistry.requireView(
                root,
                R.id.loadingLayout,
                View.class
        );
        resetButton = ActivityColorRegistry.requireView(
                root,
                R.id.btnReset,
                View.class
        );
        autoSwitch = (ImageView) ActivityColorRegistry.requireView(
                root,
                R.id.imgSwitchAutoByAppIcon,
                ImageView.class
        );
        // Mode 0 is Context.MODE_PRIVATE; the listener registered on this object below is
        // unregistered in close before prefs is set to null.
        prefs = activity.getSharedPreferences("time_pref_key", 0);
        adapter = new AppColorAdapter(
                activity,
                new ActionRef(
                        this,
                        3),
                new NotifController(this)
        );

        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        searchInput.addTextChangedListener(searchWatcher);
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        resetButton.setOnClickListener(
                new NotchColorClickListener(this, 0)
        );
        autoSwitch.setOnClickListener(
                new NotchColorClickListener(this, 1)
        );

        // Every view field is assigned by this point, which refreshViews needs to set the switch
        // icon and the first visibilities.
        refreshViews();
    }

    public final boolean isUsable() {
        return !closed && CallLabels.canShowActivity(activity);
    }

    public final void refreshViews() {
        // After close the view fields are null, so this guard must come before any view access.
        if (closed) return;
        // The switch state is read through CookLauncherUtils.getTimePreferences, not through the
        // prefs field.
        autoSwitch.setImageResource(
                CookLauncherUtils.getTimePreferences(activity).getBoolean("key_auto_color_app_wise", false)
                        ? R.drawable.switch_on_new
                        : R.drawable.switch_off_new
        );
        // loading is set when the load fails, and searchActive when it ends (and by the search), so
        // the indicator shows only while the submitted load still runs.
        boolean loadRunning = !loading && loadTask != null && !loadTask.isDone();
        loadingView.setVisibility(!searchActive && loadRunning ? View.VISIBLE : View.GONE);
        // The list, hidden while the apps load, shows once they are in.
        recyclerView.setVisibility(!searchActive && loadRunning ? View.GONE : View.VISIBLE);
        // The empty message shows only for a search with no results, for example searchActive true
        // and 0 items; with 3 items, or with no search, it stays hidden.
        emptyText.setVisibility(searchActive && adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void close() {
        // A second call returns here; setting closed first makes refreshViews and reload return
        // early from now on.
        if (closed) return;
        closed = true;
        if (scope != null) scope.close();
        scope = null;
        // cancel(true) may interrupt a running load; the executor is then shut down, and
        // removeCallbacksAndMessages with a null token drops everything already queued on
        // uiHandler.
        if (loadTask != null) loadTask.cancel(true);
        loadTask = null;
        executor.shutdownNow();
        uiHandler.removeCallbacksAndMessages(null);
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        searchInput.removeTextChangedListener(searchWatcher);
        resetButton.setOnClickListener(null);
        autoSwitch.setOnClickListener(null);
        // On a BaseActivity, the dialog found by its tag is dismissed with state loss allowed, so
        // this does not throw if the activity state is already saved.
        if (activity instanceof BaseActivity baseActivity) {
            Fragment dialog = baseActivity.fragmentManager()
                    .findFragmentByTag("notch_by_app_color_dialog");
            if (dialog instanceof AlertDialogStyler) {
                ((AlertDialogStyler) dialog).dismissAllowingStateLoss();
            }
        }
        recyclerView.setAdapter(null);
        // Unregister only if the registry still points at this panel.
        Reference registered = (WeakReference) ActivityColorRegistry.panels.get(activity);
        // If the weak reference has been cleared, get() yields null and the registry entry is left
        // in place.
        Object panel = registered == null ? null : (AppColorPanel) registered.get();
        if (panel == this) {
            ActivityColorRegistry.panels.remove(activity);
        }
        // Drops every reference to the activity, views, adapter and prefs, after they have been
        // detached above.
        appList = Collections.emptyList();
        activity = null;
        recyclerView = null;
        searchInput = null;
        emptyText = null;
        loadingView = null;
        resetButton = null;
        autoSwitch = null;
        adapter = null;
        prefs = null;
    }

    public final void reload() {
        // This returns when the panel is closed or when the activity fails
        // CallLabels.canShowActivity, so adapter is non-null past this line.
        if (!isUsable()) return;
        adapter.applyFilter();
        refreshViews();
    }
}
