/*
 * Manages an edit page with three preview rows (quick-setting tiles, app shortcuts and favorite
 * contacts) and the bottom sheets that edit each row. reload copies stored state from
 * QuickSettingsStore into the working lists, and renderPreview draws those lists onto the page.
 * The static move and save methods change a list, persist it, then rebind the open sheet and the
 * preview. Every open call goes through dismissAll first, and mode plus selector record which
 * selector is showing, so refreshes and moves act only on that one. close tears everything down
 * and turns later calls into early returns.
 */
package app.notch;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class AppSelectionController implements AutoCloseable {
    /**
     * Values of mode: MODE_NONE means no selector is tracked, and the other two say which list the
     * open QuickControlSheet edits.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_TOOLS = 1;
    private static final int MODE_SHORTCUTS = 2;

    public final QuickSettingsStore repository;
    public NotifController listener;
    /**
     * Closed at the start of every dismissAll, so whatever it holds is released whenever a sheet
     * is replaced or the controller closes.
     */
    public final CookSettingsController resourceGuard = new CookSettingsController(0);
    /**
     * Copy of the constructor payload in its original order. reload rebuilds selectedApps and
     * remainingApps from it, so an app missing here can never be selected.
     */
    public final ArrayList<AppEntry> initialApps;
    /**
     * Enabled tiles in stored order. After reload, availableApps holds every other QuickTile
     * value, so together the two lists cover each tile once.
     */
    public final ArrayList<ToolHolder> installedApps = new ArrayList<>();
    public final ArrayList<ToolHolder> availableApps = new ArrayList<>();
    /**
     * Apps chosen as shortcuts, in the order their keys were stored; remainingApps holds the rest
     * of initialApps.
     */
    public final ArrayList<AppEntry> selectedApps = new ArrayList<>();
    public final ArrayList<AppEntry> remainingApps = new ArrayList<>();
    public final ArrayList<Contact> favoriteContacts = new ArrayList<>();

    /**
     * True when the constructor got a non-null payload, even an empty one; openAppSelector refuses
     * to open without it.
     */
    public boolean hasData;
    public Activity activity;
    public View pageRoot;
    public View[] tabViews;
    public RecyclerView[] shortcutLists;
    public View languageButton;
    public int languageIndex;
    /**
     * Raw search text. Filtering uses its normalized form, while the raw text goes back to the
     * selector for display.
     */
    public String searchQuery = "";
    public boolean searchActive;
    /**
     * Set once by close; most public methods check it and return early.
     */
    public boolean closed;

    public QuickControlSheet selector;
    public NotchDrawer contactSheet;
    /**
     * Set before a selector is built and reset to MODE_NONE by dismissAll.
     */
    public int mode;

    public AppSelectionController(Activity activity, View pageRoot,
                                  List<AppEntry> payload, NotifController listener,
                                  QuickSettingsStore repository) {
        // Only these two are checked; repository is used a few lines below, so a null one fails at
        // that first access.
        if (activity == null || pageRoot == null) {
            throw new IllegalArgumentException("activity, pageRoot and repository are required");
        }
        this.repository = repository;
        // hasData is decided before a null payload is replaced by an empty list, so null and empty
        // payloads stay distinguishable.
        this.hasData = payload != null;
        this.initialApps = new ArrayList<>(SectionedListAdapter.toUnmodifiableList(
                payload == null ? Collections.emptyList() : payload));
        // The payload goes through checkUniqueKeys before any view is looked up or any listener
        // attached.
        SectionedListAdapter.checkUniqueKeys(
                SectionedListAdapter.toUnmodifiableList(
                        payload == null ? Collections.emptyList() : payload),
                Collections.emptyList(),
                new ComparatorFactory(3)
        );
        this.activity = activity;
        this.pageRoot = pageRoot;
        this.listener = listener;
        // Each tab gets an ActionClickListener12 carrying its position in this array, so
        // reordering the array changes the index each tab reports.
        this.tabViews = new View[]{
                SectionedListAdapter.findRequiredView(pageRoot, "tvQuickControlsEdit"),
                SectionedListAdapter.findRequiredView(pageRoot, "tvAppShortcutEdit"),
                SectionedListAdapter.findRequiredView(pageRoot, "tvFavoriteContactEdit")
        };
        this.shortcutLists = new RecyclerView[]{
                (RecyclerView) SectionedListAdapter.findRequiredView(pageRoot, "recyclerShortcutTool"),
                (RecyclerView) SectionedListAdapter.findRequiredView(pageRoot, "rvQuickApps"),
                (RecyclerView) SectionedListAdapter.findRequiredView(pageRoot, "rvFavoriteContact")
        };
        // Seeds the default tile list only when none is stored yet, before reload, so the first
        // reload reads the defaults rather than a missing preference.
        if (!repository.quickSettingsPrefs.contains("quick_setting_list")) {
            repository.saveQuickSettingList(Preconditions.defaultToggles());
        }
        // Must run before updateLanguageLabel and renderPreview, which read languageIndex and the
        // lists it fills.
        reload();

        tabViews[0].setOnClickListener(new ActionClickListener12(this, 0));
        tabViews[1].setOnClickListener(new ActionClickListener12(this, 1));
        tabViews[2].setOnClickListener(new ActionClickListener12(this, 2));
        languageButton = SectionedListAdapter.findRequiredView(pageRoot, "languageSelectionLayout");
        languageButton.setOnClickListener(
                new ActionClickListener6(this, activity, repository, 7));
        updateLanguageLabel();
        renderPreview();
    }

    /**
     * Rebuilds every working list from the store, discarding unsaved in-memory changes. It does
     * not redraw; renderPreview has to be called afterwards.
     */
    public void reload() {
        installedApps.clear();
        availableApps.clear();
        installedApps.addAll(repository.getQuickSettingList());
        // Tiles not already enabled are added in QuickTile declaration order, each with a false
        // flag.
        for (QuickTile tile : QuickTile.values()) {
            if (indexOfEntry(installedApps, tile) < 0) {
                availableApps.add(new ToolHolder(tile, false));
            }
        }
        selectedApps.clear();
        remainingApps.clear();
        List<String> selectedKeys = repository.getSelectedApps();
        // Stored keys set the order of selectedApps, and a key with no matching app is skipped.
        // Example: stored b,x,a with payload a,b,c gives selected b,a and remaining c.
        for (int i = 0, size = selectedKeys.size(); i < size; i++) {
            int index = indexOfPackage(initialApps, selectedKeys.get(i));
            if (index >= 0) {
                selectedApps.add(initialApps.get(index));
            }
        }
        // Unselected apps keep payload order.
        for (AppEntry app : initialApps) {
            if (indexOfPackage(selectedApps, app.appKey) < 0) {
                remainingApps.add(app);
            }
        }
        favoriteContacts.clear();
        List<ContactInfo> favorites = repository.getFavoriteContacts();
        for (int i = 0, size = favorites.size(); i < size; i++) {
            ContactInfo contact = favorites.get(i);
            // A null or empty name is shown as "Unknown".
            String name = contact.name == null || contact.name.isEmpty()
                    ? "Unknown"
                    : contact.name;
            // The contact key joins id and phone with ":::", and the icon is left null.
            favoriteContacts.add(new Contact(
                    contact.contactId + ":::" + contact.phoneNumber, name, contact.phoneNumber, null
            ));
        }
        // languageIndex indexes the five labels in updateLanguageLabel, so a stored value outside
        // 0..4 makes that call throw.
        languageIndex = repository.getAiAppIndex();
    }

    public void renderPreview() {
        if (closed) return;
        // Shortcuts and contacts are reduced to name and icon pairs; the tile list is passed as
        // is.
        ArrayList<ContactItem> shortcuts = new ArrayList<>();
        ArrayList<ContactItem> contacts = new ArrayList<>();
        for (int i = 0, size = selectedApps.size(); i < size; i++) {
            AppEntry app = selectedApps.get(i);
            shortcuts.add(new ContactItem(app.appName, app.icon));
        }
        for (int i = 0, size = favoriteContacts.size(); i < size; i++) {
            Contact contact = favoriteContacts.get(i);
            contacts.add(new ContactItem(contact.name, contact.icon));
        }
        Preconditions.bindPreviewRows(
                pageRoot,
                installedApps,
                shortcuts,
                contacts,
                new ColorScheme(true, Color.WHITE, Color.WHITE, Color.WHITE, -16745729),
                new ActionRef(this, 22),
                false
        );
    }

    public void openAppSelector() {
        if (closed) return;
        // Without a payload, a short loading toast is shown instead of an empty selector.
        if (!hasData) {
            Toast.makeText(activity, "应用列表加载中，请稍候", Toast.LENGTH_SHORT).show();
            return;
        }
        // dismissAll also clears searchQuery and searchActive, so the shortcut selector opens
        // unfiltered.
        dismissAll();
        mode = MODE_SHORTCUTS;
        selector = new QuickControlSheet(activity, buildSelectorState(),
                new StateResetter(this));
        // If the new sheet already reports closed, this throws before show; mode and selector keep
        // their new values until the next dismissAll.
        if (selector.closed) {
            throw new IllegalStateException("selector is closed; create a new instance");
        }
        selector.sheet.show();
    }

    public void showAppSelector() {
        if (closed) return;
        dismissAll();
        mode = MODE_TOOLS;
        // The tool state is kind 1, with installed and available tiles and empty app lists. It
        // mirrors the kind 2 built by buildSelectorState, and refreshAppSelector builds the same
        // request.
        selector = new QuickControlSheet(activity, new SearchRequest(
                1,
                installedApps,
                availableApps,
                Collections.emptyList(),
                Collections.emptyList(),
                "",
                false
        ), new StateResetCallback(this));
        if (selector.closed) {
            throw new IllegalStateException("selector is closed; create a new instance");
        }
        selector.sheet.show();
    }

    public void openContactSheet() {
        // isViewVisible is also false once closed, so a closed or hidden page does not open the
        // sheet.
        if (!isViewVisible()) return;
        dismissAll();
        Context context = activity;
        // The sheet gets a NotifController around the live favoriteContacts list;
        // refreshContactSheet wraps it again after changes.
        NotifController state = new NotifController(favoriteContacts);
        ResidentInputHandler sheetListener = new ResidentInputHandler(this, 20);
        NotchDrawer sheet = new NotchDrawer();
        if (context == null) {
            throw new IllegalArgumentException("activity, state and listener are required");
        }
        sheet.boundsRect = sheetListener;
        int themeId = SectionedListAdapter.resolveResourceId(context, "style", "TransparentBottomSheetDialog");
        sheet.host = new BottomSheetDialog(context, themeId);
        sheet.view = LayoutInflater.from(context).inflate(
                SectionedListAdapter.resolveResourceId(context, "layout", "favorite_contact_list_bottom_view"), null, false);
        // The sheet takes 80% of the screen height.
        int sheetHeight = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.8F);
        // On a display 2400 pixels high the sheet is 1920 high. A view inflated without layout
        // params gets MATCH_PARENT width and that height; otherwise only its height is replaced.
        ViewGroup.LayoutParams params = ((View) sheet.view).getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sheetHeight);
        } else {
            params.height = sheetHeight;
        }
        ((View) sheet.view).setLayoutParams(params);
        ((BottomSheetDialog) sheet.host).setContentView((View) sheet.view);
        // The dialog may have no window yet, so the transparent background is set only when one
        // exists.
        if (((BottomSheetDialog) sheet.host).getWindow() != null) {
            ((BottomSheetDialog) sheet.host).getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        ((BottomSheetDialog) sheet.host).getBehavior().setSkipCollapsed(true);
        ((BottomSheetDialog) sheet.host).getBehavior().setState(4);
        ((BottomSheetDialog) sheet.host).getBehavior().setHideable(true);
        ((BottomSheetDialog) sheet.host).getBehavior().setPeekHeight(sheetHeight);
        // The shared list layout is reused here: its search frame is hidden and the added-contacts
        // title is shown.
        SectionedListAdapter.findRequiredView((View) sheet.view, "searchFrame").setVisibility(View.GONE);
        SectionedListAdapter.findRequiredView((View) sheet.view, "tvAddedContactTitle").setVisibility(View.VISIBLE);
        RecyclerView list = (RecyclerView) SectionedListAdapter.findRequiredView((View) sheet.view, "rvRecycleView");
        sheet.drawPath = list;
        list.setLayoutManager(new LinearLayoutManager(context));
        SelectionAdapter adapter = new SelectionAdapter(sheet);
        sheet.adapter = adapter;
        ((RecyclerView) sheet.drawPath).setAdapter(adapter);
        ContactDragCallback dragCallback = new ContactDragCallback((SelectionAdapter) sheet.adapter);
        // ContactDragCallback gets the same adapter that renders the rows, so drags act on the
        // list shown.
        ItemTouchHelper dragHelper = new ItemTouchHelper(dragCallback);
        sheet.arcPath = dragHelper;
        dragHelper.attachToRecyclerView((RecyclerView) sheet.drawPath);
        SectionedListAdapter.findRequiredView((View) sheet.view, "btnClose")
                .setOnClickListener(new PickerClickListener(sheet, 0));
        SectionedListAdapter.findRequiredView((View) sheet.view, "btnAddContact")
                .setOnClickListener(new PickerClickListener(sheet, 1));
        ((BottomSheetDialog) sheet.host).setOnDismissListener(new DialogDismissListener(sheet, 1));
        sheet.showContacts(state);
        contactSheet = sheet;
        // This check runs after contactSheet is assigned, so a throw here still leaves
        // contactSheet pointing at the unshown sheet.
        if (sheet.boundsReady) {
            throw new IllegalStateException("contact selector is closed; create a new instance");
        }
        ((BottomSheetDialog) sheet.host).show();
    }

    /**
     * Rebinds only when the shortcut selector is tracked and showing; otherwise the call is
     * ignored.
     */
    public void refreshSelector() {
        if (isSelectorOfMode(MODE_SHORTCUTS)) {
            selector.bind(buildSelectorState());
        }
    }

    public void refreshAppSelector() {
        if (isSelectorOfMode(MODE_TOOLS)) {
            selector.bind(new SearchRequest(
                    1,
                    installedApps,
                    availableApps,
                    Collections.emptyList(),
                    Collections.emptyList(),
                    "",
                    false
            ));
        }
    }

    /**
     * Rebinds with a fresh NotifController over the current list, but only while the contact sheet
     * is showing.
     */
    public void refreshContactSheet() {
        if (isContactSheetShowing()) {
            contactSheet.showContacts(new NotifController(favoriteContacts));
        }
    }

    /**
     * Both app lists are filtered with the same normalized query, and the tool lists stay empty
     * for kind 2.
     */
    public SearchRequest buildSelectorState() {
        String query = normalizeQuery(searchQuery);
        return new SearchRequest(
                2,
                Collections.emptyList(),
                Collections.emptyList(),
                filterByQuery(selectedApps, query),
                filterByQuery(remainingApps, query),
                searchQuery,
                searchActive
        );
    }

    /**
     * Keeps, in order, the apps whose normalized name or key contains the already normalized
     * query; an empty query keeps all. Example: query "ma" keeps an app named "Maps" and one keyed
     * "x.mail".
     */
    public static ArrayList<AppEntry> filterByQuery(
            ArrayList<AppEntry> apps, String query) {
        ArrayList<AppEntry> result = new ArrayList<>();
        for (int i = 0, size = apps.size(); i < size; i++) {
            AppEntry app = apps.get(i);
            if ((query.isEmpty()
                    || normalizeQuery(app.appName).contains(query)
                    || normalizeQuery(app.appKey).contains(query))) {
                result.add(app);
            }
        }
        return result;
    }

    public static String normalizeQuery(String value) {
        return value
                .replace("\u200B", "")
                .replace("\u200C", "")
                .replace("\u200D", "")
                .replace("\uFEFF", "")
                .replace("\u00AD", "")
                .replace("\u2060", "")
                .replace("\u180E", "")
                .trim()
                .toLowerCase(Locale.ROOT);
    }

    /**
     * Writes both lists as comma-joined keys in one editor, and apply makes the write
     * asynchronous.
     */
    public void saveSelections() {
        ArrayList<String> selected = new ArrayList<>();
        ArrayList<String> remaining = new ArrayList<>();
        for (int i = 0, size = selectedApps.size(); i < size; i++) {
            selected.add(selectedApps.get(i).appKey);
        }
        for (int i = 0, size = remainingApps.size(); i < size; i++) {
            remaining.add(remainingApps.get(i).appKey);
        }
        repository.quickSettingsPrefs.edit()
                .putString("selected_apps", String.join(",", selected))
                .putString("remaining_apps", String.join(",", remaining))
                .apply();
    }

    public void updateLanguageLabel() {
        // Each position in this array must match the languageIndex values in the store.
        String[] labels = {"豆包", "DeepSeek", "千问", "Kimi", "元宝"};
        ((TextView) SectionedListAdapter.findRequiredView(pageRoot, "tvSelectedLanguage"))
                .setText(labels[languageIndex]);
    }

    /**
     * True only when the page is visible and the tracked contact sheet is showing on a live
     * activity.
     */
    public static boolean isContactSheetVisible(AppSelectionController owner) {
        return owner.isViewVisible() && owner.isSheetAttached(owner.contactSheet);
    }

    /**
     * installed true moves a tile from availableApps to the end of installedApps; false moves it
     * back. It acts only while the tool selector is showing on a usable page, and an unknown tile
     * is ignored.
     */
    public static void moveApp(AppSelectionController owner, QuickTile tile, boolean installed) {
        if (!owner.isSelectorOfMode(MODE_TOOLS) || !owner.canShowSelector()) return;
        ArrayList<ToolHolder> source = installed ? owner.availableApps : owner.installedApps;
        ArrayList<ToolHolder> target = installed ? owner.installedApps : owner.availableApps;
        int index = indexOfEntry(source, tile);
        if (index < 0) return;
        target.add(source.remove(index));
        // Only the enabled list is persisted, since available tiles are derived from it on reload.
        owner.repository.saveQuickSettingList(owner.installedApps);
        owner.refreshAppSelector();
        owner.renderPreview();
    }

    /**
     * selected true moves an app to the end of selectedApps; false puts it at the front of
     * remainingApps. Example: with remaining c,d, unselecting a gives a,c,d. It acts only while
     * the shortcut selector is showing.
     */
    public static void moveShortcut(AppSelectionController owner, String appKey, boolean selected) {
        if (!owner.isSelectorOfMode(MODE_SHORTCUTS) || !owner.canShowSelector()) return;
        ArrayList<AppEntry> source = selected ? owner.remainingApps : owner.selectedApps;
        ArrayList<AppEntry> target = selected ? owner.selectedApps : owner.remainingApps;
        int index = indexOfPackage(source, appKey);
        if (index < 0) return;
        AppEntry entry = source.remove(index);
        if (selected) {
            target.add(entry);
        } else {
            target.add(0, entry);
        }
        // Saves first, then rebinds the open selector and the preview from the changed lists.
        owner.saveSelections();
        owner.refreshSelector();
        owner.renderPreview();
    }

    /**
     * Persists the current favoriteContacts order by finding each phone among the stored records
     * and writing those records in the new order. Example: stored A,B shown as B,A writes B,A. The
     * first stored record with a matching number wins, and a phone missing from the store throws
     * before anything is written.
     */
    public static void saveFavoriteContacts(AppSelectionController owner) {
        ArrayList<String> numbers = new ArrayList<>();
        for (int i = 0, size = owner.favoriteContacts.size(); i < size; i++) {
            numbers.add(owner.favoriteContacts.get(i).phone);
        }
        QuickSettingsStore repository = owner.repository;
        List<ContactInfo> saved = repository.getFavoriteContacts();
        ArrayList<ContactInfo> ordered = new ArrayList<>();
        for (int i = 0, size = numbers.size(); i < size; i++) {
            String number = numbers.get(i);
            ContactInfo match = null;
            for (int j = 0, count = saved.size(); j < count; j++) {
                ContactInfo contact = saved.get(j);
                if (number.equals(contact.phoneNumber)) {
                    match = contact;
                    break;
                }
            }
            if (match == null) {
                throw new IllegalArgumentException("Unknown original saved contact");
            }
            ordered.add(match);
        }
        repository.quickSettingsPrefs.edit()
                .putString("favorite_contact_model", repository.gson.toJson(ordered))
                .apply();
    }

    /**
     * Fields are cleared before the sheets are dismissed, so any code run during dismissal sees no
     * open selector or contact sheet. Search state is reset along with them.
     */
    public void dismissAll() {
        resourceGuard.close();
        QuickControlSheet currentSelector = selector;
        NotchDrawer currentSheet = contactSheet;
        selector = null;
        contactSheet = null;
        mode = MODE_NONE;
        searchQuery = "";
        searchActive = false;
        // Sheets that already report closed are dropped without another dismiss.
        if (currentSelector != null && !currentSelector.closed) {
            currentSelector.sheet.dismiss();
            currentSelector.dismiss();
        }
        if (currentSheet != null && !currentSheet.boundsReady) {
            ((BottomSheetDialog) currentSheet.host).dismiss();
            currentSheet.close();
        }
    }

    /**
     * Adds activity liveness on top of isViewVisible.
     */
    public boolean canShowSelector() {
        return !closed
                && activity != null
                && !activity.isFinishing()
                && !activity.isDestroyed()
                && isViewVisible();
    }

    /**
     * Beyond being attached and shown, the page counts as hidden when it or any ancestor is marked
     * IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS. The walk stops at the first parent that is
     * not a View.
     */
    public boolean isViewVisible() {
        if (closed || pageRoot == null || !pageRoot.isAttachedToWindow() || !pageRoot.isShown()) {
            return false;
        }
        View current = pageRoot;
        while (current != null) {
            if (current.getImportantForAccessibility()
                    == View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS) {
                return false;
            }
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        return true;
    }

    /**
     * Requires a matching mode and a showing sheet, so a dismissed sheet still held in selector no
     * longer counts.
     */
    public boolean isSelectorOfMode(int expectedMode) {
        return !closed && mode == expectedMode
                && selector != null
                && selector.sheet != null
                && selector.sheet.isShowing();
    }

    public boolean isContactSheetShowing() {
        return !closed && contactSheet != null
                && contactSheet.host != null
                && ((BottomSheetDialog) contactSheet.host).isShowing();
    }

    /**
     * target is compared by identity with contactSheet, so only the currently tracked sheet
     * qualifies.
     */
    public boolean isSheetAttached(Object target) {
        return target != null
                && target == contactSheet
                && isContactSheetShowing()
                && activity != null
                && !activity.isFinishing()
                && !activity.isDestroyed()
                && pageRoot.isAttachedToWindow()
                && pageRoot.isShown();
    }

    @Override
    public void close() {
        // Repeat calls return here. closed is set before dismissAll, so render and open calls made
        // meanwhile return early; repository and resourceGuard are final and stay.
        if (closed) return;
        closed = true;
        dismissAll();
        languageButton.setOnClickListener(null);
        languageButton = null;
        for (View view : tabViews) {
            view.setOnClickListener(null);
        }
        // Each list loses its row click listeners, its adapter, its layout manager and its
        // recycled views.
        for (RecyclerView list : shortcutLists) {
            for (int i = 0; i < list.getChildCount(); i++) {
                list.getChildAt(i).setOnClickListener(null);
            }
            list.setAdapter(null);
            list.setLayoutManager(null);
            list.getRecycledViewPool().clear();
        }
        initialApps.clear();
        installedApps.clear();
        availableApps.clear();
        selectedApps.clear();
        remainingApps.clear();
        favoriteContacts.clear();
        listener = null;
        tabViews = null;
        shortcutLists = null;
        pageRoot = null;
        activity = null;
    }

    /**
     * Linear search comparing tiles by identity; returns the first match or -1.
     */
    public static int indexOfEntry(ArrayList<ToolHolder> tools, QuickTile target) {
        for (int i = 0; i < tools.size(); i++) {
            if (tools.get(i).tool == target) return i;
        }
        return -1;
    }

    /**
     * Linear search by key equality; returns the first match or -1. An entry with a null appKey
     * throws.
     */
    public static int indexOfPackage(ArrayList<AppEntry> apps, String appKey) {
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).appKey.equals(appKey)) return i;
        }
        return -1;
    }
}
