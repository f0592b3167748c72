package app.notch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.Editable;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Selection action-mode callback for API 26-27: before each prepare it rebuilds the
 * PROCESS_TEXT menu items from the activities that can take them, then defers to the wrapped one.
 */
public final class ActionModeCallbackWrapper implements ActionMode.Callback {
    private static final int PROCESS_TEXT_ORDER_START = 100;

    public final ActionMode.Callback wrapped;
    private final TextView textView;
    private Method removeItemAt;
    private boolean lookedUpRemoveItemAt;

    public ActionModeCallbackWrapper(ActionMode.Callback callback, TextView textView) {
        this.wrapped = callback;
        this.textView = textView;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return wrapped.onCreateActionMode(mode, menu);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        recomputeProcessTextItems(menu);
        return wrapped.onPrepareActionMode(mode, menu);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return wrapped.onActionItemClicked(mode, item);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        wrapped.onDestroyActionMode(mode);
    }

    private void recomputeProcessTextItems(Menu menu) {
        Context context = textView.getContext();
        PackageManager packageManager = context.getPackageManager();
        if (!lookedUpRemoveItemAt) {
            lookedUpRemoveItemAt = true;
            try {
                removeItemAt = menu.getClass().getDeclaredMethod("removeItemAt", int.class);
            } catch (NoSuchMethodException e) {
                removeItemAt = null;
            }
        }
        // The old PROCESS_TEXT items all share one id, so they are removed by position.
        for (int i = menu.size() - 1; i >= 0; i--) {
            MenuItem item = menu.getItem(i);
            if (item.getIntent() != null && Intent.ACTION_PROCESS_TEXT.equals(item.getIntent().getAction())) {
                try {
                    if (removeItemAt != null) {
                        removeItemAt.invoke(menu, i);
                    } else {
                        menu.removeItem(item.getItemId());
                    }
                } catch (ReflectiveOperationException e) {
                    return;
                }
            }
        }
        List<ResolveInfo> activities = supportedActivities(context, packageManager);
        for (int i = 0; i < activities.size(); i++) {
            ResolveInfo info = activities.get(i);
            Intent intent = processTextIntent()
                    .putExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, !isEditable())
                    .setClassName(info.activityInfo.packageName, info.activityInfo.name);
            menu.add(Menu.NONE, Menu.NONE, PROCESS_TEXT_ORDER_START + i, info.loadLabel(packageManager))
                    .setIntent(intent)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    private static List<ResolveInfo> supportedActivities(Context context, PackageManager packageManager) {
        List<ResolveInfo> supported = new ArrayList<>();
        if (!(context instanceof android.app.Activity)) {
            return supported;
        }
        for (ResolveInfo info : packageManager.queryIntentActivities(processTextIntent(), 0)) {
            String permission = info.activityInfo.permission;
            if (context.getPackageName().equals(info.activityInfo.packageName)
                    || (info.activityInfo.exported && (permission == null
                    || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED))) {
                supported.add(info);
            }
        }
        return supported;
    }

    private boolean isEditable() {
        return textView instanceof Editable && textView.onCheckIsTextEditor() && textView.isEnabled();
    }

    private static Intent processTextIntent() {
        return new Intent().setAction(Intent.ACTION_PROCESS_TEXT).setType("text/plain");
    }
}
