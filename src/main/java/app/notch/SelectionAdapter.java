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

/**
 * Kind 0 lists tools, kind 1 apps, and any other kind contacts. Kinds 0 and 1 cast owner to
 * QuickControlSheet. The default branches cast it to NotchDrawer, which only the first constructor
 * supplies.
 */
public final class SelectionAdapter extends SectionedListAdapter {
    public final int kind;
    public final Object owner;

    /**
     * Builds a non-sectioned list of kind 2 that has only the selected-item layout and no section
     * or empty texts.
     */
    public SelectionAdapter(NotchDrawer controlRowsPanel) {
        super(false, "item_quick_setting", null, null, null, null, null);
        kind = 2;
        owner = controlRowsPanel;
    }

    /**
     * Type 1 uses the app layouts and texts. Any other type uses the quick control ones. Type 1
     * has no text for an empty remaining section.
     */
    public SelectionAdapter(QuickControlSheet quickControlSheet, int type) {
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
    public final void bindItem(ListItemHolder holder, Object obj, boolean z) {
        switch (kind) {
            // Each branch clears the color filter before binding, so a holder bound before never
            // keeps a tint it does not need now.
            case 0:
                ToolHolder toolHolder = (ToolHolder) obj;
                String str = toolHolder.tool.label;
                holder.appName.setText(str);
                ImageView imageView = holder.appLogo;
                imageView.clearColorFilter();
                View view = holder.itemView;
                imageView.setImageResource(SectionedListAdapter.resolveResourceId(view.getContext(), "drawable", toolHolder.tool.iconName));
                // When z is true, the tool icon is tinted grey with SRC_IN.
                if (z) {
                    Context context = view.getContext();
                    int i = SectionedListAdapter.resolveResourceId(view.getContext(), "color", "grey");
                    imageView.setColorFilter(view.getResources().getColor(i, context.getTheme()), PorterDuff.Mode.SRC_IN);
                }
                break;
            case 1:
                AppEntry appEntry = (AppEntry) obj;
                String str2 = appEntry.appName;
                holder.appName.setText(str2);
                ImageView imageView2 = holder.appLogo;
                imageView2.clearColorFilter();
                Drawable drawable = appEntry.icon;
                // An app or contact without an icon gets a fallback drawable resource.
                if (drawable != null) {
                    imageView2.setImageDrawable(drawable);
                } else {
                    imageView2.setImageResource(SectionedListAdapter.resolveResourceId(holder.itemView.getContext(), "drawable", "i_apk_logo"));
                }
                break;
            default:
                Contact contact = (Contact) obj;
                String str3 = contact.name;
                holder.appName.setText(str3);
                ImageView imageView3 = holder.appLogo;
                imageView3.clearColorFilter();
                Drawable drawable2 = contact.icon;
                if (drawable2 != null) {
                    imageView3.setImageDrawable(drawable2);
                } else {
                    imageView3.setImageResource(SectionedListAdapter.resolveResourceId(holder.itemView.getContext(), "drawable", "ic_contact_placeholder"));
                }
                break;
        }
    }

    /**
     * For tools and apps, z chooses the flag passed to the move call: true passes false and false
     * passes true. Nothing moves while the sheet has no listener.
     */
    @Override
    public final void bindSelection(Object obj, boolean z) {
        switch (kind) {
            case 0:
                ToolHolder toolHolder = (ToolHolder) obj;
                QuickControlSheet quickControlSheet = (QuickControlSheet) owner;
                SheetListener callbackAdapter = quickControlSheet.listener;
                if (callbackAdapter != null) {
                    AppSelectionController controller = ((StateResetCallback) callbackAdapter).state;
                    if (z) {
                        AppSelectionController.moveApp(controller, toolHolder.tool, false);
                        break;
                    } else {
                        AppSelectionController.moveApp(controller, toolHolder.tool, true);
                    }
                }
                break;
            case 1:
                AppEntry appEntry = (AppEntry) obj;
                QuickControlSheet quickControlSheet2 = (QuickControlSheet) owner;
                SheetListener callbackAdapter2 = quickControlSheet2.listener;
                if (callbackAdapter2 != null) {
                    AppSelectionController controller2 = ((StateResetter) callbackAdapter2).owner;
                    if (z) {
                        AppSelectionController.moveShortcut(controller2, appEntry.appKey, false);
                        break;
                    } else {
                        AppSelectionController.moveShortcut(controller2, appEntry.appKey, true);
                    }
                }
                break;
            // Contacts are removed whatever z is, and only while the contact sheet is visible.
            default:
                Contact contact = (Contact) obj;
                NotchDrawer drawer = (NotchDrawer) owner;
                ResidentInputHandler holdableTouchLooper = (ResidentInputHandler) drawer.boundsRect;
                if (holdableTouchLooper != null) {
                    AppSelectionController controller3 = (AppSelectionController) holdableTouchLooper.target;
                    if (AppSelectionController.isContactSheetVisible(controller3)) {
                        // Every favorite that MatchPredicate matches is removed. The list is then
                        // saved, the sheet refreshed and the preview redrawn.
                        controller3.favoriteContacts.removeIf(new MatchPredicate(contact, 1));
                        AppSelectionController.saveFavoriteContacts(controller3);
                        controller3.refreshContactSheet();
                        controller3.renderPreview();
                    }
                }
                break;
        }
    }

    /**
     * Applies a reordered list. Each kind applies it only while its own selector or sheet is
     * shown, and otherwise ignores it without error.
     */
    @Override
    public final void showItems(List list) {
        switch (kind) {
            case 0:
                QuickControlSheet quickControlSheet = (QuickControlSheet) owner;
                SheetListener callbackAdapter = quickControlSheet.listener;
                if (callbackAdapter != null) {
                    AppSelectionController controller = ((StateResetCallback) callbackAdapter).state;
                    if (controller.isSelectorOfMode(1) && controller.canShowSelector()) {
                        // The size check and the lookups below reject any list that adds an entry
                        // or names an unknown one. Any failure throws IllegalArgumentException.
                        SectionedListAdapter.checkUniqueKeys(list, Collections.emptyList(), new ComparatorFactory(6));
                        if (list.size() != controller.installedApps.size()) {
                            throw new IllegalArgumentException("tool order changed membership");
                        }
                        ArrayList arrayList = new ArrayList();
                        ArrayList arrayList2 = controller.installedApps;
                        for (Object obj : list) {
                            ToolHolder toolHolder = (ToolHolder) obj;
                            int iIndexOfEntry = AppSelectionController.indexOfEntry(arrayList2, toolHolder.tool);
                            if (iIndexOfEntry < 0) {
                                throw new IllegalArgumentException("unknown selected tool");
                            }
                            // The controller's own entry is stored, not the passed holder, so data
                            // kept on the stored objects survives the reorder.
                            arrayList.add((ToolHolder) arrayList2.get(iIndexOfEntry));
                        }
                        // The list is replaced in place only after every lookup has succeeded, so
                        // a throw leaves the saved order untouched.
                        arrayList2.clear();
                        arrayList2.addAll(arrayList);
                        controller.repository.saveQuickSettingList(arrayList2);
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
                    // App order is applied only while the search query is empty.
                    if (controller2.isSelectorOfMode(2) && controller2.searchQuery.isEmpty() && controller2.canShowSelector()) {
                        SectionedListAdapter.checkUniqueKeys(list, Collections.emptyList(), new ComparatorFactory(7));
                        if (list.size() != controller2.selectedApps.size()) {
                            throw new IllegalArgumentException("app order changed membership");
                        }
                        ArrayList arrayList3 = new ArrayList();
                        ArrayList arrayList4 = controller2.selectedApps;
                        for (Object obj2 : list) {
                            AppEntry appEntry = (AppEntry) obj2;
                            int iIndexOfPackage = AppSelectionController.indexOfPackage(arrayList4, appEntry.appKey);
                            if (iIndexOfPackage < 0) {
                                throw new IllegalArgumentException("unknown selected app");
                            }
                            arrayList3.add((AppEntry) arrayList4.get(iIndexOfPackage));
                        }
                        arrayList4.clear();
                        arrayList4.addAll(arrayList3);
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
                        ArrayList arrayList5 = new ArrayList();
                        ArrayList arrayList6 = controller3.favoriteContacts;
                        for (Object obj3 : list) {
                            Contact contact = (Contact) obj3;
                            // Contacts are matched by key, and the first stored contact with an
                            // equal key is taken.
                            Iterator it2 = arrayList6.iterator();
                            while (true) {
                                if (!it2.hasNext()) {
                                    obj3 = null;
                                    break;
                                } else {
                                    obj3 = it2.next();
                                    if (((Contact) obj3).key.equals(contact.key)) {
                                        break;
                                    }
                                }
                            }
                            Contact contact2 = (Contact) obj3;
                            if (contact2 == null) {
                                throw new IllegalArgumentException("unknown saved contact");
                            }
                            arrayList5.add(contact2);
                        }
                        // It is saved first, then the sheet and preview are redrawn from the new
                        // order.
                        arrayList6.clear();
                        arrayList6.addAll(arrayList5);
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
