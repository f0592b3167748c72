/*
 * Decides whether a package name belongs to the voice assistant of the current device, keyed on
 * the integer group from CookDeviceProfile.brandGroup(). isAssistantPackage trims and lowercases
 * the name, checks supportsCurrentBrand, then asks isBrandAssistantPackage, which picks the
 * group's array and tests it with matchesPackage. A hit is remembered in sLastAssistantPackage,
 * which restorePreferredAssistantPackage can also set and which displayTitle reads for group 6.
 * observeEvent drops repeats of the same window event within 1200 ms before running the checks.
 * The three static fields are the only shared state.
 */
package cook.siri;

import android.os.Build;
import android.os.SystemClock;
import android.view.accessibility.AccessibilityEvent;

import cook.compat.CookDeviceProfile;

import java.util.Locale;

/**
 * 全品牌语音助手识别层。
 *
 * 按 CookDeviceProfile.brandGroup() 的品牌分组匹配系统语音助手包名，
 * 并记住最近一次命中的助手包名。
 */
public final class CookVoiceAssistantAdapter {

    /**
     * Each array is tested by matchesPackage against an already lowercased name, so entries must
     * be lowercase; a name matches an entry exactly or as a dot-separated child of it.
     */
    public static final String[] MIUI_PACKAGES = new String[] {
            "com.miui.voiceassist",
            "com.xiaomi.voiceassistant"
    };
    public static final String[] VIVO_PACKAGES = new String[] {
            "com.vivo.agent",
            "com.vivo.vassistant",
            "com.vivo.voiceassistant",
            "com.vivo.ai.copilot"
    };
    public static final String[] COLOROS_PACKAGES = new String[] {
            "com.coloros.speechassist",
            "com.heytap.speechassist",
            "com.oplus.speechassist",
            "com.oppo.speechassist"
    };
    public static final String[] HUAWEI_PACKAGES = new String[] {
            "com.huawei.vassistant"
    };
    public static final String[] HONOR_PACKAGES = new String[] {
            "com.hihonor.magicvoice",
            "com.hihonor.vassistant",
            "com.honor.vassistant",
            "com.hihonor.yoyo"
    };
    public static final String[] NOVA_PACKAGES = new String[] {
            "com.huawei.vassistant"
    };
    public static final String[] MEIZU_PACKAGES = new String[] {
            "com.meizu.voiceassistant"
    };
    public static final String[] LENOVO_PACKAGES = new String[] {
            "com.lenovo.menu_assistant",
            "com.lenovo.levoice"
    };
    public static final String[] NUBIA_PACKAGES = new String[] {
            "com.huawei.vassistant"
    };
    public static final String[] ZTE_PACKAGES = new String[] {
            "com.zte.assistant"
    };

    /**
     * Key and time of the last window event accepted by observeEvent; both are read and written
     * only inside the class lock there.
     */
    public static String sLastEventKey = "";
    public static long sLastEventTimeMs = 0L;
    /**
     * Empty string means no assistant is remembered; volatile so a value stored on one thread is
     * seen by displayTitle and the fast path in isAssistantPackage on another.
     */
    public static volatile String sLastAssistantPackage = "";

    /**
     * Group 6 is the only case that depends on state, so its title can change after
     * isAssistantPackage or restorePreferredAssistantPackage stores a package; group 0 and any
     * group above 12 take the default.
     */
    public static String displayTitle() {
        switch (CookDeviceProfile.brandGroup()) {
            case 4:
                return "液态玻璃小艺";
            case 5:
                return "液态玻璃YOYO";
            case 1:
                return "液态玻璃超级小爱";
            case 2:
                return "液态玻璃蓝心小V";
            case 3:
                return "液态玻璃小布";
            case 6:
                return "com.huawei.vassistant".equals(CookVoiceAssistantAdapter.preferredAssistantPackage())
                        ? "液态玻璃小艺"
                        : "液态玻璃星小辰";
            case 7:
                return "液态玻璃Aicy";
            case 8:
                return "液态玻璃小天";
            case 9:
                return "液态玻璃小艺";
            case 10:
                return "液态玻璃语音助手";
            case 11:
                return "液态玻璃小牛语音";
            case 12:
                return "液态玻璃红魔姬";
            default:
                return "液态玻璃语音助理";
        }
    }

    /**
     * Example on group 2: " COM.VIVO.AGENT " becomes "com.vivo.agent", matches VIVO_PACKAGES, is
     * stored and returns true; the next call with that name returns through the remembered-package
     * check without searching the arrays again.
     */
    public static boolean isAssistantPackage(String packageName) {
        String pkg = packageName == null ? "" : packageName.trim().toLowerCase(Locale.ROOT);
        if (pkg.length() == 0) return false;
        if (!supportsCurrentBrand()) return false;
        if (pkg.equals(sLastAssistantPackage)) {
            return true;
        }
        boolean hit = isBrandAssistantPackage(pkg);
        if (hit) {
            sLastAssistantPackage = pkg;
        }
        return hit;
    }

