/*
 * Describes the two recording panels, screen and voice. Each constant bundles a layout resource,
 * the view ids for container, motion layout, background and visibility, and the matching
 * LayoutType, NotchLayoutType and Defaults values, so code can set up either panel through one
 * path.
 */
package app.notch;

import com.telrevia.cook.R;

public enum RecordingPanel {
    SCREEN(R.layout.layout_notch_big_screen_recording, R.id.layoutScreenRecording, R.id.screenRecordingMotionLayout, R.id.bgScreenRecording, R.id.visiblescreenRecording, LayoutType.SCREEN_RECORDING, NotchLayoutType.SCREEN_RECORDING, Defaults.SCREEN_RECORDING),
    VOICE(R.layout.layout_notch_big_voice_recording, R.id.layoutVoiceRecord, R.id.voiceRecordMotionLayout, R.id.bgVoiceRecord, R.id.visibleVoiceRecord, LayoutType.VOICE_RECORDING, NotchLayoutType.VOICE_RECORDING, Defaults.VOICE_RECORDING);

    public final int backgroundId;
    public final int containerId;
    public final Defaults iconType;
    public final int layoutId;
    public final int motionLayoutId;
    public final LayoutType stateType;
    public final NotchLayoutType transitionType;
    public final int visibilityId;

    /**
     * Arguments come in field order: layout, container, motion layout, background, visibility,
     * then the three type values.
     */
    RecordingPanel(int layoutId, int containerId, int motionLayoutId, int backgroundId, int visibilityId, LayoutType stateType, NotchLayoutType transitionType, Defaults iconType) {
        this.layoutId = layoutId;
        this.containerId = containerId;
        this.motionLayoutId = motionLayoutId;
        this.backgroundId = backgroundId;
        this.visibilityId = visibilityId;
        this.stateType = stateType;
        this.transitionType = transitionType;
        this.iconType = iconType;
    }
}
