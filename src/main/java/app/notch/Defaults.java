package app.notch;

import com.telrevia.cook.R;

/**
 * The page a kind-1 CornerRadiusController drives (its slider). Each page carries its name (the
 * tag SiriSettings hands a pending rect to), its expanded visibility slot, the ids of its expanded
 * container and background, and its level: 1 for the pages whose live entry fades the background
 * in (music and weather fade in through their own checks), 0 for the others.
 */
public enum Defaults {
    NONE("None", LayoutType.UNASSIGNED, 0, 0, 0),
    WELCOME("Welcome", LayoutType.WELCOME, R.id.layoutWelcome, R.id.bgWelcomeLayout, 0),
    EXPIRY("Expiry", LayoutType.EXPIRY, R.id.layoutExpiry, R.id.bgExpryLayout, 0),
    CHARGING("Charging", LayoutType.CHARGING, R.id.layoutCharging, R.id.bgChargingNotch, 0),
    RINGER("Ringer", LayoutType.SILENT_ALERT, R.id.layoutSilentAlert, R.id.bgSilentLayout, 0),
    FACE("Face", LayoutType.FACE_UNLOCK, R.id.layoutFaceUnlock, R.id.bgFaceUnlock, 0),
    NOTIFICATION("Notification", LayoutType.NOTIFICATION, R.id.layoutNotif, R.id.notifSizeLayout, 1),
    MUSIC("Music", LayoutType.MUSIC, R.id.layoutMusic, R.id.bgMusicNotch, 0),
    WEATHER("Weather", LayoutType.WEATHER, R.id.layoutWeather, R.id.bgWeatherLayout, 0),
    QUICK("Quick", LayoutType.QUICK, R.id.layoutExpanded, R.id.bgExpandedNotch, 1),
    ALARM("Alarm", LayoutType.ALARM, R.id.layoutAlarm, R.id.bgAlarmNotch, 1),
    STOPWATCH("Stopwatch", LayoutType.STOPWATCH, R.id.layoutStopWatch, R.id.bgStopWatchNotch, 1),
    TIMER("Timer", LayoutType.TIMER, R.id.layoutTimer, R.id.bgTimerNotch, 1),
    SCREEN_RECORDING("ScreenRecording", LayoutType.SCREEN_RECORDING, R.id.layoutScreenRecording, R.id.bgScreenRecording, 1),
    VOICE_RECORDING("VoiceRecording", LayoutType.VOICE_RECORDING, R.id.layoutVoiceRecord, R.id.bgVoiceRecord, 1),
    ANALOG_CLOCK("AnalogStandby", LayoutType.ANALOG_STANDBY, R.id.layoutAnalogStandBy, R.id.bgAnalogStandbyNotch, 1),
    DIGITAL_CLOCK("DigitalStandby", LayoutType.DIGITAL_STANDBY, R.id.layoutDigitalStandBy, R.id.bgDigitalStandbyNotch, 1),
    DOWNLOAD("Download", LayoutType.DOWNLOAD_UPLOAD, R.id.layoutDownloadUpload, R.id.bgDownloadUploadNotch, 1);

    public final String label;
    public final LayoutType slot;
    public final int contentId;
    public final int backgroundId;
    public final int level;

    Defaults(String label, LayoutType slot, int contentId, int backgroundId, int level) {
        this.label = label;
        this.slot = slot;
        this.contentId = contentId;
        this.backgroundId = backgroundId;
        this.level = level;
    }
}
