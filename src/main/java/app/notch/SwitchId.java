/*
 * Links each switch to the view id of its image in the layout, read through viewId. The constant
 * order fixes each constant's ordinal().
 */
package app.notch;

import com.telrevia.cook.R;

public enum SwitchId {
    SILENT(R.id.imgSilentSwitch),
    VIBRATE(R.id.imgVibrateSwitch),
    RING(R.id.imgRingSwitch),
    ALARM(R.id.imgAlarmSwitch),
    TIMER(R.id.imgTimerSwitch),
    STOPWATCH(R.id.imgStopwatchSwitch),
    HOTSPOT(R.id.imgSwitchHotspot),
    DOWNLOAD(R.id.imgSwitchDownload),
    VOICE_RECORDER(R.id.imgVoiceRecorder),
    SCREEN_RECORDING(R.id.imgScreenRecorderSwitch),
    SCREEN_RECORDING_COUNTDOWN(R.id.imgScreenRecorderCountDownSwitch),
    TORCH(R.id.imgTorchLightSwitch),
    NAVIGATION(R.id.imgSwitchNavigation),
    FACE_UNLOCK(R.id.imgSwitchFaceId),
    PADLOCK(R.id.imgSwitchPadLockIcon),
    PRIVACY_INDICATOR(R.id.imgSwitchDotIndicate),
    PRIVACY_MICROPHONE_DECOR(R.id.imgSwitchMicIndicatorDecor),
    PRIVACY_CAMERA_DECOR(R.id.imgSwitchCameraIndicatorDecor),
    PRIVACY_INDICATOR_LOCKSCREEN(R.id.imgSwitchIndicatorInLockscreen),
    PRIVACY_HIDE_DURING_ASSISTANT(R.id.imgSwitchIndicatorHideAssistant);

    /**
     * Taken from generated R.id values, which are assigned at build time. name() identifies a
     * constant independently of them.
     */
    public final int viewId;

    SwitchId(int viewId) {
        this.viewId = viewId;
    }
}
