/*
 * Classifies the running device into a brand group and a firmware region, and offers gating checks
 * built on both. brandGroup maps Build.MANUFACTURER and Build.BRAND through normalize and the
 * matching tables. regionState uses that group to choose which system properties detectRegionState
 * reads, so the brand is resolved first. Both results are computed lazily and cached for the rest
 * of the process; isAllowedDevice, isXiaomiFamily and isGenericMainlandBrand combine them for
 * callers, and diagnosticCode and diagnosticSummary format them for logs.
 */
package cook.compat;

import android.os.Build;

import java.util.Locale;

public final class CookDeviceProfile {
    public static final int REGION_UNKNOWN = 0;
    public static final int REGION_MAINLAND = 1;
    public static final int REGION_INTERNATIONAL = 2;

    public static final int BRAND_UNSUPPORTED = 0;
    public static final int BRAND_XIAOMI = 1;
    public static final int BRAND_VIVO = 2;
    public static final int BRAND_OPPO = 3;
    public static final int BRAND_HUAWEI = 4;
    public static final int BRAND_HONOR = 5;
    public static final int BRAND_MAIMANG = 6;
    public static final int BRAND_MEIZU = 7;
    public static final int BRAND_LENOVO_MOTO = 8;
    public static final int BRAND_WIKO = 9;
    public static final int BRAND_ZTE = 10;
    public static final int BRAND_NUBIA = 11;
    public static final int BRAND_REDMAGIC = 12;

    /**
     * Null until first computed; two threads racing may both compute, and the later write wins.
     */
    private static volatile Integer cachedRegionState;
    private static volatile Integer cachedBrandGroup;

    private CookDeviceProfile() {
    }

    /**
     * An unknown region passes; only explicit international evidence rejects. In the LENOVO_MOTO
     * group, a device whose manufacturer or brand normalizes to motorola or moto needs
     * REGION_MAINLAND. So manufacturer motorola with an unknown region is rejected, while lenovo
     * with an unknown region is allowed.
     */
    public static boolean isAllowedDevice() {
        return brandGroup() != BRAND_UNSUPPORTED && regionState() != REGION_INTERNATIONAL
                // Motorola-branded devices need explicit mainland evidence.
                && (brandGroup() != BRAND_LENOVO_MOTO || !isMotorolaIdentity()
                    || regionState() == REGION_MAINLAND);
    }

    /**
     * True only for allowed devices, so an XIAOMI-group device with international firmware is
     * false both here and in isGenericMainlandBrand, and safeStart takes neither brand branch for
     * it.
     */
    public static boolean isXiaomiFamily() {
        return brandGroup() == BRAND_XIAOMI && isAllowedDevice();
    }

    /** Explicit international firmware evidence only; unknown is not treated as international. */
    public static boolean isExplicitInternationalFirmware() {
        return regionState() == REGION_INTERNATIONAL;
    }

    /**
     * Covers every allowed group except BRAND_XIAOMI, including groups that have no vendor screen
     * in CookBrandSettingsNavigator.
     */
    public static boolean isGenericMainlandBrand() {
        return isAllowedDevice() && brandGroup() != BRAND_XIAOMI;
    }

    /**
     * brandGroup runs first because the property keys depend on it. The result is cached even when
     * it is REGION_UNKNOWN, so the properties are not read again after a value is stored.
     */
    public static int regionState() {
        Integer cached = cachedRegionState;
        if (cached != null) return cached;
        int brand = brandGroup();
        int value = detectRegionState(brand);
        cachedRegionState = value;
        return value;
    }

    public static int brandGroup() {
        Integer cached = cachedBrandGroup;
        if (cached != null) return cached;
        // The Build fields are read on the first call only; later calls return the cached group.
        int value = classifyBrand(Build.MANUFACTURER, Build.BRAND);
        cachedBrandGroup = value;
        return value;
    }

    /**
     * Labels are for logs only; BRAND_LENOVO_MOTO is labelled LENOVO_MOTO_CN, and any number not
     * listed falls to UNSUPPORTED.
     */
    public static String brandGroupName() {
        switch (brandGroup()) {
            case BRAND_XIAOMI:
                return "XIAOMI";
            case BRAND_VIVO:
                return "VIVO";
            case BRAND_OPPO:
                return "OPPO";
            case BRAND_HUAWEI:
                return "HUAWEI";
            case BRAND_HONOR:
                return "HONOR";
            case BRAND_MAIMANG:
                return "MAIMANG";
            case BRAND_MEIZU:
                return "MEIZU";
            case BRAND_LENOVO_MOTO:
                return "LENOVO_MOTO_CN";
            case BRAND_WIKO:
                return "WIKO";
            case BRAND_ZTE:
                return "ZTE";
            case BRAND_NUBIA:
                return "NUBIA";
            case BRAND_REDMAGIC:
                return "REDMAGIC";
            default:
                return "UNSUPPORTED";
        }
    }

    /**
     * Gives the brand label plus the numeric region, for example VIVO-1 for BRAND_VIVO with
     * REGION_MAINLAND.
     */
    public static String diagnosticCode() {
        return brandGroupName() + "-" + regionState();
    }

