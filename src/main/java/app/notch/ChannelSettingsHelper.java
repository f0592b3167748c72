package app.notch;

import android.Manifest;
import android.app.NotificationChannel;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Process;

import androidx.documentfile.provider.DocumentFile;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentenix.notchscreenview.Models.DefaultDisablePopupsModelClass;
import com.zentenix.notchscreenview.service.FloatingNotifService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import managers.ChannelSwitcher;
import utilities.ChannelStore;
import utilities.SettingsStore;

/**
 * The channel data of the "disable popups" screen, kept in "time_pref_key" through ChannelStore
 * (each app's current channels and hide flag) and SettingsStore (each app's default channels), and
 * the settings file of those defaults: Downloads/dynamic_island up to API 29, the chosen document
 * tree ("path") above. Other apps' channels are read and changed through the connected
 * notification listener.
 */
public final class ChannelSettingsHelper {
    public static final String SETTINGS_FILE = "notif_setting_dynamic_island.json";

    public final Context context;
    public final int kind;
    public final SharedPreferences prefs;
    // The packages listed on the screen, whose defaults a merge adds to the settings file.
    public final ArrayList<String> packages = new ArrayList<>();

    public ChannelSettingsHelper(Context context, int kind) {
        this.context = context.getApplicationContext();
        this.kind = kind;
        this.prefs = this.context.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE);
    }

    @SuppressWarnings("deprecation")
    public static File backupFile() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "dynamic_island/" + SETTINGS_FILE);
    }

    /** The app's channels as the notification listener reads them now; none without a listener. */
    public static List<NotificationChannel> getChannels(String packageName) {
        FloatingNotifService listener = FloatingNotifService.instance;
        if (listener == null) return Collections.emptyList();
        try {
            return listener.getNotificationChannels(packageName, Process.myUserHandle());
        } catch (RuntimeException e) {
            return Collections.emptyList();
        }
    }

    /** The hide setting is in effect: no channel is above IMPORTANCE_DEFAULT, so none pops up. */
    public static boolean isChannelEnabled(ChannelSnapshot snapshot) {
        for (Integer importance : snapshot.importance) {
            if (importance > 3) return false;
        }
        return true;
    }

    public static ChannelSnapshot toSnapshot(DefaultDisablePopupsModelClass model) {
        if (model == null) return null;
        ChannelSnapshot snapshot = new ChannelSnapshot();
        snapshot.packageName = model.getPackageName();
        snapshot.channelsId = new ArrayList<>(model.getChannelIds());
        snapshot.channelsName = new ArrayList<>(model.getChannelDescriptions());
        snapshot.importance = new ArrayList<>(model.getImportances());
        return snapshot;
    }

    /** The app's channels as last stored. */
    public ChannelSnapshot findChannel(String packageName) {
        return toSnapshot(ChannelStore.getChannels(packageName, context));
    }

    /** The app's default channels, as first read or imported from the settings file. */
    public ChannelSnapshot findSnapshot(String packageName) {
        return toSnapshot(SettingsStore.getAppDefaults(packageName + "_appValue", context));
    }

    /** A settings folder was chosen and its read and write grant is still held. */
    public boolean isReady() {
        String path = prefs.getString("path", null);
        if (path == null) return false;
        Uri uri = Uri.parse(path);
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            if (permission.getUri().equals(uri) && permission.isReadPermission() && permission.isWritePermission()) {
                return true;
            }
        }
        return false;
    }

    public void setPackages(List<String> listed) {
        packages.clear();
        packages.addAll(listed);
    }

    /** Imports the defaults of every .json file in the chosen folder and adds the listed apps' defaults to it. */
    public void refresh() {
        String path = prefs.getString("path", null);
        if (path == null) return;
        DocumentFile folder = DocumentFile.fromTreeUri(context, Uri.parse(path));
        DocumentFile[] files = folder == null ? null : folder.listFiles();
        if (files == null) return;
        for (DocumentFile file : files) {
            String name = file.getName();
            if (!file.isFile() || name == null || !name.endsWith(".json")) continue;
            try {
                String json = readText(file.getUri());
                if (json == null) continue;
                SettingsStore.importJson(json, context);
                mergeConfig(json, file);
            } catch (Exception e) {
                // An unreadable file skips only itself.
            }
        }
    }

    /**
     * The Downloads settings file (API 29 and below): imported and merged when it exists, written
     * from the stored defaults when it is missing and storage may be written.
     */
    public void save() throws IOException {
        File file = backupFile();
        if (file.isFile()) {
            String json = readText(Uri.fromFile(file));
            if (json == null) return;
            SettingsStore.importJson(json, context);
            mergeConfig(json, DocumentFile.fromFile(file));
        } else if (!file.exists() && Build.VERSION.SDK_INT <= 29
                && context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            SettingsStore.createSettingsFile(SETTINGS_FILE, context, context.getContentResolver());
        }
    }

    /**
     * Adds the listed apps' defaults to a settings file without changing what it holds: a missing
     * app gets its whole entry, a listed one its missing channels (by id, appended in default
     * order). The file is rewritten only when something was added.
     */
    public void mergeConfig(String json, DocumentFile file) throws IOException {
        Gson gson = SettingsStore.getGson();
        LinkedHashMap<String, String> config;
        try {
            config = gson.fromJson(json, new TypeToken<LinkedHashMap<String, String>>() {}.getType());
        } catch (RuntimeException e) {
            return;
        }
        if (config == null) config = new LinkedHashMap<>();
        boolean merged = false;
        for (String packageName : packages) {
            String key = packageName + "_appValue";
            DefaultDisablePopupsModelClass defaults = SettingsStore.getAppDefaults(key, context);
            if (defaults == null) continue;
            if (!config.containsKey(key)) {
                config.put(key, gson.toJson(defaults));
                merged = true;
                continue;
            }
            DefaultDisablePopupsModelClass existing;
            try {
                existing = gson.fromJson(config.get(key), DefaultDisablePopupsModelClass.class);
            } catch (RuntimeException e) {
                continue;
            }
            if (existing == null) continue;
            ArrayList<String> ids = new ArrayList<>(existing.getChannelIds());
            ArrayList<String> descriptions = new ArrayList<>(existing.getChannelDescriptions());
            ArrayList<Integer> importances = new ArrayList<>(existing.getImportances());
            for (int i = 0; i < defaults.getChannelIds().size(); i++) {
                String id = defaults.getChannelIds().get(i);
                if (ids.contains(id)) continue;
                ids.add(id);
                descriptions.add(i < defaults.getChannelDescriptions().size() ? defaults.getChannelDescriptions().get(i) : "");
                importances.add(i < defaults.getImportances().size() ? defaults.getImportances().get(i) : 2);
                merged = true;
            }
            config.put(key, gson.toJson(new DefaultDisablePopupsModelClass(existing.getPackageName(), ids, descriptions, importances)));
        }
        if (!merged) return;
        try (OutputStream out = context.getContentResolver().openOutputStream(file.getUri(), "wt")) {
            if (out != null) out.write(gson.toJson(config).getBytes(StandardCharsets.UTF_8));
        }
    }

    public String readText(Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) return null;
            StringBuilder text = new StringBuilder();
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            char[] buffer = new char[4096];
            for (int n; (n = reader.read(buffer)) > 0; ) text.append(buffer, 0, n);
            return text.toString();
        }
    }

    /** The stored channels must be read again: the launcher apps changed or the settings file is missing. */
    public boolean needsRefresh() {
        Set<String> saved = ChannelStore.getSavedPackages(context);
        if (saved == null || !backupFile().exists()) return true;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Set<String> installed = new HashSet<>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(launcher, 0)) {
            if (info.activityInfo != null) installed.add(info.activityInfo.packageName);
        }
        return !saved.equals(installed);
    }

    /** Forgets the stored channels and reads them, and any missing defaults, again for these apps. */
    public void prefetch(List<String> launcherPackages) {
        ChannelStore.clearSaved(context);
        ChannelSwitcher.createDefaults(context, launcherPackages);
    }

    /** Stores the app's current channel importances while condition holds. */
    public void loadChannels(String packageName, BooleanSupplier condition) {
        if (!condition.getAsBoolean()) return;
        ChannelSwitcher.syncImportance(context, Collections.singletonList(packageName));
    }

    /** Ends a load: hide flags follow the stored channels, and apps with channels get their hide setting applied. */
    public void finishRefresh() {
        Set<String> saved = ChannelStore.getSavedPackages(context);
        if (saved == null) return;
        ArrayList<String> read = new ArrayList<>(saved);
        ChannelSwitcher.syncHidden(context, read);
        ArrayList<String> withChannels = new ArrayList<>();
        for (String packageName : read) {
            DefaultDisablePopupsModelClass stored = ChannelStore.getChannels(packageName, context);
            if (stored != null && !stored.getChannelIds().isEmpty()) withChannels.add(packageName);
        }
        ChannelSwitcher.applySettings(context, withChannels);
    }

    /** Sets one of the app's channels to importance through the listener while condition holds. */
    public void applyImportance(String packageName, NotificationChannel channel, int importance, BooleanSupplier condition) {
        if (!condition.getAsBoolean()) return;
        FloatingNotifService listener = FloatingNotifService.instance;
        if (listener == null || channel.getImportance() == importance) return;
        channel.setImportance(importance);
        listener.updateNotificationChannel(packageName, Process.myUserHandle(), channel);
    }

    /** Stores the app's channels as they are after a change. */
    public void finishPackage(String packageName) {
        ChannelSwitcher.syncImportance(context, Collections.singletonList(packageName));
    }
}
