package siripanel;

import app.notch.SiriAiSettingsPanel;
import app.notch.SiriSettings;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Slider listener behind a reflective proxy. Codes: 0/1 amplitude change/commit, 2/3 Y offset
 * change/commit, 4/5 speed change/commit.
 */
public final class SliderCallbackHandler implements InvocationHandler {
    public final OrbSettingsPanel panel;
    public final int code;

    public SliderCallbackHandler(OrbSettingsPanel panel, int code) {
        this.panel = panel;
        this.code = code;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return "SliderCallbackHandler(" + code + ")";
            }
        }
        if (args == null || args.length == 0 || !(args[0] instanceof Number)) {
            return null;
        }
        float value = ((Number) args[0]).floatValue();
        boolean commit = code % 2 == 1;
        switch (code) {
            case 0:
            case 1: {
                float amplitude = SiriAiSettingsPanel.snapAmplitude(value);
                panel.updateAmplitudeText(amplitude);
                SiriSettings.setWaveAmplitude(panel.activity, amplitude);
                break;
            }
            case 2:
            case 3: {
                panel.updateOrbYOffsetText(value);
                // The offset is stored only on commit.
                if (commit) {
                    SiriSettings.setSiriYOffsetDp(panel.activity, SiriAiSettingsPanel.snapOrbYOffset(value));
                }
                break;
            }
            default: {
                float speed = SiriAiSettingsPanel.snapSpeed(value);
                panel.updateSpeedText(speed);
                SiriSettings.setWaveSpeed(panel.activity, speed);
                break;
            }
        }
        if (commit) {
            panel.reloadValues();
        }
        if (code != 2) {
            panel.refreshOverlay();
        }
        return null;
    }
}
