package cook.navigation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.notch.CallLabels;
import com.telrevia.cook.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J15 quick controls (begun behind the official-build check): the editors list added and other apps and controls. */
@RunWith(RobolectricTestRunner.class)
public class CookQuickControlsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void installLauncherApp(String packageName, String label) {
        ActivityInfo launcher = new ActivityInfo();
        launcher.packageName = packageName;
        launcher.name = packageName + ".Main";
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = launcher.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo resolved = new ResolveInfo();
        resolved.activityInfo = launcher;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), resolved);
    }

    /** The shown rows of the editor sheet: section titles and item names. */
    private static List<String> rows(Dialog sheet) {
        RecyclerView list = sheet.findViewById(R.id.rvRecycleView);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.sectionTitle);
            texts.add((text != null ? text : (TextView) list.getChildAt(i).findViewById(R.id.appName)).getText().toString());
        }
        return texts;
    }

    @After
    public void officialCheckBack() {
        CallLabels.INSTANCE.setAutoColorFlag(null);
    }

    @Test
    public void theAppListSectionOpensOnceLoadedAndTheEditorsListAddedAndOtherItems() throws Exception {
        installLauncherApp("com.example.maps", "Maps");
        installLauncherApp("com.example.notes", "Notes");
        app.getSharedPreferences("QuickSettingsPrefs", 0).edit().putString("selected_apps", "com.example.maps").commit();
        CallLabels.INSTANCE.setAutoColorFlag(true);
        Intent intent = new Intent(app, CookQuickControlsActivity.class)
                .putExtra("cook_quick_section", "key_app_list_open_quick");
        CookQuickControlsActivity screen = Robolectric.buildActivity(CookQuickControlsActivity.class, intent).setup().get();
        // The app list loads in the background; the app shortcuts editor opens once it is there.
        for (int i = 0; i < 20 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertEquals(Arrays.asList("已添加的应用", "Maps", "其他应用", "Notes"), rows(ShadowDialog.getLatestDialog()));

        screen.findViewById(R.id.tvQuickControlsEdit).performClick();
        ShadowLooper.idleMainLooper();
        // The six default controls are added; the other seven follow below them.
        List<String> controls = rows(ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList("已添加的控制", "移动数据", "无线网络"), controls.subList(0, 3));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rvQuickApps).getVisibility());
    }
}
