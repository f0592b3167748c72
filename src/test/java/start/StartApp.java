package start;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.service.notification.NotificationListenerService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric as a launcher would (see README): the launcher entry of the manifest,
 * then every activity that the shown one starts, each printed and saved as target/start-N-Name.png.
 * -Dstart.activity=CLASS launches that activity instead; -Dstart.service=CLASS starts and connects a service.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final String[] START_CLASSES = {
            "cook.bootstrap.CookApplication",
            "com.zentenix.notchscreenview.activity.SplashActivity",
            "com.telrevia.cook.feature.home.MainActivity",
            "com.zentenix.notchscreenview.service.MyAccesibilityService",
            "com.zentenix.notchscreenview.service.FloatingNotifService",
            "com.zentenix.notchscreenview.service.FloatingCallScreeningService",
    };

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        List<String> missing = new ArrayList<>();
        for (String name : START_CLASSES) {
            try {
                Class.forName(name);
            } catch (ClassNotFoundException e) {
                missing.add(name);
            }
        }
        if (!missing.isEmpty()) {
            System.out.println("start classes not built yet: " + missing);
        }
        // The device is online, as a phone running the app usually is.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        String service = System.getProperty("start.service", "");
        if (!service.isEmpty()) {
            startService(service);
            return;
        }
        Intent intent;
        String activity = System.getProperty("start.activity", "");
        if (!activity.isEmpty()) {
            intent = new Intent().setClassName(app, activity);
        } else {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> entries = app.getPackageManager().queryIntentActivities(launcher, 0);
            if (entries.isEmpty()) {
                System.out.println("no launcher entry in the manifest");
                return;
            }
            String target = entries.get(0).activityInfo.targetActivity;
            String name = target != null ? target : entries.get(0).activityInfo.name;
            System.out.println("launcher entry: " + entries.get(0).activityInfo.name + " -> " + name);
            intent = launcher.setClassName(app, name).setPackage(null);
        }
        for (int step = 1; intent != null && step <= 5; step++) {
            intent = show(step, intent);
        }
    }

    private static Intent show(int step, Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        Class<? extends Activity> type;
        try {
            type = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("activity not built yet: " + name);
            return null;
        }
        ShadowDialog.reset();
        ShadowToast.reset();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        Activity shown = controller.get();
        // Background work (the splash's config thread) answers on the main thread: wait for it, then let the animations play.
        for (int i = 0; i < 250 && !shown.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        System.out.println("== screen " + step + ": " + name + (shown.isFinishing() ? " (finishing)" : ""));
        View root = shown.getWindow().getDecorView();
        describe(root, "  ");
        // A dialog or toast the screen put up is printed too, and the dialog drawn dimmed over the screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View dialogRoot = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        if (dialogRoot != null) describe(dialogRoot, "  (dialog) ");
        if (ShadowToast.getLatestToast() != null) System.out.println("  (toast) " + ShadowToast.getTextOfLatestToast());
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            root.draw(canvas);
            if (dialogRoot != null) {
                canvas.drawColor(0x99000000);
                canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f, (root.getHeight() - dialogRoot.getHeight()) / 2f);
                dialogRoot.draw(canvas);
            }
            File png = new File("target/start-" + step + "-" + type.getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  screenshot: " + png.getPath());
        }
        Intent next = org.robolectric.Shadows.shadowOf(shown).getNextStartedActivity();
        return next != null && next.getComponent() != null ? next : null;
    }

    private static void describe(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof CompoundButton) {
            CompoundButton box = (CompoundButton) view;
            System.out.println(indent + "[" + (box.isChecked() ? "on" : "off") + "] " + box.getText());
        } else if (view instanceof Button) {
            System.out.println(indent + "(button) " + ((Button) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), indent);
        }
    }

    private static void startService(String name) throws Exception {
        Class<? extends Service> type;
        try {
            type = Class.forName(name).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            System.out.println("service not built yet: " + name);
            return;
        }
        ServiceController<? extends Service> controller = Robolectric.buildService(type).create().bind();
        Service service = controller.get();
        if (service instanceof AccessibilityService) {
            java.lang.reflect.Method connected = AccessibilityService.class.getDeclaredMethod("onServiceConnected");
            connected.setAccessible(true);
            connected.invoke(service);
        } else if (service instanceof NotificationListenerService) {
            ((NotificationListenerService) service).onListenerConnected();
        }
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        System.out.println("service started and connected: " + name);
    }
}
