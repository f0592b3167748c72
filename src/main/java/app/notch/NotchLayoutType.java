/*
 * Lists the kinds of content the small notch area can show, each bound to the resource id of the
 * view that presents it. Callers such as the score refresh path pass a constant, for example
 * CRICKET_SCORE or FOOTBALL_SCORE, to pick the view. ordinal() and values() follow declaration
 * order, so reordering the constants changes them.
 */
package app.notch;

import com.telrevia.cook.R;

public enum NotchLayoutType {
    INCOMING_SYSTEM_CALL(R.id.relSmallIncomingSystemCallLayout),
    INCOMING_OTHER_CALL(R.id.relSmallIncomingOtherCallLayout),
    ONGOING_SYSTEM_CALL(R.id.relSmallOngoingSystemCallLayout),
    ONGOING_OTHER_CALL(R.id.relSmallOngoingOtherCallLayout),
    SCREEN_RECORDING(R.id.relSmallScreenRecordLayout),
    NOTIFICATION_RETURN(R.id.back2SmallRoundNotif),
    MUSIC_RETURN(R.id.back3SmallRoundMusic),
    SCREEN_LOCK(R.id.imgScreenLock),
    FACE_UNLOCK_ANIMATION(R.id.lottieLockUnlock),
    MAP(R.id.reSmallMapLayout),
    MUSIC(R.id.relSmallMusicLayout),
    ALARM(R.id.relSmallAlarmLayout),
    HOTSPOT(R.id.relSmallHotspotLayout),
    STOPWATCH(R.id.relSmallStopWatchLayout),
    TIMER(R.id.relSmallTimerLayout),
    FLASHLIGHT(R.id.relSmallTorchLayout),
    VOICE_RECORDING(R.id.relSmallVoiceRecordLayout),
    CRICKET_SCORE(R.id.relSmallCricscoreLayout),
    FOOTBALL_SCORE(R.id.relSmallFootBallLayout),
    DOWNLOAD_UPLOAD(R.id.relSmallDownloadLayout),
    NOTIFICATION(R.id.relSmallNotifLayout),
    CAMERA_INDICATOR(R.id.relSmallCameraDotLayout),
    MICROPHONE_INDICATOR(R.id.relSmallMicDotLayout),
    CHARGING_ANIMATION(R.id.relSmallChargingAnimLayout),
    WEATHER(R.id.relSmallWeathersLayout),
    DUMMY_NOTIFICATION(R.id.relSmallDummyNotifLayout),
    QUICK(R.id.relSmallQuickLayout),
    BLUETOOTH(R.id.relSmallBluetoothLayout),
    MEMBER_OFFER(R.id.relSmallMemberOfferLayout);

    /**
     * Fixed at construction. Not every id names a layout container; SCREEN_LOCK, for one, uses
     * imgScreenLock.
     */
    public final int layoutId;

    NotchLayoutType(int layoutId) {
        this.layoutId = layoutId;
    }
}
