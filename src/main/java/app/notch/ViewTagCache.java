package app.notch;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import androidx.core.view.ViewCompat;

import com.telrevia.cook.R;

import java.lang.reflect.Field;
import java.util.WeakHashMap;

/** View helpers kept per view: the animator of each view and the compat paths for keys, attributes and accessibility. */
public final class ViewTagCache {
    // one animator helper per view, created on first use
    public static final WeakHashMap tags = new WeakHashMap();
    public static Field delegateField;
    public static boolean delegateFieldFailed;

    private ViewTagCache() {
    }

    public static ViewAnimatorHelper animate(View view) {
        ViewAnimatorHelper helper = (ViewAnimatorHelper) tags.get(view);
        if (helper == null) {
            helper = new ViewAnimatorHelper(view);
            tags.put(view, helper);
        }
        return helper;
    }

    /** Offers a key the window did not handle to the unhandled-key listeners below root (API 28 does it itself). */
    public static boolean dispatchUnhandledKey(View root, KeyEvent event) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return false;
        }
        UnhandledKeyFinder finder = (UnhandledKeyFinder) root.getTag(R.id.tag_unhandled_key_event_manager);
        if (finder == null) {
            finder = new UnhandledKeyFinder();
            root.setTag(R.id.tag_unhandled_key_event_manager, finder);
        }
        return finder.dispatch(root, event);
    }

    public static void saveAttributes(View view, Context context, int[] styleable, AttributeSet attrs, TypedArray values, int defStyleAttr) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            view.saveAttributeDataForStyleable(context, styleable, attrs, values, defStyleAttr, 0);
        }
    }

    /** The platform delegate set on the view, read through the hidden field before API 29. */
    public static View.AccessibilityDelegate getDelegate(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return view.getAccessibilityDelegate();
        }
        if (delegateFieldFailed) {
            return null;
        }
        if (delegateField == null) {
            try {
                Field field = View.class.getDeclaredField("mAccessibilityDelegate");
                field.setAccessible(true);
                delegateField = field;
            } catch (Throwable t) {
                delegateFieldFailed = true;
                return null;
            }
        }
        try {
            Object delegate = delegateField.get(view);
            if (delegate instanceof View.AccessibilityDelegate) {
                return (View.AccessibilityDelegate) delegate;
            }
            return null;
        } catch (Throwable t) {
            delegateFieldFailed = true;
            return null;
        }
    }

    /** Tells accessibility that the view's state changed (changeType: AccessibilityEvent content change types). */
    public static void setFlags(View view, int changeType) {
        AccessibilityManager manager = (AccessibilityManager) view.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (!manager.isEnabled()) {
            return;
        }
        CharSequence paneTitle = ViewCompat.getAccessibilityPaneTitle(view);
        boolean visiblePane = paneTitle != null && view.isShown() && view.getWindowVisibility() == View.VISIBLE;
        if (view.getAccessibilityLiveRegion() != View.ACCESSIBILITY_LIVE_REGION_NONE || visiblePane) {
            AccessibilityEvent event = AccessibilityEvent.obtain();
            event.setEventType(visiblePane ? AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                    : AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
            event.setContentChangeTypes(changeType);
            if (visiblePane) {
                event.getText().add(paneTitle);
                if (view.getImportantForAccessibility() == View.IMPORTANT_FOR_ACCESSIBILITY_AUTO) {
                    view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            }
            view.sendAccessibilityEventUnchecked(event);
        } else if (changeType == AccessibilityEvent.CONTENT_CHANGE_TYPE_PANE_DISAPPEARED) {
            AccessibilityEvent event = AccessibilityEvent.obtain();
            view.onInitializeAccessibilityEvent(event);
            event.setEventType(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            event.setContentChangeTypes(changeType);
            event.setSource(view);
            view.onPopulateAccessibilityEvent(event);
            event.getText().add(paneTitle);
            manager.sendAccessibilityEvent(event);
        } else {
            ViewParent parent = view.getParent();
            if (parent != null) {
                try {
                    parent.notifySubtreeAccessibilityStateChanged(view, view, changeType);
                } catch (AbstractMethodError e) {
                    Log.e("ViewCompat", parent.getClass().getSimpleName() + " does not fully implement ViewParent", e);
                }
            }
        }
    }
}
