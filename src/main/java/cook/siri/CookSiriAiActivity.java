/*
 * Shows a settings screen for a voice-driven orb overlay. onCreate passes an authorization gate
 * and a brand check, then inflates a layout looked up by name. It wires a feature switch, a
 * summon-sound switch and an OPPO-only microphone card, plus an OrbSettingsPanel whose three
 * sliders are set up through reflection. The panel is kept in presetSettings so onDestroy can
 * clear its handler and detach the slider listeners. The feature switch shows the AND of the
 * enabled, member and accessibility states from CookSiriAiController, and toggleFeature, onResume
 * and onRequestPermissionsResult all route through that state plus the RECORD_AUDIO permission.
 */
package cook.siri;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.notch.SiriAiSettingsPage;
import app.notch.SiriSettings;
import app.notch.SummonSoundPlayer;

import cook.compat.CookDeviceProfile;
import cook.permissions.CookFeatureAuthorizationGate;

import java.lang.reflect.Proxy;

import siripanel.OrbPresetBinder;
import siripanel.SliderCallbackHandler;
import siripanel.OrbOptionClickListener;
import siripanel.StepButtonListener;
import siripanel.OrbSettingsPanel;
import siripanel.SiriAiClickListener;

public final class CookSiriAiActivity extends Activity {
    /**
     * Request code for the microphone prompt; onRequestPermissionsResult ignores results carrying
     * any other code.
     */
    private static final int REQUEST_AUDIO = 2701;

    /**
     * Both switch fields stay null when the layout has no matching ImageView, and the update
     * methods then return early.
     */
    private ImageView featureSwitch;
    private ImageView summonSoundSwitch;

    /**
     * Holds the panel built in onCreate; it is null if setup stopped early or after onDestroy has
     * run, which makes onDestroy's cleanup skip or run once.
     */
    private OrbSettingsPanel presetSettings;

    /**
     * Set by both the onResume auto-prompt and toggleFeature, and checked only in onResume, so a
     * denied prompt is not raised again by the onResume that follows the dialog; a recreated
     * instance starts at false again.
     */
    private boolean permissionRequested;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the gate refuses, setup stops here and presetSettings stays null, so onDestroy has
        // nothing to release.
        if (!CookFeatureAuthorizationGate.guardCurrentActivity(this)) {
            return;
        }
        // Unsupported brands get a short toast and the screen closes before any layout is
        // inflated.
        if (!CookVoiceAssistantAdapter.supportsCurrentBrand()) {
            android.widget.Toast.makeText(
                    this,
                    "当前设备的语音助手适配尚未开放",
                    android.widget.Toast.LENGTH_SHORT
            ).show();
            finish();
            return;
        }
        // The layout is resolved by name at runtime; an identifier of 0 means the resource is
        // absent, so the activity finishes instead of calling setContentView with an invalid id.
        int layout = getResources().getIdentifier("activity_cook_siri_ai", "layout", getPackageName());
        if (layout == 0) {
            finish();
            return;
        }
        setContentView(layout);
        applySystemBars();
        SiriAiSettingsPage.localizeViews(getWindow().getDecorView());

        // ColorOS 麦克风兼容卡片：仅 ColorOS 显示
        int colorOsCard = getResources().getIdentifier(
                "cookSiriAiColorOsMicCompatCard", "id", getPackageName());
        // An identifier of 0 yields null rather than a findViewById lookup, and a null card skips
        // the whole branch.
        View ccCard = colorOsCard == 0 ? null : findViewById(colorOsCard);
        if (ccCard != null) {
            // Only the OPPO brand group sees the card; every other group hides it with GONE so it
            // takes no layout space.
            if (CookDeviceProfile.brandGroup() == CookDeviceProfile.BRAND_OPPO) {
                ccCard.setVisibility(View.VISIBLE);
                int colorOsSwitch = getResources().getIdentifier(
                        "cookSiriAiColorOsMicCompatSwitch", "id", getPackageName());
                View ccSwitch = colorOsSwitch == 0 ? null : findViewById(colorOsSwitch);
                if (ccSwitch instanceof ImageView) {
                    ImageView swImg = (ImageView) ccSwitch;
                    // One handler instance is attached to both the card and the switch image, so a
                    // tap on either reaches the same listener; refresh is called once after
                    // wiring.
                    OrbOptionClickListener handler = new OrbOptionClickListener(this, swImg);
                    ccCard.setOnClickListener(handler);
                    swImg.setOnClickListener(handler);
                    handler.refresh();
                }
            } else {
                ccCard.setVisibility(View.GONE);
            }
        }

