/*
 * Each constant fixes its layout-view name through the constructor. The constants are grouped by
 * feature, with the call and notification variants kept together.
 */
package app.notch;

/**
 * Dynamic Island layout types.
 * Maps each layout to the name of its layout view.
 */
public enum LayoutType {
    MUSIC("layoutMusic"),
    CHARGING("layoutCharging"),
    EXPIRY("layoutExpiry"),
    WELCOME("layoutWelcome"),
    FIND_DIRECTION("layoutFindDirection"),

    // Call layouts
    INCOMING_SYSTEM_CALL("layoutBigIncomingSystemCall"),
    INCOMING_OTHER_CALL("layoutBigIncomingOtherCall"),
    ONGOING_SYSTEM_CALL("layoutBigOngoingSystemCall"),
    ONGOING_OTHER_CALL("layoutBigOngoingOtherCall"),

    // Notification layouts
    NOTIFICATION("layoutNotif"),
    SINGLE_NOTIFICATION("layoutSingleNotif"),

    BLUETOOTH("layoutBluetooth"),
    ALARM("layoutAlarm"),
    STOPWATCH("layoutStopWatch"),
    FLASH("layoutFlash_dnb"),
    TIMER("layoutTimer"),

    QUICK("layoutExpanded"),
    SILENT_ALERT("layoutSilentAlert"),
    SCREEN_RECORDING("layoutScreenRecording"),
    VOICE_RECORDING("layoutVoiceRecord"),
    WEATHER("layoutWeather"),
    /**
     * Has no layout view, so its layoutName is null and callers must handle that case.
     */
    UNASSIGNED(null),
    FACE_UNLOCK("layoutFaceUnlock"),

    ANALOG_STANDBY("layoutAnalogStandBy"),
    DIGITAL_STANDBY("layoutDigitalStandBy"),
    CRICKET_SCORE("layoutCricScore"),
    FOOTBALL_SCORE("layoutFootballScore"),
    ASK_AI("layoutAskAI"),
    DOWNLOAD_UPLOAD("layoutDownloadUpload");

    /**
     * Names do not always follow the constant: FLASH maps to layoutFlash_dnb and QUICK to
     * layoutExpanded. Read this field rather than building a name from the constant.
     */
    public final String layoutName;

    LayoutType(String layoutName) {
        this.layoutName = layoutName;
    }
}
