/*
 * Tests whether one notification matches one of a fixed set of recognised patterns, chosen by kind
 * when built. Each instance holds the title text, a CallLayoutHolder whose background and
 * primaryButton fields are cast to String (primaryButton is compared against package names) and
 * whose root is cast to the service, and an AuthorityNode whose static contains and endsWith
 * helpers do all the matching. getAsBoolean reads these fields on every call, so it reflects the
 * holder's values at call time, not at construction.
 */
package app.notch;

import com.zentenix.notchscreenview.service.FloatingNotifService;
import com.telrevia.cook.R;

import java.util.Objects;
import java.util.function.BooleanSupplier;

/**
 * Kinds 0 to 17 each select one pattern; every other int, negatives included, falls to the default
 * branch.
 */
public final class NotifFilter implements BooleanSupplier {
    public final int kind;
    public final AuthorityNode matcher;
    public final CallLayoutHolder data;
    public final String text;

    public NotifFilter(AuthorityNode authorityNode, String text, CallLayoutHolder callLayoutHolder, int kind) {
        this.kind = kind;
        this.matcher = authorityNode;
        this.text = text;
        this.data = callLayoutHolder;
    }

    /**
     * Takes the same values with text and holder swapped; both constructors build identical
     * instances.
     */
    public NotifFilter(AuthorityNode authorityNode, CallLayoutHolder callLayoutHolder, String text, int kind) {
        this.kind = kind;
        this.matcher = authorityNode;
        this.data = callLayoutHolder;
        this.text = text;
    }

