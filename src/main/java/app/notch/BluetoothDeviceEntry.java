package app.notch;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.ParcelUuid;

import com.telrevia.cook.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

public final class BluetoothDeviceEntry {
   public final Object icon;
   public final int titleRes;
   public final String name;
   public final boolean isCustom;

   public BluetoothDeviceEntry(int titleRes, Object icon, String name, boolean isCustom) {
      this.name = name;
      this.titleRes = titleRes;
      this.icon = icon;
      this.isCustom = isCustom;
   }

   /**
    * Only smartwatches are created with isCustom set to false.
    */
   public static BluetoothDeviceEntry createForKind(Context context, String name, BluetoothDeviceType type) {
      boolean isCustom = type != BluetoothDeviceType.SMARTWATCH;
      return createFromStorage(context, name, type, isCustom);
   }

   public static BluetoothDeviceEntry ofResource(String name, int titleRes, int iconRes) {
      return new BluetoothDeviceEntry(titleRes, iconRes, name, false);
   }

   /**
    * The list starts with the first five icon resources of the type, so iconRes needs at least
    * five entries. User images from the type's folder follow, sorted by FileModifiedKey.
    */
   public static BluetoothDeviceEntry createFromStorage(Context context, String name, BluetoothDeviceType type, boolean isCustom) {
      ArrayList<Object> icons = new ArrayList<>();
      int[] iconRes = type.iconRes;

      for(int i = 0; i < 5; ++i) {
         icons.add(iconRes[i]);
      }

      File externalFilesDir = context.getExternalFilesDir(null);
      if (externalFilesDir != null) {
         File dir = new File(externalFilesDir, type.imageKey);
         int mode = 1;
         // listFiles returns null when the folder is missing or unreadable. In that case only the
         // built-in icons remain.
         File[] files = dir.listFiles(new NonEmptyFileFilter(mode));
         if (files != null) {
            Arrays.sort(files, Comparator.comparingLong(File::lastModified));
            icons.addAll(Arrays.asList(files));
         }
      }

      SharedPreferences prefs = CompatHelper.getTimePrefs(context);
      int index = 0;

      try {
         if (prefs != null) {
            // The stored index is used when it is 0 or more and below the icon count. Any other
            // value, or a failed read, falls back to the first built-in icon.
            index = prefs.getInt(type.prefKey, 0);
         }
      } catch (Exception _ignored) {
         index = 0;
      }

      if (index < 0 || index >= icons.size()) {
         index = 0;
      }

      Object icon = icons.get(index);
      return new BluetoothDeviceEntry(type.nameRes, icon, name, isCustom);
   }

   /**
    * Matching is a case-sensitive substring search, which is why callers pass the lowercased name.
    */
   public static boolean containsAny(String name, String... keywords) {
      for(String keyword : keywords) {
         if (name.contains(keyword)) {
            return true;
         }
      }

      return false;
   }

