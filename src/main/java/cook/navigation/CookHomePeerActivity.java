/*
 * Hosts a single peer page, chosen by the launching intent or saved state, inside a bare
 * FrameLayout, with PageManager owning the page stack. onCreate and onNewIntent call
 * restoreFromBundle, which validates page and section and resets flags. For the
 * "settings.quick_controls" page it also starts a CatalogLoader whose PeerDeliveryTask holds a
 * weak reference and the current generation. attachPage opens the page only while resumed, before
 * state is saved and once attachPending is set, then restores the saved stack and hands the
 * section to the page's QuickContactPicker via deliverSection. The generation counter goes up on
 * each restart, finish and destroy. Every failure path releases the activity from PageManager and
 * finishes.
 */
package cook.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.notch.CallLabels;
import app.notch.BaseActivity;
import app.notch.CatalogLoader;
import app.notch.HomePeerPages;
import app.notch.NotchFeatureState;
import app.notch.PageManager;
import app.notch.ViewImportanceStore;
import app.notch.PeerDeliveryTask;
import app.notch.PreDrawHandler;
import app.notch.QuickContactPicker;

public final class CookHomePeerActivity extends BaseActivity {
    public static final int NONE = 0;

    /**
     * PAGE_KEY and SECTION_KEY name both the intent extras and the saved-state entries, so a fresh
     * launch and a restore read the same keys.
     */
    private static final String PAGE_KEY = "cook_home_peer_page";
    private static final String SECTION_KEY = "cook_home_peer_section";
    private static final String DELIVERED_KEY = "cook_home_peer_editor_delivered";
    private static final String STACK_KEY = "cook_home_peer_stack";