    /**
     * The Build strings pass through safe so the summary stays on one log line.
     */
    public static String diagnosticSummary() {
        return "brandGroup=" + brandGroupName()
                + " region=" + regionState()
                + " manufacturer=" + safe(Build.MANUFACTURER)
                + " brand=" + safe(Build.BRAND)
                + " model=" + safe(Build.MODEL)
                + " sdk=" + Build.VERSION.SDK_INT;
    }

    /**
     * Example: manufacturer ZTE with brand nubia gives BRAND_NUBIA from the brand check, before
     * zte is looked at. Manufacturer HUAWEI with brand HONOR gives BRAND_HUAWEI, because the full
     * list checks the manufacturer before the brand. Null inputs normalize to empty and end as
     * BRAND_UNSUPPORTED.
     */
    public static int classifyBrand(String manufacturer, String brand) {
        String manufacturerId = normalize(manufacturer);
        String brandId = normalize(brand);
        // Sub-brands are matched on the brand first, then the manufacturer,
        // then the brand against the full list.
        int byBrand = subgroupForBrand(brandId);
        if (byBrand != BRAND_UNSUPPORTED) return byBrand;
        int byManufacturer = groupFor(manufacturerId);
        if (byManufacturer != BRAND_UNSUPPORTED) return byManufacturer;
        return groupFor(brandId);
    }

    /**
     * Only these brand values can override the manufacturer. Other brand ids such as redmi or iqoo
     * count only when the manufacturer itself matches nothing in groupFor.
     */
    private static int subgroupForBrand(String brand) {
        if ("maimang".equals(brand)) return BRAND_MAIMANG;
        if ("wiko".equals(brand) || "hichangxiang".equals(brand)) return BRAND_WIKO;
        if ("redmagic".equals(brand)) return BRAND_REDMAGIC;
        if ("nubia".equals(brand)) return BRAND_NUBIA;
        return BRAND_UNSUPPORTED;
    }

    /**
     * Uses exact matches on normalized ids, except that any id starting with oneplustechnology
     * also maps to BRAND_OPPO. The id is never null, since every caller passes normalize output.
     */
    private static int groupFor(String id) {
        if ("xiaomi".equals(id) || "redmi".equals(id)
                || "poco".equals(id) || "pocophone".equals(id)) {
            return BRAND_XIAOMI;
        }
        if ("vivo".equals(id) || "iqoo".equals(id)) return BRAND_VIVO;
        if ("oppo".equals(id) || "oplus".equals(id)
                || "realme".equals(id) || "oneplus".equals(id)
                || id.startsWith("oneplustechnology")) {
            return BRAND_OPPO;
        }
        if ("huawei".equals(id)) return BRAND_HUAWEI;
        if ("honor".equals(id)) return BRAND_HONOR;
        if ("maimang".equals(id)) return BRAND_MAIMANG;
        if ("meizu".equals(id) || "meilan".equals(id) || "mblu".equals(id)) {
            return BRAND_MEIZU;
        }
        if ("lenovo".equals(id) || "motorola".equals(id) || "moto".equals(id)) {
            return BRAND_LENOVO_MOTO;
        }
        if ("wiko".equals(id) || "hichangxiang".equals(id)) return BRAND_WIKO;
        if ("zte".equals(id)) return BRAND_ZTE;
        if ("nubia".equals(id)) return BRAND_NUBIA;
        if ("redmagic".equals(id)) return BRAND_REDMAGIC;
        return BRAND_UNSUPPORTED;
    }

    /**
     * Reads the raw Build fields instead of the cached group, because BRAND_LENOVO_MOTO also holds
     * lenovo devices, which isAllowedDevice does not hold to the mainland rule.
     */
    private static boolean isMotorolaIdentity() {
        String manufacturer = normalize(Build.MANUFACTURER);
        String brand = normalize(Build.BRAND);
        return "motorola".equals(manufacturer) || "moto".equals(manufacturer)
                || "motorola".equals(brand) || "moto".equals(brand);
    }

    /**
     * Matching uses the normalized form, so case and separators vanish. zh_CN and zh-CN both
     * become zhcn and count as mainland, while en-US becomes enus, which is in neither list and
     * stays REGION_UNKNOWN. Empty input, including a failed property read, is unknown.
     */
    public static int classifyRegionValue(String raw) {
        String value = normalize(raw);
        if (value.length() == 0) return REGION_UNKNOWN;
        if ("cn".equals(value) || "chn".equals(value) || "china".equals(value)
                || "mainland".equals(value) || "domestic".equals(value)
                || "prc".equals(value) || "zhcn".equals(value)
                || "zhhanscn".equals(value) || "cnretail".equals(value)) {
            return REGION_MAINLAND;
        }
        if ("global".equals(value) || "international".equals(value)
                || "row".equals(value) || "reteu".equals(value)
                || "retin".equals(value) || "eea".equals(value)
                || "eu".equals(value) || "europe".equals(value)
                || "in".equals(value) || "india".equals(value)
                || "id".equals(value) || "indonesia".equals(value)
                || "ru".equals(value) || "russia".equals(value)
                || "tr".equals(value) || "turkey".equals(value)
                || "tw".equals(value) || "taiwan".equals(value)
                || "hk".equals(value) || "hongkong".equals(value)
                || "jp".equals(value) || "japan".equals(value)
                || "kr".equals(value) || "korea".equals(value)
                || "us".equals(value) || "usa".equals(value)
                || "sea".equals(value) || "latam".equals(value)
                || "mena".equals(value) || "sg".equals(value)
                || "singapore".equals(value) || "my".equals(value)
                || "malaysia".equals(value) || "th".equals(value)
                || "thailand".equals(value) || "ph".equals(value)
                || "philippines".equals(value)) {
            return REGION_INTERNATIONAL;
        }
        return REGION_UNKNOWN;
    }