    /**
     * Uses separate per-group lists of related service packages and, unlike isAssistantPackage,
     * never stores a hit.
     */
    public static boolean isCandidatePackage(String packageName) {
        String pkg = packageName == null ? "" : packageName.trim().toLowerCase(Locale.ROOT);
        if (pkg.length() == 0) return false;
        if (!supportsCurrentBrand()) return false;

        switch (CookDeviceProfile.brandGroup()) {
            case 1:
                return matchesPackage(pkg,
                        "com.miui.voicetrigger",
                        "com.xiaomi.aiasst.service",
                        "com.xiaomi.mibrain.speech"
                );
            case 2:
                return matchesPackage(pkg,
                        "com.vivo.aiservice"
                );
            case 3:
                return matchesPackage(pkg,
                        "com.oplus.aiunit"
                );
            case 4:
                return matchesPackage(pkg,
                        "com.huawei.hiai"
                );
            case 5:
                return matchesPackage(pkg,
                        "com.hihonor.voiceengine"
                );
            case 6:
                return matchesPackage(pkg,
                        "com.teleai",
                        "com.chinatelecom.ai"
                );
            case 7:
                return matchesPackage(pkg,
                        "com.meizu.aicy",
                        "com.meizu.ai"
                );
            case 8:
                return matchesPackage(pkg,
                        "com.lenovo.voice",
                        "com.motorola.voice"
                );
            case 9:
                return matchesPackage(pkg,
                        "com.huawei.hiai"
                );
            case 10:
                return matchesPackage(pkg,
                        "com.zte.voiceassist",
                        "com.zte.voiceassistant"
                );
            case 11:
                return matchesPackage(pkg,
                        "cn.nubia.voiceassist",
                        "cn.nubia.voiceassistant",
                        "com.nubia.voiceassistant"
                );
            case 12:
                return matchesPackage(pkg,
                        "cn.nubia.redmagickyi"
                );
            default:
                return false;
        }
    }

    /**
     * Only window-state and windows-changed events pass, and nothing is done for the device family
     * reported by isXiaomiFamily.
     */
    public static void observeEvent(AccessibilityEvent event, String packageName, int eventType) {
        if (event == null || packageName == null) return;
        if (!supportsCurrentBrand()) return;
        if (CookDeviceProfile.isXiaomiFamily()) return;
        if (eventType != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                && eventType != AccessibilityEvent.TYPE_WINDOWS_CHANGED) {
            return;
        }

        String className = event.getClassName() == null ? "" : event.getClassName().toString();
        int windowChanges = 0;
        // getWindowChanges exists from API 28; below that, and if the call throws, the key uses 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                windowChanges = event.getWindowChanges();
            } catch (Throwable ignored) {
                windowChanges = 0;
            }
        }
        // Two events that differ in any part, including the window change flags, produce different
        // keys and are both processed.
        String key = packageName + "|" + className + "|" + eventType + "|" + event.getWindowId() + "|" + windowChanges;
        long now = SystemClock.uptimeMillis();
        // 同一事件 1200ms 内只处理一次
        synchronized (CookVoiceAssistantAdapter.class) {
            // Checking and updating the key under one lock means two threads delivering the same
            // key at once cannot both pass; uptimeMillis keeps the window independent of
            // wall-clock changes.
            if (key.equals(sLastEventKey) && now - sLastEventTimeMs < 1200L) {
                return;
            }
            sLastEventKey = key;
            sLastEventTimeMs = now;
        }

        CookDeviceProfile.brandGroupName();
        event.getWindowId();
        // On a hit this call stores the package in sLastAssistantPackage, which is what lets later
        // calls and displayTitle see it.
        isAssistantPackage(packageName);
        isCandidatePackage(packageName);
    }

    public static String preferredAssistantPackage() {
        return sLastAssistantPackage;
    }

    /**
     * A null name, or one that does not match the current group's array, clears the remembered
     * package to the empty string.
     */
    public static void restorePreferredAssistantPackage(String packageName) {
        String pkg = packageName == null ? "" : packageName.trim().toLowerCase(Locale.ROOT);
        sLastAssistantPackage = isBrandAssistantPackage(pkg) ? pkg : "";
    }

    /**
     * Expects an already lowercased name; groups 11 and 12 have no case here, so they return false
     * even though supportsCurrentBrand accepts them.
     */
    public static boolean isBrandAssistantPackage(String pkg) {
        if (pkg == null || pkg.length() == 0) return false;
        if (!supportsCurrentBrand()) return false;

        switch (CookDeviceProfile.brandGroup()) {
            case 4:
                return matchesPackage(pkg, HUAWEI_PACKAGES);
            case 5:
                return matchesPackage(pkg, HONOR_PACKAGES);
            case 1:
                return matchesPackage(pkg, MIUI_PACKAGES);
            case 2:
                return matchesPackage(pkg, VIVO_PACKAGES);
            case 3:
                return matchesPackage(pkg, COLOROS_PACKAGES);
            case 6:
                return matchesPackage(pkg, NOVA_PACKAGES);
            case 7:
                return matchesPackage(pkg, MEIZU_PACKAGES);
            case 8:
                return matchesPackage(pkg, LENOVO_PACKAGES);
            case 9:
                return matchesPackage(pkg, NUBIA_PACKAGES);
            case 10:
                return matchesPackage(pkg, ZTE_PACKAGES);
            default:
                return false;
        }
    }

    /**
     * Both conditions are needed: the device must pass isAllowedDevice and its group must lie in 1
     * to 12.
     */
    public static boolean supportsCurrentBrand() {
        if (!CookDeviceProfile.isAllowedDevice()) return false;
        int group = CookDeviceProfile.brandGroup();
        return group == 1
                || group == 2
                || group == 3
                || group == 4
                || group == 5
                || group == 6
                || group == 7
                || group == 8
                || group == 9
                || group == 10
                || group == 11
                || group == 12;
    }

    /**
     * Example with "com.vivo.agent": "com.vivo.agent.sub" matches by the dot prefix,
     * "com.vivo.agentx" does not. pkg must be non-null, since equals is called on it; an empty
     * expected list returns false.
     */
    public static boolean matchesPackage(String pkg, String... expected) {
        for (String item : expected) {
            if (pkg.equals(item)) return true;
            if (pkg.startsWith(item + ".")) return true;
            // 小爱同学的包名允许任意后缀前缀匹配
            if ("com.miui.voiceassist".equals(item) && pkg.startsWith(item)) return true;
        }
        return false;
    }
}
