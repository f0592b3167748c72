package app.notch;

/**
 * Three texts shown together: a title, a subtitle and a detail line (a banner's action, a call's
 * duration, a cached track's package). Empty until set.
 */
public final class CallInfo {
    public String title;
    public String subtitle;
    public String detail;

    public CallInfo() {
        this("", "", "");
    }

    public CallInfo(String title, String subtitle, String detail) {
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
    }

    /** Empties the three texts; holds the lock the music cache is read under. */
    public synchronized void clear() {
        title = "";
        subtitle = "";
        detail = "";
    }
}