        View back = find("cookSiriAiBack");
        if (back != null) {
            back.setOnClickListener(new SiriAiClickListener(this, 0));
        }
        View toggle = find("cookSiriAiSwitch");
        if (toggle instanceof ImageView) {
            featureSwitch = (ImageView) toggle;
            featureSwitch.setOnClickListener(new SiriAiClickListener(this, 1));
        }
        // Runs before the panel is built; if the switch view was missing, featureSwitch is null
        // and this returns at once.
        updateSwitch();
        bindSummonSoundSwitch();
        OrbSettingsPanel panel = null;
        // The panel is created only while the activity is not finishing; otherwise presetSettings
        // is assigned null below.
        if (!isFinishing()) {
            panel = new OrbSettingsPanel(this);
            panel.speedSlider = panel.findView("cookSiriAiSpeedSlider");
            panel.amplitudeSlider = panel.findView("cookSiriAiAmplitudeSlider");
            panel.orbYOffsetSlider = panel.findView("cookSiriAiOrbYOffsetSlider");
            panel.orbOptions = panel.findView("cookSiriAiOrbOptions");
            View speedValue = panel.findView("cookSiriAiSpeedValue");
            // A missing view or one that is not a TextView leaves the field null.
            panel.speedValue = speedValue instanceof TextView ? (TextView) speedValue : null;
            View amplitudeValue = panel.findView("cookSiriAiAmplitudeValue");
            panel.amplitudeValue = amplitudeValue instanceof TextView ? (TextView) amplitudeValue : null;
            View orbYOffsetValue = panel.findView("cookSiriAiOrbYOffsetValue");
            panel.orbYOffsetValue = orbYOffsetValue instanceof TextView ? (TextView) orbYOffsetValue : null;
            View resetText = panel.findView("cookSiriAiResetText");
            panel.resetText = resetText instanceof TextView ? (TextView) resetText : null;
            panel.paletteRainbowTick = OrbSettingsPanel.asImageView(panel.findView("cookSiriAiPaletteRainbowTick"));
            panel.paletteCoolTick = OrbSettingsPanel.asImageView(panel.findView("cookSiriAiPaletteCoolTick"));
            panel.paletteWarmTick = OrbSettingsPanel.asImageView(panel.findView("cookSiriAiPaletteWarmTick"));
            panel.paletteAuroraTick = OrbSettingsPanel.asImageView(panel.findView("cookSiriAiPaletteAuroraTick"));
            panel.paletteMagentaTick = OrbSettingsPanel.asImageView(panel.findView("cookSiriAiPaletteMagentaTick"));
            panel.paletteIceTick = OrbSettingsPanel.asImageView(panel.findView("cookSiriAiPaletteIceTick"));
            panel.shapeSuperellipseTick = OrbSettingsPanel.asImageView(panel.findView("cookSiriAiShapeSuperellipseTick"));
            panel.shapeOrbTick = OrbSettingsPanel.asImageView(panel.findView("cookSiriAiShapeOrbTick"));
            // The preview array order (rainbow, aurora, magenta, cool, warm, ice) differs from the
            // order of the tick fields above; code indexing palettePreviews must follow this
            // order.
            panel.palettePreviews = new ImageView[]{
                    OrbSettingsPanel.asImageView(panel.findView("cookSiriAiPaletteRainbowPreview")),
                    OrbSettingsPanel.asImageView(panel.findView("cookSiriAiPaletteAuroraPreview")),
                    OrbSettingsPanel.asImageView(panel.findView("cookSiriAiPaletteMagentaPreview")),
                    OrbSettingsPanel.asImageView(panel.findView("cookSiriAiPaletteCoolPreview")),
                    OrbSettingsPanel.asImageView(panel.findView("cookSiriAiPaletteWarmPreview")),
                    OrbSettingsPanel.asImageView(panel.findView("cookSiriAiPaletteIcePreview"))};
            CookSiriAiActivity activity = panel.activity;

            // Slider ranges and listeners are wired through reflection
            float speed = SiriSettings.getWaveSpeed(activity);
            // The label is set before the slider is configured, so it shows the stored speed even
            // if the reflective setup below fails.
            panel.updateSpeedText(speed);
            if (panel.speedSlider != null) {
                // yi.m.b is invoked statically with 0.8 and 1.8 and its result is passed to
                // setValueRange(yi.e); then the value is applied and two ri.l proxies are
                // attached. Any failure aborts the remaining steps silently, e.g. a missing
                // setValueRange leaves the slider with no value or listeners, while the step
                // buttons bound below still work.
                try {
                    Class<?> rangeFactory = Class.forName("yi.m");
                    Class<?> rangeType = Class.forName("yi.e");
                    Object range = rangeFactory.getMethod("b", float.class, float.class).invoke(null, 0.8F, 1.8F);
                    panel.speedSlider.getClass()
                            .getMethod("setValueRange", rangeType)
                            .invoke(panel.speedSlider, range);
                    // Applied after the range is set, so the stored speed is given to a slider
                    // already using the 0.8 to 1.8 range.
                    panel.setSpeedSliderValue(speed);
                    Class<?> listener = Class.forName("ri.l");
                    // Change and commit listeners use SliderCallbackHandler codes 4 and 5; both
                    // proxies are kept on the panel so onDestroy can drop them.
                    panel.speedListener = Proxy.newProxyInstance(listener.getClassLoader(),
                            new Class[]{listener}, new SliderCallbackHandler(panel, 4));
                    panel.speedCommitListener = Proxy.newProxyInstance(listener.getClassLoader(),
                            new Class[]{listener}, new SliderCallbackHandler(panel, 5));
                    panel.speedSlider.getClass()
                            .getMethod("setOnValueChangeListener", listener)
                            .invoke(panel.speedSlider, panel.speedListener);
                    panel.speedSlider.getClass()
                            .getMethod("setOnValueCommitListener", listener)
                            .invoke(panel.speedSlider, panel.speedCommitListener);
                } catch (Throwable ignored) {
                }
            }
            float amplitude = SiriSettings.getWaveAmplitude(activity);
            panel.updateAmplitudeText(amplitude);
            if (panel.amplitudeSlider != null) {
                try {
                    Class<?> rangeFactory = Class.forName("yi.m");
                    Class<?> rangeType = Class.forName("yi.e");
                    // The amplitude slider follows the same sequence with range 0.32 to 0.52 and
                    // handler codes 0 for change and 1 for commit.
                    Object range = rangeFactory.getMethod("b", float.class, float.class).invoke(null, 0.32F, 0.52F);
                    panel.amplitudeSlider.getClass()
                            .getMethod("setValueRange", rangeType)
                            .invoke(panel.amplitudeSlider, range);
                    panel.setAmplitudeSliderValue(amplitude);
                    Class<?> listener = Class.forName("ri.l");
                    panel.amplitudeListener = Proxy.newProxyInstance(listener.getClassLoader(),
                            new Class[]{listener}, new SliderCallbackHandler(panel, 0));
                    panel.amplitudeCommitListener = Proxy.newProxyInstance(listener.getClassLoader(),
                            new Class[]{listener}, new SliderCallbackHandler(panel, 1));
                    panel.amplitudeSlider.getClass()
                            .getMethod("setOnValueChangeListener", listener)
                            .invoke(panel.amplitudeSlider, panel.amplitudeListener);
                    panel.amplitudeSlider.getClass()
                            .getMethod("setOnValueCommitListener", listener)
                            .invoke(panel.amplitudeSlider, panel.amplitudeCommitListener);
                } catch (Throwable ignored) {
                }
            }
            float orbYOffset = SiriSettings.getSiriYOffsetDp(activity);
            panel.updateOrbYOffsetText(orbYOffset);
            if (panel.orbYOffsetSlider != null) {
                try {
                    Class<?> rangeFactory = Class.forName("yi.m");
                    Class<?> rangeType = Class.forName("yi.e");
                    // The vertical offset, in dp, uses range -12 to 12 and handler codes 2 for
                    // change and 3 for commit.
                    Object range = rangeFactory.getMethod("b", float.class, float.class).invoke(null, -12.0F, 12.0F);
                    panel.orbYOffsetSlider.getClass()
                            .getMethod("setValueRange", rangeType)
                            .invoke(panel.orbYOffsetSlider, range);
                    panel.setOrbYOffsetSliderValue(orbYOffset);
                    Class<?> listener = Class.forName("ri.l");
                    panel.yOffsetListener = Proxy.newProxyInstance(listener.getClassLoader(),
                            new Class[]{listener}, new SliderCallbackHandler(panel, 2));
                    panel.yOffsetCommitListener = Proxy.newProxyInstance(listener.getClassLoader(),
                            new Class[]{listener}, new SliderCallbackHandler(panel, 3));
                    panel.orbYOffsetSlider.getClass()
                            .getMethod("setOnValueChangeListener", listener)
                            .invoke(panel.orbYOffsetSlider, panel.yOffsetListener);
                    panel.orbYOffsetSlider.getClass()
                            .getMethod("setOnValueCommitListener", listener)
                            .invoke(panel.orbYOffsetSlider, panel.yOffsetCommitListener);
                } catch (Throwable ignored) {
                }
            }
            // StepButtonListener codes 0 to 5 pair minus and plus for speed, amplitude and offset
            // in that order; code 6 is used for reset below.
            panel.bindClick("cookSiriAiSpeedMinus", new StepButtonListener(panel, 0));
            panel.bindClick("cookSiriAiSpeedPlus", new StepButtonListener(panel, 1));
            panel.bindClick("cookSiriAiAmplitudeMinus", new StepButtonListener(panel, 2));
            panel.bindClick("cookSiriAiAmplitudePlus", new StepButtonListener(panel, 3));
            panel.bindClick("cookSiriAiOrbYOffsetMinus", new StepButtonListener(panel, 4));
            panel.bindClick("cookSiriAiOrbYOffsetPlus", new StepButtonListener(panel, 5));
            // Each palette view is bound with the key string passed here.
            panel.bindPalette("cookSiriAiPaletteRainbow", "rainbow");
            panel.bindPalette("cookSiriAiPaletteCool", "cool");
            panel.bindPalette("cookSiriAiPaletteWarm", "warm");
            panel.bindPalette("cookSiriAiPaletteAurora", "aurora");
            panel.bindPalette("cookSiriAiPaletteMagenta", "magenta");
            panel.bindPalette("cookSiriAiPaletteIce", "ice");
            // Both shape options use the same trailing argument 1 and differ only in the shape
            // key.
            panel.bindClick("cookSiriAiShapeSuperellipse", new OrbOptionClickListener(panel, "superellipse", 1));
            panel.bindClick("cookSiriAiShapeOrb", new OrbOptionClickListener(panel, "orb", 1));
            panel.bindClick("cookSiriAiReset", new StepButtonListener(panel, 6));
            // Tick marks are updated once after all bindings so the initial selection is visible
            // before any tap.
            panel.updatePaletteTicks();
            panel.updateShapeTicks();
            // Called last, after every panel field and listener has been assigned.
            OrbPresetBinder.bind(activity, panel);
        }
        // Assigned even when panel is null, which is how onDestroy knows whether cleanup is
        // needed.
        presetSettings = panel;
    }

    @Override
    public void onDestroy() {
        if (presetSettings != null) {
            // Drops every pending message and runnable on the panel's handler so none run against
            // a destroyed activity.
            presetSettings.handler.removeCallbacksAndMessages(null);
            if (presetSettings.speedSlider != null) {
                try {
                    Class<?> listener = Class.forName("ri.l");
                    // The null listener is wrapped in new Object[]{null} so invoke passes one null
                    // argument; passing a bare null would be read as an empty argument list and
                    // fail to match the one-parameter setter.
                    presetSettings.speedSlider.getClass()
                            .getMethod("setOnValueChangeListener", listener)
                            .invoke(presetSettings.speedSlider, new Object[]{null});
                    presetSettings.speedSlider.getClass()
                            .getMethod("setOnValueCommitListener", listener)
                            .invoke(presetSettings.speedSlider, new Object[]{null});
                } catch (Throwable ignored) {
                }
            }
            if (presetSettings.amplitudeSlider != null) {
                try {
                    Class<?> listener = Class.forName("ri.l");
                    presetSettings.amplitudeSlider.getClass()
                            .getMethod("setOnValueChangeListener", listener)
                            .invoke(presetSettings.amplitudeSlider, new Object[]{null});
                    presetSettings.amplitudeSlider.getClass()
                            .getMethod("setOnValueCommitListener", listener)
                            .invoke(presetSettings.amplitudeSlider, new Object[]{null});
                } catch (Throwable ignored) {
                }
            }
            if (presetSettings.orbYOffsetSlider != null) {
                try {
                    Class<?> listener = Class.forName("ri.l");
                    presetSettings.orbYOffsetSlider.getClass()
                            .getMethod("setOnValueChangeListener", listener)
                            .invoke(presetSettings.orbYOffsetSlider, new Object[]{null});
                    presetSettings.orbYOffsetSlider.getClass()
                            .getMethod("setOnValueCommitListener", listener)
                            .invoke(presetSettings.orbYOffsetSlider, new Object[]{null});
                } catch (Throwable ignored) {
                }
            }
            // Releasing the proxy references and then presetSettings makes a repeated onDestroy a
            // no-op.
            presetSettings.speedListener = null;
            presetSettings.speedCommitListener = null;
            presetSettings.amplitudeListener = null;
            presetSettings.amplitudeCommitListener = null;
            presetSettings.yOffsetListener = null;
            presetSettings.yOffsetCommitListener = null;
            presetSettings = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The gate is checked again on every resume, so switches and permission prompts are
        // skipped whenever it refuses.
        if (!CookFeatureAuthorizationGate.guardCurrentActivity(this)) {
            return;
        }
        updateSwitch();
        updateSummonSoundSwitch();
        // Prompts automatically only when the feature is already authorized, enabled and paid for
        // but the microphone is not granted; permissionRequested is checked first so later resumes
        // short-circuit.
        if (!permissionRequested
                && CookSiriAiController.isAccessibilityAuthorized(this)
                && CookSiriAiController.isEnabled(this)
                && CookSiriAiController.isMember(this)
                && !hasAudioPermission()) {
            permissionRequested = true;
            requestAudioPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_AUDIO) {
            return;
        }
        // An empty grantResults array, as when the request is interrupted, counts as a denial.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // A grant turns the feature on; a denial only shows a longer toast and leaves the stored
        // enabled flag unchanged; updateSwitch runs in both cases.
        if (granted) {
            CookSiriAiController.setEnabled(this, true);
            android.widget.Toast.makeText(this, "语音波纹已启用", android.widget.Toast.LENGTH_SHORT).show();
        } else {
            android.widget.Toast.makeText(this, "需要麦克风权限才能根据语音大小显示波纹", android.widget.Toast.LENGTH_LONG).show();
        }
        updateSwitch();
    }

    public final void toggleFeature() {
        // Holds the current effective state, the same three-way AND that updateSwitch draws; the
        // toggle writes its inverse. Example: enabled, member and authorized gives true, so
        // setEnabled(false) runs below.
        boolean nextEnabled = CookSiriAiController.isEnabled(this)
                && CookSiriAiController.isMember(this)
                && CookSiriAiController.isAccessibilityAuthorized(this);
        // Because nextEnabled already requires membership, this test passes exactly when the user
        // is a member; non-members are sent to the membership plans.
        if (nextEnabled || CookSiriAiController.isMember(this)) {
            // Without accessibility authorization a toast is shown and accessibility settings are
            // opened; a failure to launch them is swallowed, and the switch is redrawn without
            // changing state.
            if (!CookSiriAiController.isAccessibilityAuthorized(this)) {
                android.widget.Toast.makeText(this, "请先开启超级岛Pro辅助功能", android.widget.Toast.LENGTH_SHORT).show();
                try {
                    startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                } catch (Throwable ignored) {
                }
                updateSwitch();
                return;
            }
            // Turning on without microphone access only requests it; the actual setEnabled(true)
            // then happens in onRequestPermissionsResult on a grant. Turning off never needs the
            // permission.
            if (!nextEnabled && !hasAudioPermission()) {
                permissionRequested = true;
                requestAudioPermission();
                return;
            }
            CookSiriAiController.setEnabled(this, !nextEnabled);
            updateSwitch();
        } else {
            CookSiriAiController.showMembershipPlans(this);
        }
    }

    private View find(String name) {
        // Looks up a view id by resource name; 0 means the id is not defined and yields null.
        int id = getResources().getIdentifier(name, "id", getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    private void bindSummonSoundSwitch() {
        View view = find("cookSiriAiSummonSoundSwitch");
        if (!(view instanceof ImageView)) {
            return;
        }
        summonSoundSwitch = (ImageView) view;
        summonSoundSwitch.setOnClickListener(new SiriAiClickListener(this, 2));
        updateSummonSoundSwitch();
    }

    /**
     * Draws the summon-sound switch from SummonSoundPlayer's stored flag; if the drawable name
     * does not resolve, the current image is left as it is.
     */
    public final void updateSummonSoundSwitch() {
        if (summonSoundSwitch == null) {
            return;
        }
        boolean enabled = SummonSoundPlayer.isSoundEnabled(this);
        String drawableName = enabled ? "switch_on_new" : "switch_off_new";
        int drawable = getResources().getIdentifier(drawableName, "drawable", getPackageName());
        if (drawable != 0) {
            summonSoundSwitch.setImageResource(drawable);
        }
    }

    private void updateSwitch() {
        if (featureSwitch == null) {
            return;
        }
        // All three conditions must hold for the switch to show on, e.g. enabled but not
        // authorized shows off.
        boolean enabled = CookSiriAiController.isEnabled(this)
                && CookSiriAiController.isMember(this)
                && CookSiriAiController.isAccessibilityAuthorized(this);
        String drawableName = enabled ? "switch_on_new" : "switch_off_new";
        int drawable = getResources().getIdentifier(drawableName, "drawable", getPackageName());
        if (drawable != 0) {
            featureSwitch.setImageResource(drawable);
        }
    }

    private boolean hasAudioPermission() {
        // With the synthetic audio setting on, the microphone is treated as granted, so neither
        // onResume nor toggleFeature asks for it.
        if (SiriSettings.isSyntheticAudio(this)) {
            return true;
        }
        return checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestAudioPermission() {
        // The answer returns through onRequestPermissionsResult tagged with REQUEST_AUDIO.
        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_AUDIO);
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recreating rebuilds the screen through onDestroy and onCreate, so bar colors and theme
        // resources are resolved again for the new configuration.
        recreate();
    }

    private void applySystemBars() {
        // Only the night bits of uiMode are compared, so other uiMode flags do not affect the
        // choice.
        int nightMode = getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK;
        boolean isNight = nightMode == android.content.res.Configuration.UI_MODE_NIGHT_YES;
        String colorName = isNight ? "bg_backside_dark_new" : "bg_backside_light";
        int colorId = getResources().getIdentifier(colorName, "color", getPackageName());
        // Falls back to fixed dark or light ARGB colors when the named color resource is missing.
        int bgColor = colorId != 0 ? getResources().getColor(colorId)
                : (isNight ? 0xFF111214 : 0xFFF4F5F7);
        Window window = getWindow();
        window.setStatusBarColor(bgColor);
        window.setNavigationBarColor(bgColor);
        // In day mode the light-bar flags request dark icons on the light bars; in night mode 0
        // clears them, leaving light icons on the dark background.
        int flags = isNight ? 0
                : View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        window.getDecorView().setSystemUiVisibility(flags);
    }
}
