/*
 * Runs one of several actions on a voice-assistant settings page, chosen by step, so the page can
 * post them or pass them as callbacks. Step 0 toggles the audio source, and steps 1 and 2 refresh
 * the page state or the summon sound. Steps 3 and 5 turn the capsule-cover preference on or off.
 * Step 4 enables or disables the assistant after checking brand support, feature access,
 * accessibility and audio permission. Steps 4 and 5 create new instances with step 1 or 3 as
 * follow-ups, so those steps must stay the refresh and the cover switch.
 */
package app.notch;

import cook.siri.CookVoiceAssistantAdapter;
import android.content.ActivityNotFoundException;
import android.content.Intent;

public final class SiriActionRunnable implements Runnable {
    public final SiriAiSettingsPage owner;
    public final int step;

    public SiriActionRunnable(SiriAiSettingsPage owner, int step) {
        this.step = step;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.step) {

            // Flips the stored audio source: when it is currently synthetic the microphone is
            // stored, otherwise synthetic. Switching to the microphone without audio permission
            // asks for it with false; the toast text depends on the direction.
            case 0: {
                SiriAiSettingsPage page = this.owner;
                boolean synthetic = SiriSettings.isSyntheticAudio(page.activity);
                SiriSettings.getSiriPreferences(page.activity).edit().putString("siri_audio_source", !synthetic ? "synthetic" : "microphone")
                        .apply();
                if (synthetic && !page.hasAudioPermission()) {
                    page.requestAudioPermission(false);
                }

                String message = synthetic ? "\u4e0b\u6b21\u5524\u8d77\u65f6\u6ce2\u7eb9\u8ddf\u968f\u771f\u5b9e\u8bf4\u8bdd\u58f0"
                        : "\u5df2\u6539\u7528\u6a21\u62df\u97f3\u6d6a\uff0c\u4e0d\u518d\u5360\u7528\u9ea6\u514b\u98ce";
                page.showToast(message);
                page.refreshState();
                break;
            }

            case 1: {
                SiriAiSettingsPage page = this.owner;
                // Skipped once the page is closed; this step is also the callback that step 4
                // gives to the membership check.
                if (!page.closed) {
                    page.refreshState();
                }
                break;
            }

            case 2: {
                SiriAiSettingsPage page = this.owner;
                // Needs both an open page and its views before the summon sound is refreshed.
                if (!page.closed && page.views != null) {
                    page.refreshSummonSound();
                }
                break;
            }

            case 3: {
                SiriAiSettingsPage page = this.owner;
                if (!page.closed) {
                    // Step 5 hands this step to showConfirmDialog; it turns the cover preference
                    // on and refreshes.
                    page.cookPrefs.edit().putBoolean("siri_xiaoai_capsule_cover", true).apply();
                    page.showToast("\u4e0b\u6b21\u5524\u8d77\u5c0f\u7231\u65f6\u751f\u6548");
                    page.refreshState();
                }
                break;
            }

            case 4: {
                SiriAiSettingsPage page = this.owner;
                // Brands without adapter support only get a toast, and nothing is toggled.
                if (!CookVoiceAssistantAdapter.supportsCurrentBrand()) {
                    String message = "\u5f53\u524d\u8bbe\u5907\u7684\u8bed\u97f3\u52a9\u624b\u9002\u914d\u5c1a\u672a\u5f00\u653e";
                    page.showToast(message);
                } else {
                    // The final branch sets the enabled state to the opposite of available, so it
                    // acts as a toggle; the branches before it only gate that change.
                    boolean available = page.isSiriAvailable();
                    // Turning on when the feature is not available goes through the membership
                    // check, with step 1 as the follow-up that refreshes the page.
                    if (!available && !IslandOverlayController.isFeatureAvailable(page.activity)) {
                        MembershipGuard.verifyMembership(page.activity, "feature.siri_ai",
                                new SiriActionRunnable(page, 1));
                    } else if (!IslandOverlayController.isAccessibilityAuthorized(page.activity)) {
                        String message = "\u8bf7\u5148\u5f00\u542f\u8d85\u7ea7\u5c9bPro\u8f85\u52a9\u529f\u80fd";
                        page.showToast(message);

                        try {
                            Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                            page.activity.startActivity(intent);
                        } catch (ActivityNotFoundException notFound) {
                            String missingMessage = "\u7cfb\u7edf\u672a\u63d0\u4f9b\u8f85\u52a9\u529f\u80fd\u8bbe\u7f6e\u9875\u9762";
                            page.showToast(missingMessage);
                        }

                        page.refreshState();
                    } else if (!available && !page.hasAudioPermission()) {
                        // Turning on without audio permission requests it with true, unlike step
                        // 0, which passes false.
                        page.requestAudioPermission(true);
                    } else {
                        IslandOverlayController.setEnabled(page.activity, !available);
                        page.refreshState();
                    }
                }
                break;
            }

            case 5: {
                SiriAiSettingsPage page = this.owner;
                boolean covered = DeviceInfo2.getPrefs(page.activity).getBoolean("siri_xiaoai_capsule_cover", false);
                // If the cover preference is already on, it is turned off at once; turning it on
                // first needs confirmation in a dialog whose callback is step 3.
                if (covered) {
                    page.cookPrefs.edit().putBoolean("siri_xiaoai_capsule_cover", false).apply();
                    String message = "\u5df2\u6062\u590d\u6db2\u6001\u73bb\u7483\u539f\u6765\u7684\u5927\u5c0f";
                    page.showToast(message);
                    page.refreshState();
                } else {
                    String title = "\u6253\u5f00\u201c\u76d6\u4f4f\u5c0f\u7231\u80f6\u56ca\u201d\uff1f";
                    String msg = "\u5c0f\u7231\u51fa\u73b0\u65f6\uff0c\u6db2\u6001\u73bb\u7483\u4f1a\u653e\u5927\u5230\u80fd\u76d6\u4f4f\u5c0f\u7231\u7684\u767d\u8272\u80f6\u56ca\u3002\u8fd9\u4e2a\u80f6\u56ca\u4f1a\u53d8\u5f97\u7279\u522b\u5927\uff0c\u4ecb\u610f\u7684\u8bdd\u4e0d\u8981\u6253\u5f00\u3002\u968f\u65f6\u53ef\u4ee5\u5728\u8fd9\u91cc\u5173\u95ed\u3002";
                    String cancelText = "\u53d6\u6d88";
                    String confirmText = "\u6253\u5f00";
                    page.dialog = Preconditions.showConfirmDialog(page.activity, title, msg, cancelText, confirmText, null,
                            new SiriActionRunnable(page, 3));
                }
                break;
            }

            // Any other step value only refreshes the page.
            default: {
                SiriAiSettingsPage page = this.owner;
                page.refreshState();
            }

        }
    }
}
