/*
 * Reads and writes app settings across three SharedPreferences files taken from the application
 * context. Boolean feature flags live in time_pref_key, addressed by numeric id through
 * settingKeys. QuickSettingsPrefs holds Gson JSON for the quick tile list and favorite contacts,
 * plus a comma-joined app list. cook_ai_settings holds an AI app index. Saved tiles are resolved
 * to QuickTile values through tileFromName, and getQuickSettingList writes back a normalized list
 * whenever the stored JSON differs from it.
 */
package app.notch;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public final class QuickSettingsStore {
    public static final Type quickSettingListType = new EventListToken().getType();
    public static final Type favoriteContactListType = new ItemListTypeToken().getType();
    /**
     * Ids 1 to 8, as used by buildConfig, select these keys through ResourceUtils.toZeroBased, so
     * reordering the array changes which preference each id touches.
     */
    public static final String[] settingKeys = {"key_show_control_panel", "key_brightness_on_quickcontrol", "key_favorite_contact_enable", "key_default_quick_control", "key_controlpanel_in_lock_screen", "key_ai_mode_enable", "enable_stand_by_mode", "key_show_stepsCount"};
    /**
     * tileFromName maps a match here to QuickTile.values() at the same position. This order must
     * therefore follow the enum's declaration order, and the enum needs at least these 13
     * constants.
     */
    public static final String[] tileNames = {"Mobile Data", "Wi-Fi", "Bluetooth", "Dark Mode", "Torch", "Airplane Mode", "DND", "Lock Orientation", "Hotspot", "Location", "Ring", "Vibrate", "Battery Saver"};
    public final SharedPreferences aiPrefs;
    public final Gson gson = new Gson();
    public final SharedPreferences quickSettingsPrefs;
    public final SharedPreferences timePrefs;

    public QuickSettingsStore(ContextWrapper contextWrapper) {
        Context applicationContext = contextWrapper.getApplicationContext();
        this.timePrefs = applicationContext.getSharedPreferences("time_pref_key", 0);
        this.quickSettingsPrefs = applicationContext.getSharedPreferences("QuickSettingsPrefs", 0);
        this.aiPrefs = applicationContext.getSharedPreferences("cook_ai_settings", 0);
    }

    /**
     * Lookup tries the enum name or label across all constants first, then this positional name
     * list. Null, empty or unmatched input gives null.
     */
    public static QuickTile tileFromName(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        for (QuickTile e : QuickTile.values()) {
            if (e.name().equals(name) || e.label.equals(name)) {
                return e;
            }
        }
        for (int i = 0; i < tileNames.length; i++) {
            if (tileNames[i].equals(name)) {
                return QuickTile.values()[i];
            }
        }
        return null;
    }

    public int getAiAppIndex() {
        int index = this.aiPrefs.getInt("cook_ai_app_index", 0);
        // Stored values outside 0 to 4, such as 7 or -1, fall back to 0.
        if (index < 0 || index > 4) {
            return 0;
        }
        return index;
    }

    public ArrayList<ContactInfo> getFavoriteContacts() {
        String string = this.quickSettingsPrefs.getString("favorite_contact_model", null);
        // A missing or empty value gives an empty list, while stored JSON null throws below.
        if (string == null || string.isEmpty()) {
            return new ArrayList<>();
        }
        List list = (List) this.gson.fromJson(string, TypeToken.get(favoriteContactListType));
        if (list != null) {
            ArrayList<ContactInfo> arrayList = new ArrayList<>();
            Iterator<ContactInfo> it = list.iterator();
            while (it.hasNext()) {
                ContactInfo next = it.next();
                // One bad entry fails the whole read instead of being skipped. Each entry needs a
                // contactId, a non-empty phoneNumber and isEditContact false.
                if (next != null && next.contactId != null && next.phoneNumber != null && !next.phoneNumber.isEmpty() && !next.isEditContact) {
                    arrayList.add(next);
                } else {
                    throw new IllegalStateException("Invalid original saved contact");
                }
            }
            return arrayList;
        }
        throw new IllegalStateException("Original favorite_contact_model is null");
    }

    public void saveQuickSettingList(List<ToolHolder> list) {
        this.quickSettingsPrefs.edit().putString("quick_setting_list", serializeQuickSettings(list)).apply();
    }

    public ArrayList<String> getSelectedApps() {
        ArrayList<String> arrayList = new ArrayList<>();
        // Limit -1 keeps trailing empty pieces, which the check below skips, and duplicates keep
        // their first position. For example, "a,,b,a," gives [a, b].
        for (String app : this.quickSettingsPrefs.getString("selected_apps", "").split(",", -1)) {
            if (!app.isEmpty()) {
                if (!arrayList.contains(app)) {
                    arrayList.add(app);
                }
            }
        }
        return arrayList;
    }

    public String serializeQuickSettings(List<ToolHolder> list) {
        ArrayList arrayList = new ArrayList();
        for (ToolHolder toolHolder : list) {
            SettingItem settingItem = new SettingItem();
            // The label is stored as name and the enum constant name as type, and
            // getQuickSettingList tries type first when reading back.
            settingItem.name = toolHolder.tool.label;
            settingItem.type = toolHolder.tool.name();
            settingItem.isEnabled = toolHolder.enabled;
            settingItem.isEditType = false;
            arrayList.add(settingItem);
        }
        return this.gson.toJson(arrayList);
    }

    public void setSettingEnabled(int id, boolean enabled) {
        // Id 7 is refused here with IllegalArgumentException, and every other id goes straight to
        // its key.
        if (id != 7) {
            SharedPreferences sharedPreferences = this.timePrefs;
            SharedPreferences.Editor editorPutBoolean = sharedPreferences.edit().putBoolean(settingKeys[ResourceUtils.toZeroBased(id)], enabled);
            // The first write for id 1 also clears quick_click_1st_time, and writes standby false
            // when id 7 currently reads false. isSettingEnabled reads stored values, not this
            // pending editor, and all writes land in one apply().
            if (id == 1 && sharedPreferences.getBoolean("quick_click_1st_time", true)) {
                editorPutBoolean.putBoolean("quick_click_1st_time", false);
                if (!isSettingEnabled(7, false)) {
                    editorPutBoolean.putBoolean("enable_stand_by_mode", false);
                }
            }
            editorPutBoolean.apply();
            return;
        }
        throw new IllegalArgumentException("Use setStandby for its step coupling");
    }

    public PanelFlags buildConfig() {
        // Ids 3, 4 and 5 default to true when unset, and the rest default to false.
        return new PanelFlags(isSettingEnabled(1, false), isSettingEnabled(2, false), isSettingEnabled(3, true), isSettingEnabled(4, true), isSettingEnabled(5, true), isSettingEnabled(6, false), isSettingEnabled(7, false), isSettingEnabled(8, false));
    }

    public ArrayList<ToolHolder> getQuickSettingList() {
        String string = this.quickSettingsPrefs.getString("quick_setting_list", null);
        if (string == null) {
            // When no list is saved, a copy of the defaults is returned and nothing is written.
            return new ArrayList<>(Preconditions.defaultToggles());
        }
        List list = (List) this.gson.fromJson(string, TypeToken.get(quickSettingListType));
        // The stored text "null" parses to null and throws here instead of falling back to
        // defaults.
        if (list == null) {
            throw new IllegalStateException("Original quick_setting_list is null");
        }
        ArrayList<ToolHolder> arrayList = new ArrayList<>();
        Iterator it = list.iterator();
        while (true) {
            boolean isNew = true;
            if (!it.hasNext()) {
                break;
            }
            SettingItem settingItem = (SettingItem) it.next();
            // Edit-type items and null entries are dropped. An item's type is matched first, and
            // its name only if that fails.
            if (settingItem != null && !settingItem.isEditType) {
                QuickTile tile = tileFromName(settingItem.type);
                if (tile == null) {
                    tile = tileFromName(settingItem.name);
                }
                if (tile != null) {
                    // A tile already in the result keeps its first enabled flag, and later
                    // duplicates are ignored.
                    Iterator<ToolHolder> existing = arrayList.iterator();
                    while (existing.hasNext()) {
                        if (existing.next().tool == tile) {
                            isNew = false;
                        }
                    }
                    if (isNew) {
                        arrayList.add(new ToolHolder(tile, settingItem.isEnabled));
                    }
                }
            }
        }
        // Reading can also write: dropped duplicates, unknown tiles, edit items or entries that
        // matched only by name change the JSON, so the cleaned list is saved.
        if (!string.equals(serializeQuickSettings(arrayList))) {
            saveQuickSettingList(arrayList);
        }
        return arrayList;
    }

    public boolean isSettingEnabled(int id, boolean defaultValue) {
        String key = settingKeys[ResourceUtils.toZeroBased(id)];
        return this.timePrefs.getBoolean(key, defaultValue);
    }
}
