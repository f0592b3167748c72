/*
 * Applies a prepared panel snapshot to a QuickContentController when run. It acts only if the
 * snapshot's owner is attached, the snapshot was not cancelled, and its delayMillis still equals
 * the owner's loadGeneration. It replaces the panel's pending views, app items, status map and
 * contact items with the supplied data. It also adds per-tool and per-owner status entries, binds
 * preview rows, and sets section visibility from the flags and settings. The outcome goes to the
 * callback, and any exception during the apply is reported there instead of thrown.
 */
package app.notch;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class PanelStateApplier implements Runnable {
    public final QuickContentController panel;
    public final CancellableTask snapshot;
    public final ArrayList items;
    public final ArrayList pinnedItems;
    public final LinkedHashMap extras;
    public final ArrayList sourceList;
    public final ArrayList secondaryList;
    public final ArrayList tertiaryList;
    public final ListSettings settings;
    public final PanelFlags flags;
    public final ResultCallback12 callback;

    public PanelStateApplier(QuickContentController panel, CancellableTask snapshot, ArrayList items, ArrayList pinnedItems, LinkedHashMap extras, ArrayList sourceList, ArrayList secondaryList, ArrayList tertiaryList, ListSettings settings, PanelFlags flags, ResultCallback12 callback) {
        this.panel = panel;
        this.snapshot = snapshot;
        this.items = items;
        this.pinnedItems = pinnedItems;
        this.extras = extras;
        this.sourceList = sourceList;
        this.secondaryList = secondaryList;
        this.tertiaryList = tertiaryList;
        this.settings = settings;
        this.flags = flags;
        this.callback = callback;
    }

    @Override
    public final void run() {
        final QuickContentController panel = this.panel;
        final CancellableTask snapshot = this.snapshot;
        final ArrayList items = this.items;
        final ArrayList pinnedItems = this.pinnedItems;
        final LinkedHashMap extras = this.extras;
        final ArrayList sourceList = this.sourceList;
        final ArrayList secondaryList = this.secondaryList;
        final ArrayList tertiaryList = this.tertiaryList;
        final ListSettings settings = this.settings;
        final PanelFlags flags = this.flags;
        final ResultCallback12 callback = this.callback;
        // A stale or cancelled snapshot does nothing at all, not even a callback.
        if (snapshot.owner.isAttached() && !snapshot.cancelled && snapshot.delayMillis == snapshot.owner.loadGeneration) {
            // Cleared before applying, so the load no longer counts as pending even if applying
            // fails.
            panel.pendingLoad = null;
            try {
                ArrayList pendingViews = panel.pendingViews;
                // Each target collection is cleared and refilled in place, so the panel keeps the
                // same list and map objects.
                pendingViews.clear();
                pendingViews.addAll(items);
                ArrayList appItems = panel.appItems;
                appItems.clear();
                appItems.addAll(pinnedItems);
                LinkedHashMap statusMap = panel.statusMap;
                statusMap.clear();
                statusMap.putAll(extras);
                ArrayList tiles = new ArrayList();
                // Each source tool becomes a new ToolHolder, enabled only when its device state is
                // both available and enabled. Its status entry is STATE_READ, or STATE_UNAVAILABLE
                // followed by the reason.
                for (Object item : sourceList) {
                    ToolHolder toolHolder = (ToolHolder) item;
                    QuickTile tool = toolHolder.tool;
                    DeviceState state = panel.deviceControls.getState(tool);
                    boolean available = state.available;
                    tiles.add(new ToolHolder(tool, available && state.enabled));
                    statusMap.put("TOOL:" + tool, available ? "STATE_READ" : "STATE_UNAVAILABLE: " + state.reason);
                }
                ArrayList contactItems = panel.contactItems;
                contactItems.clear();
                contactItems.addAll(tiles);
                // Adds one OWNER entry per type id from copyIdPrefix(6), marked CONNECTED when the
                // owner can handle that type.
                for (int type : ResourceUtils.copyIdPrefix(6)) {
                    statusMap.put("OWNER:" + EnumNames.actionName(type), panel.owner.canHandle(type) ? "CONNECTED" : "NOT_CONNECTED");
                }
                // ListSettings carries the preview colours in ColorScheme's order (dark mode highlights
                // mobile data; text, contrast (active), icon (inactive), accent (indicator)).
                Preconditions.bindPreviewRows(panel.contentView, tiles, secondaryList, tertiaryList,
                        new ColorScheme(settings.darkMode, settings.primaryColor, settings.contrastColor,
                                settings.tintColor, settings.accentColor),
                        new ActionRef(panel, 26), true);
                // Each list section is hidden when its source list is empty. The contacts section
                // also needs the favoriteContacts flag.
                panel.shortcutList.setVisibility(sourceList.isEmpty() ? View.GONE : View.VISIBLE);
                panel.quickAppsList.setVisibility(secondaryList.isEmpty() ? View.GONE : View.VISIBLE);
                panel.contactsList.setVisibility(flags.favoriteContacts && !pinnedItems.isEmpty() ? View.VISIBLE : View.GONE);
                panel.findView("clBrightness", View.class).setVisibility(flags.brightness ? View.VISIBLE : View.GONE);
                panel.findView("llQuickAskAI", View.class).setVisibility(flags.aiMode ? View.VISIBLE : View.GONE);
                TextView view = (TextView) panel.findView("tvAskAI", TextView.class);
                int provider = panel.dataSource.getAiAppIndex();
                // provider indexes a fixed five-entry name array. An index outside 0..4 throws,
                // and the catch below reports it.
                view.setText(new String[]{"豆包", "DeepSeek", "千问", "Kimi", "元宝"}[provider]);
                panel.applyColors(settings);
                panel.syncSliders();
                // Success is reported before the deferred refresh. quickReady is reset first, so a
                // panel that became ready meanwhile is refreshed only once.
                callback.onResult(null, null);
                if (panel.quickReady && panel.isAttached()) {
                    panel.quickReady = false;
                    panel.requestRefresh();
                }
            } catch (Exception e) {
                callback.onResult(null, e);
            }
        }
    }
}
