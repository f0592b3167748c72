package app.notch;

import com.zentenix.notchscreenview.service.FloatingNotifService;

/**
 * One VoIP call notification handed off to the island, registered in CallHandoff.registry under
 * its notification key. It stays current while active, registered and owned by a live controller
 * and service; version counts the posts of the notification.
 */
public final class LockedState {
    public final String key;
    public final String title;
    public final VoipManager controller;
    public final FloatingNotifService service;
    public boolean active = true;
    public long version;
    /** The handoff epoch the current permission attempt started under. */
    public long generation;
    /** Permission attempts: a new state, sequence or epoch starts the next one, with its own deadline. */
    public long attempt;
    public long deadline;
    public long sequence;
    public VoipState voipState;

    public LockedState(String key, String title, VoipManager controller, FloatingNotifService service) {
        this.key = key;
        this.title = title;
        this.controller = controller;
        this.service = service;
    }
}
