/*
 * Island kinds, each with an integer code matching its declaration position. fromCode looks up a
 * code and falls back to Blank.
 */
package app.notch;

public enum IslandType {
    Blank(0),
    Quick(1),
    Weather(2),
    ChargingAnimation(3),
    HotSpot(4),
    DummyNotification(5),
    Notification(6),
    Music(7),
    CricScore(8),
    FootBall(9),
    Alarm(10),
    Download(11),
    VoiceR(12),
    ScreenR(13),
    Torch(14),
    Timer(15),
    StopWatch(16),
    Map(17),
    OtherOngoingCall(18),
    SystemOngoingCall(19),
    OtherIncomingCall(20),
    SystemIncomingCall(21),
    Duo(22),
    Bluetooth(23),
    MemberOffer(24);

    public final int code;

    IslandType(int code) {
        this.code = code;
    }

    public static IslandType fromCode(int code) {
        for (IslandType type : values()) {
            if (type.code == code) return type;
        }
        // Any code with no match, such as 99, maps to Blank.
        return Blank;
    }
}
