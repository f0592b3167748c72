package app.notch;

/**
 * What NotificationDismissController looks for to end a call from its notification: package
 * parts it leaves to the phone's own call handling, the action titles that end a call, and the
 * view ids (resource entry names) of hang-up buttons in custom call layouts.
 */
public final class CookPage2 {
    /** Matched inside package names, ignoring case. */
    public static final String[] excludedPackages = {
            "dialer", "telecom", "incallui", "com.android.phone"
    };

    public static final String[] actionTitleKeywords = CallLabels.hangUpWords;

    /** Also covers leaving a group or meeting call. */
    public static final String[] altActionTitleKeywords = CallLabels.keywords;

    /** Exactly 20 entries are read. */
    public static final String[] actionViewIds = {
            "end_call", "endCall", "end_call_button", "btn_end_call", "hang_up", "hangup",
            "hangup_button", "btn_hangup", "button_hangup", "action_hangup", "call_end", "call_end_button",
            "end_button", "leave_call", "btn_leave", "leave_button", "decline", "decline_button",
            "btn_decline", "reject_button"
    };

    private CookPage2() {
    }
}