    @Override
    public final boolean getAsBoolean() {
        switch (kind) {
            case 0:
                // getClass() on matcher throws NullPointerException when matcher is null; every
                // branch repeats this before matching.
                this.matcher.getClass();
                CallLayoutHolder usbFileData = this.data;
                String title = this.text;
                // Both must hold: the title contains the first phrase, then a non-null background
                // contains the second; a null background gives false rather than throwing.
                if (AuthorityNode.contains(title, "USB file", true)) {
                    String truePackageScore = (String) usbFileData.background;
                    return truePackageScore != null && AuthorityNode.contains(truePackageScore, "Tap for more", true);
                }
                return false;
            case 1:
                this.matcher.getClass();
                CallLayoutHolder data = this.data;
                String title2 = this.text;
                // Same shape as kind 0, with different phrases.
                if (AuthorityNode.contains(title2, "Charging Complete", true)) {
                    String chargeText = (String) data.background;
                    return chargeText != null && AuthorityNode.contains(chargeText, "Battery", true);
                }
                return false;
            case 2:
                this.matcher.getClass();
                CallLayoutHolder data2 = this.data;
                String title3 = this.text;
                // Kinds 2 and 3 add a third condition: besides the title text and a "%" in the
                // background, primaryButton must contain "android", so "com.android.systemui" also
                // passes. Their "%" and "android" checks pass false as the third argument, unlike
                // most other calls here.
                if (AuthorityNode.contains(title3, "\u5145\u7535\u4e2d", true)) {
                    String chargingText = (String) data2.background;
                    if (chargingText != null && AuthorityNode.contains(chargingText, "%", false)) {
                        String chargingPackage = (String) data2.primaryButton;
                        if (chargingPackage != null && AuthorityNode.contains(chargingPackage, "android", false)) {
                            return true;
                        }
                    }
                }
                return false;
            case 3:
                this.matcher.getClass();
                CallLayoutHolder batteryData = this.data;
                String title4 = this.text;
                if (AuthorityNode.contains(title4, "Battery", true)) {
                    String batteryText = (String) batteryData.background;
                    if (batteryText != null && AuthorityNode.contains(batteryText, "%", false)) {
                        String batteryPackage = (String) batteryData.primaryButton;
                        if (batteryPackage != null && AuthorityNode.contains(batteryPackage, "android", false)) {
                            return true;
                        }
                    }
                }
                return false;
            case 4:
                this.matcher.getClass();
                CallLayoutHolder debugData = this.data;
                String title5 = this.text;
                // The title phrase ends with a space, so a title stopping right at "debugging"
                // does not match; the same holds for "Tap to turn off ".
                if (AuthorityNode.contains(title5, "USB debugging ", true)) {
                    String debugText = (String) debugData.background;
                    // && binds tighter than ||, so this accepts either phrase, each guarded by its
                    // own null check on the background.
                    if (debugText != null && AuthorityNode.contains(debugText, "Tap to turn off ", true) || debugText != null && AuthorityNode.contains(debugText, "Disable USB", true)) {
                        return true;
                    }
                }
                return false;
            case 5:
                this.matcher.getClass();
                CallLayoutHolder saverData = this.data;
                // Objects.equals demands an exact package match and is false for a null
                // primaryButton; the background must then hold both phrases, in any order.
                if (Objects.equals((String) saverData.primaryButton, "com.android.systemui")) {
                    String name = this.text;
                    if (AuthorityNode.contains(name, "battery left", true)) {
                        String saverText = (String) saverData.background;
                        return saverText != null && AuthorityNode.contains(saverText, "turn on", true) && AuthorityNode.contains(saverText, "Battery Saver", true);
                    }
                    return false;
                }
                return false;
            case 6:
                AuthorityNode authorityNode = this.matcher;
                authorityNode.getClass();
                // A null root leaves service null; a root of any other type throws
                // ClassCastException.
                FloatingNotifService service = (FloatingNotifService) this.data.root;
                String appName;
                if (service == null) {
                    appName = null;
                } else {
                    ((NotifController) authorityNode.first).getClass();
                    appName = service.getString(R.string.app_name);
                }
                // With no service, appName stays null and String.valueOf yields "null", so the
                // searched phrase becomes "null Service Running".
                return AuthorityNode.contains(this.text, String.valueOf(appName).concat(" Service Running"), true);
            case 7:
                this.matcher.getClass();
                CallLayoutHolder spamData = this.data;
                // Exact title equality, unlike the substring tests elsewhere; the package then
                // only has to contain a fixed prefix.
                if (Objects.equals(this.text, "Spam protection disabled")) {
                    String spamPackage = (String) spamData.primaryButton;
                    return spamPackage != null && AuthorityNode.contains(spamPackage, "com.truecaller", true);
                }
                return false;
            case 8:
                this.matcher.getClass();
                String name2 = (String) this.data.background;
                // Title and background must both equal fixed strings exactly; a null on either
                // side gives false.
                return Objects.equals(this.text, "WhatsApp") && Objects.equals(name2, "Checking for new messages");
            case 9:
                this.matcher.getClass();
                CallLayoutHolder debugData2 = this.data;
                String name3 = this.text;
                // Matches kind 4 on the title, but the background only needs "USB debugging", with
                // no trailing space.
                if (AuthorityNode.contains(name3, "USB debugging ", true)) {
                    String debugText2 = (String) debugData2.background;
                    return debugText2 != null && AuthorityNode.contains(debugText2, "USB debugging", true);
                }
                return false;
            case 10:
                this.matcher.getClass();
                CallLayoutHolder data3 = this.data;
                String title6 = this.text;
                if (AuthorityNode.contains(title6, "Recording ", true)) {
                    String recordingText = (String) data3.background;
                    return recordingText != null && AuthorityNode.contains(recordingText, "Tap to", true);
                }
                return false;
            case 11:
                this.matcher.getClass();
                CallLayoutHolder data4 = this.data;
                String name4 = this.text;
                if (AuthorityNode.contains(name4, "is displaying over other apps ", true)) {
                    String overlayText = (String) data4.background;
                    return overlayText != null && AuthorityNode.contains(overlayText, "settings", true);
                }
                return false;
            case 12:
                this.matcher.getClass();
                CallLayoutHolder callLayoutHolder = this.data;
                // For this one exact package all three suffix forms count; any other package, null
                // included, accepts only the third escaped form.
                if (!Objects.equals((String) callLayoutHolder.primaryButton, "com.whatsapp")) {
                    return AuthorityNode.endsWith(this.text, "\u2212 You");
                }
                String title7 = this.text;
                return AuthorityNode.endsWith(title7, ": You") || AuthorityNode.endsWith(title7, "\uff1aYou") || AuthorityNode.endsWith(title7, "\u2212 You");
            case 13:
                this.matcher.getClass();
                // Needs a second exact package and any of the same three suffixes; &&
                // short-circuits, so the title is never read for other packages.
                return Objects.equals((String) this.data.primaryButton, "com.whatsapp.w4b") && (AuthorityNode.endsWith(this.text, ": You") || AuthorityNode.endsWith(this.text, "\uff1aYou") || AuthorityNode.endsWith(this.text, "\u2212 You"));
            case 14:
                this.matcher.getClass();
                CallLayoutHolder data5 = this.data;
                String runningPackage = (String) data5.primaryButton;
                String name5 = this.text;
                // Kinds 14 to 17 share this shape: a non-null package containing "android" first,
                // then the title phrase or phrases.
                if (runningPackage != null && AuthorityNode.contains(runningPackage, "android", true) && AuthorityNode.contains(name5, "is running", true)) {
                    return true;
                }
                return false;
            case 15:
                this.matcher.getClass();
                CallLayoutHolder data6 = this.data;
                String usbChargePackage = (String) data6.primaryButton;
                String name6 = this.text;
                if (usbChargePackage != null && AuthorityNode.contains(usbChargePackage, "android", true) && AuthorityNode.contains(name6, "Charging this device via USB", true)) {
                    return true;
                }
                return false;
            case 16:
                this.matcher.getClass();
                CallLayoutHolder data7 = this.data;
                String transferPackage = (String) data7.primaryButton;
                String name7 = this.text;
                // All three words must appear in the title, in any order and position;
                // "Transferring 3 files via USB" passes.
                if (transferPackage != null && AuthorityNode.contains(transferPackage, "android", true) && AuthorityNode.contains(name7, "Transferring", true) && AuthorityNode.contains(name7, "files", true) && AuthorityNode.contains(name7, "USB", true)) {
                    return true;
                }
                return false;
            case 17:
                this.matcher.getClass();
                CallLayoutHolder data8 = this.data;
                String chargingModePackage = (String) data8.primaryButton;
                String name8 = this.text;
                if (chargingModePackage != null && AuthorityNode.contains(chargingModePackage, "android", true) && AuthorityNode.contains(name8, "Connected in charging mode", true)) {
                    return true;
                }
                return false;
            default:
                this.matcher.getClass();
                CallLayoutHolder data9 = this.data;
                String vendorPackage = (String) data9.primaryButton;
                String title8 = this.text;
                // Default branch: a package containing a fixed vendor string plus a title phrase.
                if (vendorPackage != null && AuthorityNode.contains(vendorPackage, "vivo", true) && AuthorityNode.contains(title8, "Configuration message", true)) {
                    return true;
                }
                return false;
        }
    }
}