   /**
    * The UUID comparison ignores case. A null array or null entries never match.
    */
   public static boolean hasUuid(ParcelUuid[] uuids, String uuid) {
      if (uuids != null) {
         for (ParcelUuid value : uuids) {
            if (value != null && value.toString().equalsIgnoreCase(uuid)) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * The checks run in order: smartwatch first, then speaker, then audio headsets, then the class
    * value, then name keywords. The first match wins, so moving a block changes the result.
    */
   public static BluetoothDeviceEntry fromBluetoothDevice(Context context, BluetoothDevice device) {
      String rawName = device.getName();
      // A null name becomes an empty string, so no keyword check can match, and it is shown as
      // "Connected".
      String normalizedName = rawName == null ? "" : rawName.toLowerCase(Locale.ROOT).trim();
      String displayName = rawName == null ? "Connected" : rawName;
      BluetoothClass btClass = device.getBluetoothClass();
      // A device without a class reports -1 for both values. This excludes it from the speaker
      // check and sends it to the name fallbacks.
      int major = btClass == null ? -1 : btClass.getMajorDeviceClass();
      int minor = btClass == null ? -1 : btClass.getDeviceClass();
      ParcelUuid[] uuids = device.getUuids();
      
      // The word "band" alone counts only as a whole word and only when neither "neck" nor "head"
      // appears.
      if (major == BluetoothClass.Device.Major.WEARABLE || minor == BluetoothClass.Device.WEARABLE_WRIST_WATCH || major == BluetoothClass.Device.Major.HEALTH || containsAny(normalizedName, "watch", "手表", "手环", "amazfit")
            || (!containsAny(normalizedName, "neck", "head") && normalizedName.matches(".*\\bband\\b.*"))
            || hasUuid(uuids, "0000fe24-0000-1000-8000-00805f9b34fb")
            || (major == BluetoothClass.Device.Major.AUDIO_VIDEO
            && (minor == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET || minor == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE || minor == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES)
            && containsAny(normalizedName, "watch", "smartwatch", "band", "gear", "fit", "gtr", "gts"))) {
         return createForKind(context, displayName, BluetoothDeviceType.SMARTWATCH);
      }

      // Car audio and names containing "buds", "pods" or "headphone" never count as speakers.
      // "xbox" is excluded from the "box" match.
      if (minor != -1 && minor != BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO
                && !containsAny(normalizedName, "buds", "pods", "headphone")
                && (minor == BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER
                || minor == BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO
                || minor == BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO
                || containsAny(normalizedName, "speaker", "soundbar", "boombox", "subwoofer", "jbl flip", "jbl charge", "jbl clip", "ue boom", "bose soundlink", "sonos", "homepod", "altavoz", "parlante", "caixa de som", "enceinte", "lautsprecher", "音箱", "スピーカー")
                || (normalizedName.contains("box") && !normalizedName.contains("xbox"))
                || (major == BluetoothClass.Device.Major.AUDIO_VIDEO
                && hasUuid(uuids, "0000110b-0000-1000-8000-00805f9b34fb")
                && !hasUuid(uuids, "0000111e-0000-1000-8000-00805f9b34fb")
                && !hasUuid(uuids, "00001108-0000-1000-8000-00805f9b34fb")))
         ) {
         return createForKind(context, displayName, BluetoothDeviceType.SPEAKER);
      }

      BluetoothDeviceType earbudType = BluetoothDeviceType.EARBUDS;
      if (major == BluetoothClass.Device.Major.AUDIO_VIDEO) {
         BluetoothDeviceType headsetType = BluetoothDeviceType.HEADPHONE;
         if (minor == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES) {
            return createForKind(context, displayName, headsetType);
         }
         // A hands-free class without an earphone-like name is treated as car audio. A later
         // hands-free check therefore only sees names that passed this filter.
         if (minor == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE && !containsAny(normalizedName, "buds", "pods", "headset", "earphone", "耳机")) {
            return ofResource(displayName, R.string.bluetooth_device_car_audio_, R.drawable.ic_car_bluetooth);
         }
         if ((minor == BluetoothClass.Device.AUDIO_VIDEO_UNCATEGORIZED
                    || minor == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET
                    || minor == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE
                    || minor == BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO
                    || minor == BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO)) {
            if (containsAny(normalizedName, "neck", "band", "flex", "wireless z", "颈挂", "有线")) {
               return createForKind(context, displayName, BluetoothDeviceType.NECKBANDS);
            }
            // An over-ear name overrides the earbud default unless the name also contains "buds"
            // or "pods".
            BluetoothDeviceType resolvedType = (containsAny(normalizedName, "airpods max", "freebuds studio", "头戴")
                    || (!containsAny(normalizedName, "buds", "pods")
                    && containsAny(normalizedName, "headphone", "wh-", "studio", "solo", "quietcomfort", "qc35", "qc45")))
                    ? headsetType : earbudType;
            return createForKind(context, displayName, resolvedType);
         }
      }

      switch (minor) {
         case BluetoothClass.Device.COMPUTER_UNCATEGORIZED:
         case BluetoothClass.Device.COMPUTER_DESKTOP:
         case BluetoothClass.Device.COMPUTER_SERVER:
         case BluetoothClass.Device.COMPUTER_LAPTOP:
         case BluetoothClass.Device.COMPUTER_HANDHELD_PC_PDA:
         case BluetoothClass.Device.COMPUTER_PALM_SIZE_PC_PDA:
         case BluetoothClass.Device.COMPUTER_WEARABLE:
            return ofResource(displayName, R.string.bluetooth_device_computer, R.drawable.ic_computer);
         case BluetoothClass.Device.PHONE_UNCATEGORIZED:
         case BluetoothClass.Device.PHONE_CELLULAR:
         case BluetoothClass.Device.PHONE_CORDLESS:
         case BluetoothClass.Device.PHONE_ISDN:
         case BluetoothClass.Device.PHONE_SMART:
         case BluetoothClass.Device.PHONE_MODEM_OR_GATEWAY:
            return ofResource(displayName, R.string.bluetooth_device_smartphone, R.drawable.ic_smartphone);
         case BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO:
             return ofResource(displayName, R.string.bluetooth_device_car_audio_, R.drawable.ic_car_bluetooth);
         case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_GAMING_TOY:
         case BluetoothClass.Device.TOY_GAME:
            return ofResource(displayName, R.string.bluetooth_device_gamepad, R.drawable.ic_gamepad);
         case 1280:
         case 1344:
         case 1472:
            return ofResource(displayName, R.string.bluetooth_device_keyboard, R.drawable.ic_keybord);
         case 1536:
             return ofResource(displayName, R.string.bluetooth_device_printer, R.drawable.ic_printer);
         default:
            if (containsAny(normalizedName, "car", "auto")) {
               return ofResource(displayName, R.string.bluetooth_device_car_audio_, R.drawable.ic_car_bluetooth);
            }
            if (normalizedName.contains("keyboard")) {
               return ofResource(displayName, R.string.bluetooth_device_keyboard, R.drawable.ic_keybord);
            }
            if (normalizedName.contains("printer")) {
               return ofResource(displayName, R.string.bluetooth_device_printer, R.drawable.ic_printer);
            }
            if (containsAny(normalizedName, "controller", "gamepad")) {
               return ofResource(displayName, R.string.bluetooth_device_gamepad, R.drawable.ic_gamepad);
            }
            // The final fallback uses the earbud images and sets isCustom only when the device
            // lists the 110b service UUID.
            return createFromStorage(context, displayName, earbudType, hasUuid(uuids, "0000110b-0000-1000-8000-00805f9b34fb"));
      }
   }
}
