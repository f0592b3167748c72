/*
 * Keeps a recorded visibility and an optional bound View for every small notch layout type and
 * every expanded layout type, on behalf of one accessibility service. The static instance marks
 * which owner is installed. Slot lookups check that this owner is still installed and not
 * released, and uninstall drops every View reference and releases it. The current page is the
 * first expanded slot, in enum order, that is recorded VISIBLE and has a View, and the size
 * getters read that View.
 */
package app.notch;

import android.os.Looper;
import android.view.View;

import com.zentenix.notchscreenview.service.MyAccesibilityService;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.Objects;

public final class ViewVisibilityOwner {
    public static volatile ViewVisibilityOwner instance;
    public final MyAccesibilityService service;
    /**
     * Both maps get one ViewSlot per enum constant in the constructor, so lookups by any constant
     * find a slot.
     */
    public final EnumMap smallSlots = new EnumMap<>(NotchLayoutType.class);
    public final EnumMap expandedSlots = new EnumMap<>(LayoutType.class);
    /** Root view the island content is bound into; null until set. */
    public View contentRoot;
    public boolean suspended;
    public volatile boolean released;

    public ViewVisibilityOwner(MyAccesibilityService myAccesibilityService) {
        this.service = myAccesibilityService;
        for (NotchLayoutType notchLayoutType : NotchLayoutType.values()) {
            this.smallSlots.put(notchLayoutType, new ViewSlot());
        }
        for (LayoutType layoutType : LayoutType.values()) {
            this.expandedSlots.put(layoutType, new ViewSlot());
        }
    }

    public final void checkInstalled() {
        if (this.released || instance != this) {
            throw new IllegalStateException("Visibility owner is no longer installed");
        }
    }

    /** Same test as checkInstalled, answered instead of thrown. */
    public final boolean isAvailable() {
        return !this.released && instance == this;
    }

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Visibility belongs to the View thread");
        }
    }

    public final ViewSlot smallSlot(NotchLayoutType notchLayoutType) {
        checkInstalled();
        return (ViewSlot) this.smallSlots.get(Objects.requireNonNull(notchLayoutType, "small slot"));
    }

    public static void uninstall(MyAccesibilityService myAccesibilityService) {
        checkMainThread();
        Objects.requireNonNull(myAccesibilityService, "actual service");
        // Only the service that owns the installed instance can uninstall it. A call from any
        // other service, or with no instance installed, is ignored.
        if (instance == null || instance.service != myAccesibilityService) {
            return;
        }
        Iterator it = instance.smallSlots.values().iterator();
        while (it.hasNext()) {
            ((ViewSlot) it.next()).view = null;
        }
        Iterator it2 = instance.expandedSlots.values().iterator();
        while (it2.hasNext()) {
            ((ViewSlot) it2.next()).view = null;
        }
        // released is set before instance is cleared, and either one makes checkInstalled throw
        // for this owner.
        instance.released = true;
        instance = null;
    }

    public final void bindExpandedView(LayoutType layoutType, View view) {
        checkMainThread();
        ViewSlot slot = expandedSlot(layoutType);
        // A layout type with a name requires the View's id to equal the id resource of that name
        // in the View's package. An unknown name (identifier 0) is rejected. A null View always
        // clears the slot.
        if (view != null && layoutType.layoutName != null) {
            int identifier = view.getResources().getIdentifier(layoutType.layoutName, "id", view.getContext().getPackageName());
            if (identifier == 0 || view.getId() != identifier) {
                throw new IllegalArgumentException("Wrong actual View for " + layoutType);
            }
        }
        slot.view = view;
    }

    public final boolean isExpandedHidden() {
        checkInstalled();
        for (LayoutType layoutType : LayoutType.values()) {
            ViewSlot slot = (ViewSlot) this.expandedSlots.get(layoutType);
            // Only slots recorded VISIBLE are compared with their View, and an unbound slot counts
            // as GONE. The observed value replaces the recorded one. For example, recorded VISIBLE
            // but a View that is INVISIBLE stores INVISIBLE and returns false.
            if (slot.visibility == View.VISIBLE) {
                int visibility = slot.view == null ? View.GONE : slot.view.getVisibility();
                if (visibility != slot.visibility) {
                    slot.visibility = visibility;
                }
                if (visibility != View.GONE) {
                    return false;
                }
            }
        }
        // Also true when no slot is recorded VISIBLE.
        return true;
    }

    public final View getMusicReturnView() {
        return smallSlot(NotchLayoutType.MUSIC_RETURN).view;
    }

    public final int getMusicReturnVisibility() {
        return smallSlot(NotchLayoutType.MUSIC_RETURN).visibility;
    }

    public final View getNotificationReturnView() {
        return smallSlot(NotchLayoutType.NOTIFICATION_RETURN).view;
    }

    public final int getNotificationReturnVisibility() {
        return smallSlot(NotchLayoutType.NOTIFICATION_RETURN).visibility;
    }

    public final int getOngoingOtherCallVisibility() {
        return smallSlot(NotchLayoutType.ONGOING_OTHER_CALL).visibility;
    }

    public final int getOngoingSystemCallVisibility() {
        return smallSlot(NotchLayoutType.ONGOING_SYSTEM_CALL).visibility;
    }

    public final ViewSlot expandedSlot(LayoutType layoutType) {
        checkInstalled();
        return (ViewSlot) this.expandedSlots.get(Objects.requireNonNull(layoutType, "expanded slot"));
    }

    public final void setExpandedVisibility(LayoutType layoutType, int i) {
        expandedSlot(layoutType).visibility = i;
    }

    public final void setMusicReturnVisibility(int i) {
        setSmallVisibility(NotchLayoutType.MUSIC_RETURN, i);
    }

    public final void setNotificationReturnVisibility(int i) {
        setSmallVisibility(NotchLayoutType.NOTIFICATION_RETURN, i);
    }

    public final void setSmallVisibility(NotchLayoutType notchLayoutType, int i) {
        smallSlot(notchLayoutType).visibility = i;
    }

    /**
     * The View of the page currently shown: the first expanded slot, in LayoutType order, recorded
     * VISIBLE (0) with a bound View; null when no page is shown.
     */
    public final View current() {
        checkInstalled();
        for (LayoutType layoutType : LayoutType.values()) {
            ViewSlot slot = (ViewSlot) this.expandedSlots.get(layoutType);
            if (slot.visibility == View.VISIBLE && slot.view != null) {
                return slot.view;
            }
        }
        return null;
    }

    /** 0 (VISIBLE) while a page is shown, 8 (GONE) otherwise. */
    public final int getPhase() {
        return current() != null ? View.VISIBLE : View.GONE;
    }

    /** Laid-out width of the current page, 0 when no page is shown. */
    public final int getWidth() {
        View view = current();
        return view == null ? 0 : view.getWidth();
    }

    /** Laid-out height of the current page, 0 when no page is shown. */
    public final int getHeight() {
        View view = current();
        return view == null ? 0 : view.getHeight();
    }
}