    public CatalogLoader pageLoader;
    public String page;
    public String section;
    public boolean pageAttached;
    public boolean attachPending;
    public boolean editorDelivered;
    public boolean resumed;
    public boolean stateSaved;
    public boolean destroyed;
    /**
     * Incremented by restoreFromBundle, onNewIntent, finish and onDestroy; restoreFromBundle
     * passes its post-increment value to each PeerDeliveryTask.
     */
    public long generation;
    public PagePopBackCallback backCallback;
    public FrameLayout contentFrame;
    public RuntimeException pendingError;
    public List pendingEntries;
    public ArrayList savedStack;
    public ViewTreeObserver preDrawObserver;
    public PreDrawHandler preDrawListener;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here leaves backCallback and contentFrame null, which updateBackCallback and
        // removePreDrawListener check for.
        if (!CallLabels.checkVersionOrFinish(this)) {
            return;
        }
        backCallback = new PagePopBackCallback(this);
        getOnBackPressedDispatcher().addCallback(this, backCallback);
        try {
            // Any RuntimeException is swallowed, so excluding the window from autofill is
            // best-effort.
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        } catch (RuntimeException ignored) {
        }
        contentFrame = new FrameLayout(this);
        setContentView(contentFrame);
        restoreFromBundle(savedInstanceState);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // A new intent arriving after destroy or finish is ignored entirely.
        if (destroyed || isFinishing()) {
            return;
        }
        super.onNewIntent(intent);
        setIntent(intent);
        // Bumping generation before closing the loader leaves any load started for the old intent
        // with an older generation than the current one.
        generation++;
        CatalogLoader loader = pageLoader;
        pageLoader = null;
        if (loader != null) {
            loader.close();
        }
        try {
            // If the old pages cannot be released, the activity finishes instead of attaching a
            // new page on top of them.
            PageManager.releaseActivity(this);
        } catch (RuntimeException error) {
            Log.e("CookHomePeerActivity", "Settings cleanup incomplete", error);
            pageAttached = false;
            waitForFirstDraw();
            finish();
            return;
        }
        // Passing null makes page and section come only from the new intent and discards any saved
        // stack.
        restoreFromBundle(null);
        attachPage();
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        stateSaved = false;
        // Captured before attachPage, because a page attached by that call has already been
        // resumed and given its section; the block below only runs for a page attached in an
        // earlier resume.
        boolean wasAttached = pageAttached;
        attachPage();
        if (wasAttached && !isFinishing()) {
            try {
                PageManager.onActivityResumed(this);
                deliverSection();
            } catch (RuntimeException error) {
                Log.e("CookHomePeerActivity", "Settings page unavailable", error);
                pageAttached = false;
                waitForFirstDraw();
                try {
                    PageManager.releaseActivity(this);
                } catch (RuntimeException cleanupError) {
                    Log.e("CookHomePeerActivity", "Settings cleanup incomplete", cleanupError);
                }
                Toast.makeText(this, "页面暂不可用，请返回后重试", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Blocks attachPage and deliverSection until the next onResume clears it.
        stateSaved = true;
        outState.putString(PAGE_KEY, page);
        outState.putString(SECTION_KEY, section);
        outState.putBoolean(DELIVERED_KEY, editorDelivered);
        ArrayList nestedPages;
        // Without an attached page, a stack restored earlier but never applied is carried forward
        // unchanged into the new bundle.
        if (pageAttached) {
            nestedPages = new ArrayList<>();
            ViewImportanceStore stack = PageManager.stacksByActivity.get(this);
            if (stack != null) {
                // Keeps at most eight stacked pages.
                Iterator iterator = stack.pages.descendingIterator();
                while (iterator.hasNext() && nestedPages.size() < 8) {
                    // Each stacked FrameLayout must carry a NotchFeatureState tag; priority is
                    // stored as "index" and persistent as "more".
                    NotchFeatureState entry = (NotchFeatureState) ((FrameLayout) iterator.next()).getTag();
                    Bundle entryState = new Bundle();
                    entryState.putString("page", entry.name);
                    entryState.putInt("index", entry.priority);
                    entryState.putBoolean("more", entry.persistent);
                    nestedPages.add(entryState);
                }
            }
        } else {
            nestedPages = savedStack;
        }
        outState.putParcelableArrayList(STACK_KEY, nestedPages);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onPause() {
        // Cleared first so attachPage and deliverSection do nothing while paused, even if the
        // PageManager call throws.
        resumed = false;
        try {
            PageManager.onActivityPaused(this);
        } catch (RuntimeException error) {
            Log.e("CookHomePeerActivity", "Settings pause incomplete", error);
        }
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        // Set before cleanup so late callbacks into attachPage or deliverSection return early.
        destroyed = true;
        resumed = false;
        generation++;
        CatalogLoader loader = pageLoader;
        pageLoader = null;
        if (loader != null) {
            loader.close();
        }
        removePreDrawListener();
        try {
            PageManager.releaseActivity(this);
        } catch (RuntimeException error) {
            Log.e("CookHomePeerActivity", "Settings cleanup incomplete", error);
        }
        pendingEntries = null;
        savedStack = null;
        contentFrame = null;
        super.onDestroy();
    }

    @Override
    public final void finish() {
        generation++;
        CatalogLoader loader = pageLoader;
        pageLoader = null;
        if (loader != null) {
            loader.close();
        }
        // The isFinishing check limits the pause notification to the first finish call, since
        // isFinishing stays true afterwards.
        if (pageAttached && !isFinishing()) {
            try {
                PageManager.onActivityPaused(this);
            } catch (RuntimeException error) {
                Log.e("CookHomePeerActivity", "Settings pause incomplete", error);
            }
        }
        super.finish();
    }

    @Override
    public final void onBackPressed() {
        // Back pops a stacked page first and only finishes when nothing is attached or popPage
        // reports no page to pop.
        if (pageAttached && PageManager.popPage(this)) {
            return;
        }
        finish();
    }

    public final void restoreFromBundle(Bundle savedInstanceState) {
        // Every call starts a new generation, and this value is handed to the loader task started
        // below.
        long currentGeneration = ++generation;
        CatalogLoader loader = pageLoader;
        pageLoader = null;
        if (loader != null) {
            loader.close();
        }
        editorDelivered = false;
        attachPending = false;
        pageAttached = false;
        updateBackCallback();
        pendingEntries = null;
        pendingError = null;
        savedStack = null;
        Intent intent = getIntent();
        // A page missing from the saved bundle falls back to the intent extra.
        page = savedInstanceState == null ? null : savedInstanceState.getString(PAGE_KEY);
        if (page == null && intent != null) {
            page = intent.getStringExtra(PAGE_KEY);
        }
        // Section has no such fallback: with a bundle, a null saved section stays null even if the
        // intent carries one.
        section = savedInstanceState == null ? null : savedInstanceState.getString(SECTION_KEY);
        if (savedInstanceState == null && intent != null) {
            section = intent.getStringExtra(SECTION_KEY);
        }
        // The page must be a feature key, and a non-null section must be one of three values on
        // the "settings.quick_controls" page. For example, "highlight_stepcount" with that page
        // passes, while the same section with any other page finishes.
        if (!HomePeerPages.isFeatureKey(page) || section != null && !"key_app_list_open_quick".equals(section)
                && !"key_favorite_contact_bottom_sheet".equals(section)
                && !"highlight_stepcount".equals(section)
                || section != null && !"settings.quick_controls".equals(page)) {
            finish();
            return;
        }
        if (savedInstanceState != null) {
            // Restoring this flag keeps a section that was already opened from being opened again
            // after recreation.
            editorDelivered = savedInstanceState.getBoolean(DELIVERED_KEY, false);
            try {
                // An unreadable stack entry is treated as no saved stack.
                savedStack = savedInstanceState.getParcelableArrayList(STACK_KEY);
            } catch (RuntimeException ignored) {
                savedStack = null;
            }
        }
        waitForFirstDraw();
        // Other pages need no loaded data and are marked ready at once; only
        // "settings.quick_controls" waits on a CatalogLoader built from the application context.
        if (!"settings.quick_controls".equals(page)) {
            attachPending = true;
            return;
        }
        CatalogLoader newLoader = new CatalogLoader(getApplicationContext());
        pageLoader = newLoader;
        // The WeakReference keeps the task from holding the activity reachable; the loader itself
        // is passed in as well.
        newLoader.load(new PeerDeliveryTask(new WeakReference(this), currentGeneration, newLoader));
    }

    public final void waitForFirstDraw() {
        // Removing the previous handler first keeps at most one PreDrawHandler registered through
        // these fields.
        removePreDrawListener();
        preDrawObserver = contentFrame.getViewTreeObserver();
        preDrawListener = new PreDrawHandler(this, 1);
        preDrawObserver.addOnPreDrawListener(preDrawListener);
    }

    public final void removePreDrawListener() {
        if (contentFrame != null && preDrawListener != null) {
            // A stored observer can die; then the frame's current observer is used, and removal is
            // skipped if that one is not alive either.
            ViewTreeObserver observer = preDrawObserver != null && preDrawObserver.isAlive()
                    ? preDrawObserver
                    : contentFrame.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.removeOnPreDrawListener(preDrawListener);
            }
        }
        preDrawObserver = null;
        preDrawListener = null;
    }

    public final void attachPage() {
        // Attaching happens at most once per restore, only while resumed, before state is saved
        // and after attachPending is set.
        if (destroyed || isFinishing() || isDestroyed() || !resumed || stateSaved || pageAttached || !attachPending) {
            return;
        }
        // "settings.quick_controls" needs the loaded entries; a missing list or a recorded
        // pendingError ends the activity with a toast.
        if (pendingError != null || "settings.quick_controls".equals(page) && pendingEntries == null) {
            Toast.makeText(this, "应用列表暂不可用，请返回后重试", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        try {
            String currentPage = page;
            List currentEntries = pendingEntries;
            // A false result is turned into an exception, so the catch below handles both failure
            // kinds the same way.
            boolean attended = HomePeerPages.isFeatureKey(currentPage)
                    && PageManager.tryOpenPage(this, currentPage, 0, false, currentEntries, false);
            if (!attended) {
                throw new IllegalStateException("Peer page did not attach");
            }
            // Saved pages are replayed once, then cleared so a later attach cannot replay them
            // again.
            PageManager.restorePages(this, page, savedStack);
            savedStack = null;
            pendingEntries = null;
            pageAttached = true;
            // Runs after pageAttached is set, because updateBackCallback reads that flag.
            updateBackCallback();
            PageManager.onActivityResumed(this);
            deliverSection();
            contentFrame.requestLayout();
            contentFrame.invalidate();
        } catch (RuntimeException error) {
            Log.e("CookHomePeerActivity", "Settings page unavailable", error);
            pageAttached = false;
            waitForFirstDraw();
            try {
                PageManager.releaseActivity(this);
            } catch (RuntimeException cleanupError) {
                Log.e("CookHomePeerActivity", "Settings cleanup incomplete", cleanupError);
            }
            Toast.makeText(this, "页面暂不可用，请返回后重试", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public final void updateBackCallback() {
        if (backCallback == null) {
            return;
        }
        // Back is handled here only while more than one page is stacked.
        boolean canPop = false;
        if (pageAttached) {
            ViewImportanceStore stack = PageManager.stacksByActivity.get(this);
            if (stack != null) {
                canPop = stack.pages.size() > 1;
            }
        }
        backCallback.setEnabled(canPop);
    }

    public final void deliverSection() {
        // The section is delivered at most once per restore, and only to a resumed, attached page
        // before state is saved.
        if (editorDelivered || !pageAttached || !resumed || stateSaved || isFinishing() || destroyed) {
            return;
        }
        String currentSection = section;
        // A null section still marks delivery done, so later resumes skip this work.
        if (currentSection != null) {
            ViewImportanceStore stack = PageManager.stacksByActivity.get(this);
            // Returning early without setting editorDelivered lets the next onResume retry the
            // delivery.
            if (stack == null) {
                return;
            }
            ArrayDeque pages = stack.pages;
            if (pages.isEmpty()) {
                return;
            }
            NotchFeatureState entry = (NotchFeatureState) ((FrameLayout) pages.peek()).getTag();
            // The section is only opened when the page at the deque's head is
            // "settings.quick_controls".
            if (!"settings.quick_controls".equals(entry.name)) {
                return;
            }
            QuickContactPicker picker = entry.gestureDetector;
            if (picker == null) {
                return;
            }
            picker.openSection(currentSection);
        }
        editorDelivered = true;
    }
}
