/*
 * Adjusts an activity's layout for allowed devices outside the XIAOMI group, and opens the app's
 * home page in a browser. apply gates on CookDeviceProfile and logs the device summary once per
 * process. Then collapseSupportDetails finds its views by resource name at runtime through
 * identifier, so a layout without those ids is left unchanged.
 */
package cook.compat;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

public final class CookBrandUiAdapter {
    private static final String HOME_URL = "https://app-home.example/";
    private static final String TAG = "CookCompat";
    /**
     * Set on the first apply so the summary is logged once; it is a plain static field, so
     * concurrent first calls could each log.
     */
    private static boolean diagnosticLogged;

    private CookBrandUiAdapter() {
    }

    public static void apply(Activity activity) {
        if (activity == null || !CookDeviceProfile.isAllowedDevice()) return;
        if (CookDeviceProfile.isXiaomiFamily()) return;
        if (!diagnosticLogged) {
            diagnosticLogged = true;
            Log.i(TAG, CookDeviceProfile.diagnosticSummary());
        }
        collapseSupportDetails(activity);
    }

    /**
     * A name resolving to 0, or a view not in this activity, ends the method with no change.
     */
    private static void collapseSupportDetails(Activity activity) {
        int rowId = identifier(activity, "nav_treat_us", "id");
        if (rowId == 0) return;
        View row = activity.findViewById(rowId);
        if (row == null) return;

        // Rotate the trailing disclosure indicator of the row.
        if (row instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) row;
            int count = group.getChildCount();
            if (count > 0) {
                // Only the last child is rotated, and only if it is an ImageView; setRotation is
                // absolute, so repeated apply calls keep it at -90 degrees.
                View indicator = group.getChildAt(count - 1);
                if (indicator instanceof ImageView) indicator.setRotation(-90f);
            }
        }

        // A dedicated details panel takes priority; when it exists, the fallback sibling below is
        // never touched.
        int panelId = identifier(activity, "cook_non_xiaomi_support_details", "id");
        View panel = panelId != 0 ? activity.findViewById(panelId) : null;
        if (panel != null) {
            panel.setVisibility(View.GONE);
            return;
        }

        // Without a dedicated details panel, hide the sibling that follows the row.
        if (!(row.getParent() instanceof ViewGroup)) return;
        ViewGroup parent = (ViewGroup) row.getParent();
        int index = parent.indexOfChild(row);
        // Example: with parent children [header, row, details], row is at index 1 and index 2 is
        // hidden; if row is the last child, nothing is hidden.
        if (index >= 0 && index + 1 < parent.getChildCount()) {
            View details = parent.getChildAt(index + 1);
            if (details != null) details.setVisibility(View.GONE);
        }
    }

    private static void hideView(Activity activity, String idName) {
        int id = identifier(activity, idName, "id");
        if (id == 0) return;
        View view = activity.findViewById(id);
        if (view != null) view.setVisibility(View.GONE);
    }

    /**
     * getIdentifier returns 0 for an unknown name, any thrown error also maps to 0, and callers
     * treat 0 as absent.
     */
    private static int identifier(Activity activity, String name, String type) {
        try {
            return activity.getResources().getIdentifier(name, type, activity.getPackageName());
        } catch (Throwable ignored) {
            return 0;
        }
    }

    public static void openWebsite(Activity activity) {
        // With no handler for the view intent, ActivityNotFoundException shows one toast; any
        // other failure shows a different toast, so no exception reaches the caller.
        if (activity == null) return;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(HOME_URL)));
        } catch (ActivityNotFoundException ignored) {
            Toast.makeText(activity, "未找到可用的浏览器", Toast.LENGTH_SHORT).show();
        } catch (Throwable ignored) {
            Toast.makeText(activity, "暂时无法打开网页", Toast.LENGTH_SHORT).show();
        }
    }

}