    /**
     * Each group has its own key list. Order does not matter, because every key is read and only
     * whether any key voted mainland or international is kept.
     */
    private static int detectRegionState(int brandGroup) {
        String[] keys;
        switch (brandGroup) {
            case BRAND_UNSUPPORTED:
                return REGION_UNKNOWN;
            case BRAND_XIAOMI:
                keys = new String[]{"ro.miui.region", "ro.vendor.miui.region",
                        "persist.sys.miui.region"};
                break;
            case BRAND_VIVO:
                keys = new String[]{"ro.vivo.product.country.region",
                        "ro.product.country.region", "persist.sys.vivo.product.cust"};
                break;
            case BRAND_OPPO:
                keys = new String[]{"ro.oplus.regionmark", "ro.vendor.oplus.regionmark",
                        "ro.oppo.regionmark", "ro.vendor.oppo.regionmark"};
                break;
            case BRAND_HUAWEI:
                keys = new String[]{"ro.hw.country", "ro.config.hw_region",
                        "ro.product.hw_model"};
                break;
            case BRAND_HONOR:
                keys = new String[]{"ro.honor.country", "ro.config.hw_region",
                        "ro.hw.country"};
                break;
            case BRAND_MAIMANG:
            case BRAND_WIKO:
                keys = new String[]{"ro.hw.country", "ro.config.hw_region",
                        "ro.product.locale.region", "ro.product.locale"};
                break;
            case BRAND_MEIZU:
                keys = new String[]{"ro.meizu.region", "ro.product.locale.region",
                        "ro.product.locale"};
                break;
            case BRAND_LENOVO_MOTO:
                keys = new String[]{"ro.lenovo.region", "ro.product.locale.region",
                        "ro.product.locale", "ro.boot.hardware.sku"};
                break;
            case BRAND_ZTE:
                keys = new String[]{"ro.zte.region", "ro.product.locale.region",
                        "ro.product.locale"};
                break;
            case BRAND_NUBIA:
            case BRAND_REDMAGIC:
                keys = new String[]{"ro.nubia.region", "ro.product.locale.region",
                        "ro.product.locale"};
                break;
            default:
                return REGION_UNKNOWN;
        }
        // A key with an empty or unrecognised value votes for neither flag.
        boolean mainland = false;
        boolean international = false;
        for (String key : keys) {
            int value = classifyRegionValue(readSystemProperty(key));
            if (value == REGION_MAINLAND) mainland = true;
            if (value == REGION_INTERNATIONAL) international = true;
        }
        // Conflicting evidence is treated as unknown.
        if (mainland && international) return REGION_UNKNOWN;
        // Example: one key reading cn and another reading global gives REGION_UNKNOWN, which
        // isAllowedDevice still accepts, while global alone gives REGION_INTERNATIONAL.
        if (international) return REGION_INTERNATIONAL;
        if (mainland) return REGION_MAINLAND;
        return REGION_UNKNOWN;
    }

    /**
     * Reaches android.os.SystemProperties by reflection and calls its static get(key, default)
     * with an empty default. Any failure, or a non-String result, gives an empty string, which
     * classifyRegionValue maps to REGION_UNKNOWN.
     */
    private static String readSystemProperty(String key) {
        try {
            Class<?> type = Class.forName("android.os.SystemProperties");
            Object value = type.getMethod("get", String.class, String.class)
                    .invoke(null, key, "");
            return value instanceof String ? (String) value : "";
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Lowercasing with Locale.US keeps results independent of the device locale. Only ASCII
     * letters and digits survive, so Red Magic becomes redmagic and non-ASCII letters are dropped
     * entirely. Null becomes empty, so callers never see null.
     */
    private static String normalize(String value) {
        if (value == null) return "";
        String lower = value.trim().toLowerCase(Locale.US);
        StringBuilder out = new StringBuilder(lower.length());
        for (int i = 0; i < lower.length(); i++) {
            char c = lower.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) out.append(c);
        }
        return out.toString();
    }

    /**
     * Null becomes empty, and carriage returns and line feeds become spaces before trimming, so
     * one value cannot split the log line.
     */
    private static String safe(String value) {
        return value == null ? "" : value.replace('\n', ' ').replace('\r', ' ').trim();
    }
}
