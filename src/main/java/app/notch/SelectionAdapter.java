/*
 * Sectioned list adapter whose kind picks one of three item types: 0 for quick-setting tools and 1
 * for apps, both owned by a QuickControlSheet, and 2 for favourite contacts owned by a
 * NotchDrawer. bindItem fills a row's name and icon, bindSelection moves a tool or app between
 * sections or removes a contact, and showItems writes a dragged order back into the matching
 * controller list. Each action reaches the AppSelectionController through its owner and does
 * nothing while that path is absent. After changing a list it saves it, rebuilds the selector or
 * contact sheet and re-renders the preview.
 */
package app.notch;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class SelectionAdapter extends SectionedListAdapter {
    public final int kind;
    public final Object owner;

    public SelectionAdapter(NotchDrawer controlRowsPanel) {
        // Contacts use one unsectioned list with only an item layout name.
        super(false, "item_quick_setting", null, null, null, null, null);
        kind = 2;
        owner = controlRowsPanel;
    }

    public SelectionAdapter(QuickControlSheet quickControlSheet, int type) {
        // Sectioned; kind 1 takes the app resource names and any other kind the quick-setting
        // ones, and apps have no text for an empty remaining section.
        super(true, 
                type == 1 ? "item_selected_app" : "item_quick_setting",
                type == 1 ? "item_remaining_app" : "item_remaining_quick",
                type == 1 ? "added_apps" : "added_controls",
                type == 1 ? "other_apps" : "other_controls",
                type == 1 ? "no_selected_apps" : "no_selected_controls",
                type == 1 ? null : "no_remaining_controls");
        kind = type;
        owner = quickControlSheet;
    }

    @Override
    public final void bindItem(ListItemHolder holder, Object item, boolean primary) {
        switch (kind) {
            case 0:
                ToolHolder toolHolder = (ToolHolder) item;
                String label = toolHolder.tool.label;
                holder.appName.setText(label);
                ImageView imageView = holder.appLogo;
                // The filter is cleared on every bind so a tint from an earlier binding of the
                // same holder does not remain.
                imageView.clearColorFilter();
                View view = holder.itemView;
                // Icons are looked up by name as drawable resources at bind time.
                imageView.setImageResource(SectionedListAdapter.resolveResourceId(view.getContext(), "drawable", toolHolder.tool.iconName));
                // When primary is true, the tool icon is tinted grey with SRC_IN.
                if (primary) {
                    Context context = view.getContext();
                    int i = SectionedListAdapter.resolveResourceId(view.getContext(), "color", "grey");
                    // The grey colour is resolved by name and read against the context theme.
                    imageView.setColorFilter(view.getResources().getColor(i, context.getTheme()), PorterDuff.Mode.SRC_IN);
                }
                break;
            case 1:
                AppEntry appEntry = (AppEntry) item;
                String appName = appEntry.appName;
                holder.appName.setText(appName);
                ImageView appLogo = holder.appLogo;
                appLogo.clearColorFilter();
                Drawable drawable = appEntry.icon;
                // An app with no icon falls back to a named drawable; contacts below do the same.
                if (drawable != null) {
                    appLogo.setImageDrawable(drawable);
                } else {
                    appLogo.setImageResource(SectionedListAdapter.resolveResourceId(holder.itemView.getContext(), "drawable", "i_apk_logo"));
                }
                break;
            default:
                Contact contact = (Contact) item;
                String contactName = contact.name;
                holder.appName.setText(contactName);
                ImageView contactLogo = holder.appLogo;
                contactLogo.clearColorFilter();
                Drawable contactIcon = contact.icon;
                if (contactIcon != null) {
                    contactLogo.setImageDrawable(contactIcon);
                } else {
                    contactLogo.setImageResource(SectionedListAdapter.resolveResourceId(holder.itemView.getContext(), "drawable", "ic_contact_placeholder"));
                }
                break;
        }
    }

    /**
     * For tools and apps, primary chooses the flag passed to the move call: true passes false and false
     * passes true. Nothing moves while the sheet has no listener.
     */
    @Override
    public final void bindSelection(Object item, boolean primary) {
        switch (kind) {
            case 0:
                ToolHolder toolHolder = (ToolHolder) item;
                QuickControlSheet quickControlSheet = (QuickControlSheet) owner;
                SheetListener callbackAdapter = quickControlSheet.listener;
                if (callbackAdapter != null) {
                    // The listener is cast to StateResetCallback for tools and to StateResetter
                    // for apps to reach the controller.
                    AppSelectionController controller = ((StateResetCallback) callbackAdapter).state;
                    if (primary) {
                        AppSelectionController.moveApp(controller, toolHolder.tool, false);
                        break;
                    } else {
                        AppSelectionController.moveApp(controller, toolHolder.tool, true);
                    }
                }
                break;
            case 1:
                AppEntry appEntry = (AppEntry) item;
                QuickControlSheet quickControlSheet2 = (QuickControlSheet) owner;
                SheetListener callbackAdapter2 = quickControlSheet2.listener;
                if (callbackAdapter2 != null) {
                    AppSelectionController controller2 = ((StateResetter) callbackAdapter2).owner;
                    if (primary) {
                        AppSelectionController.moveShortcut(controller2, appEntry.appKey, false);
                        break;
                    } else {
                        AppSelectionController.moveShortcut(controller2, appEntry.appKey, true);
                    }
                }
                break;
            // Contacts are removed whatever primary is, and only while the contact sheet is visible.
            default:
                Contact contact = (Contact) item;
                NotchDrawer drawer = (NotchDrawer) owner;
                ResidentInputHandler holdableTouchLooper = (ResidentInputHandler) drawer.boundsRect;
                // The drawer's boundsRect is cast to ResidentInputHandler, whose target holds the
                // controller.
                if (holdableTouchLooper != null) {
                    AppSelectionController controller3 = (AppSelectionController) holdableTouchLooper.target;
                    if (AppSelectionController.isContactSheetVisible(controller3)) {
                        // Every favourite matching MatchPredicate(contact, 1) is removed, then the
                        // list is saved and the sheet and preview are rebuilt.
                        controller3.favoriteContacts.removeIf(new MatchPredicate(contact, 1));
                        AppSelectionController.saveFavoriteContacts(controller3);
                        controller3.refreshContactSheet();
                        controller3.renderPreview();
                    }
                }
                break;
        }
    }

    @Override
    public final void showItems(List list) {
        switch (kind) {
            case 0:
                QuickControlSheet quickControlSheet = (QuickControlSheet) owner;
                SheetListener callbackAdapter = quickControlSheet.listener;
                if (callbackAdapter != null) {
                    AppSelectionController controller = ((StateResetCallback) callbackAdapter).state;
                    // A reorder is applied only while the selector is in mode 1 and can be shown;
                    // otherwise the list is ignored.
                    if (controller.isSelectorOfMode(1) && controller.canShowSelector()) {
                        // Validation runs before any change, so a thrown exception leaves the
                        // controller list untouched.
                        SectionedListAdapter.checkUniqueKeys(list, Collections.emptyList(), new ComparatorFactory(6));
                        // With equal size and each item found, the result is a reordering; for
                        // example, installed A, B, C and shown C, A, B leave installedApps as C,
                        // A, B.
                        if (list.size() != controller.installedApps.size()) {
                            throw new IllegalArgumentException("tool order changed membership");
                        }
                        ArrayList reordered = new ArrayList();
                        ArrayList installedApps = controller.installedApps;
                        for (Object item : list) {
                            ToolHolder toolHolder = (ToolHolder) item;
                            int iIndexOfEntry = AppSelectionController.indexOfEntry(installedApps, toolHolder.tool);
                            if (iIndexOfEntry < 0) {
                                throw new IllegalArgumentException("unknown selected tool");
                            }
                            // The controller's own entry at the found index is stored, not the
                            // adapter's item.
                            reordered.add((ToolHolder) installedApps.get(iIndexOfEntry));
                        }
                        // Refilled in place, so any other holder of this list sees the new order.
                        installedApps.clear();
                        installedApps.addAll(reordered);
                        controller.repository.saveQuickSettingList(installedApps);
                        controller.refreshAppSelector();
                        controller.renderPreview();
                        break;
                    }
                }
                break;
            case 1:
                QuickControlSheet quickControlSheet2 = (QuickControlSheet) owner;
                SheetListener callbackAdapter2 = quickControlSheet2.listener;
                if (callbackAdapter2 != null) {
                    AppSelectionController controller2 = ((StateResetter) callbackAdapter2).owner;
                    // Apps are reordered only in mode 2, with an empty search query, and while the
                    // selector can be shown.
                    if (controller2.isSelectorOfMode(2) && controller2.searchQuery.isEmpty() && controller2.canShowSelector()) {
                        SectionedListAdapter.checkUniqueKeys(list, Collections.emptyList(), new ComparatorFactory(7));
                        if (list.size() != controller2.selectedApps.size()) {
                            throw new IllegalArgumentException("app order changed membership");
                        }
                        ArrayList reordered = new ArrayList();
                        ArrayList selectedApps = controller2.selectedApps;
                        for (Object item : list) {
                            AppEntry appEntry = (AppEntry) item;
                            // Apps are matched by appKey against selectedApps.
                            int iIndexOfPackage = AppSelectionController.indexOfPackage(selectedApps, appEntry.appKey);
                            if (iIndexOfPackage < 0) {
                                throw new IllegalArgumentException("unknown selected app");
                            }
                            reordered.add((AppEntry) selectedApps.get(iIndexOfPackage));
                        }
                        selectedApps.clear();
                        selectedApps.addAll(reordered);
                        controller2.saveSelections();
                        controller2.refreshSelector();
                        controller2.renderPreview();
                        break;
                    }
                }
                break;
            default:
                NotchDrawer drawer = (NotchDrawer) owner;
                ResidentInputHandler holdableTouchLooper = (ResidentInputHandler) drawer.boundsRect;
                if (holdableTouchLooper != null) {
                    AppSelectionController controller3 = (AppSelectionController) holdableTouchLooper.target;
                    if (AppSelectionController.isContactSheetVisible(controller3)) {
                        SectionedListAdapter.checkUniqueKeys(list, Collections.emptyList(), new ComparatorFactory(8));
                        if (list.size() != controller3.favoriteContacts.size()) {
                            throw new IllegalArgumentException("contact order changed membership");
                        }
                        ArrayList reordered = new ArrayList();
                        ArrayList favoriteContacts = controller3.favoriteContacts;
                        for (Object obj3 : list) {
                            Contact contact = (Contact) obj3;
                            // Contacts are matched by key with a linear scan, so each item costs
                            // up to one pass over the favourites.
                            Iterator iterator = favoriteContacts.iterator();
                            while (true) {
                                if (!iterator.hasNext()) {
                                    obj3 = null;
                                    break;
                                } else {
                                    obj3 = iterator.next();
                                    if (((Contact) obj3).key.equals(contact.key)) {
                                        break;
                                    }
                                }
                            }
                            Contact match = (Contact) obj3;
                            // A shown contact whose key is not among the favourites aborts the
                            // reorder before anything is cleared.
                            if (match == null) {
                                throw new IllegalArgumentException("unknown saved contact");
                            }
                            reordered.add(match);
                        }
                        favoriteContacts.clear();
                        favoriteContacts.addAll(reordered);
                        AppSelectionController.saveFavoriteContacts(controller3);
                        controller3.refreshContactSheet();
                        controller3.renderPreview();
                        break;
                    }
                }
                break;
        }
    }
}
