/*
 * Debounces a requested state: -1 resets, the first request is adopted at once, and a different
 * request must repeat at or after its deadline to switch, returning 1 or 2 then and 0 otherwise.
 */
package app.notch;

public final class TapStateMachine {

    public int update(int requested, long at) {
        if (requested == -1) {
            state = -1;
            candidate = -1;
            pendingTime = -1L;
            return 0;
        }

        if (state == -1) {
            state = requested;
            candidate = -1;
            pendingTime = -1L;
            return 0;
        }

        if (requested == state) {
            candidate = -1;
            pendingTime = -1L;
            return 0;
        }

        if (candidate != requested) {
            candidate = requested;
            // For example, request 1 first seen at 1000 sets the deadline to 1300; a repeat at
            // 1250 returns 0, and one at 1300 switches and returns 1.
            pendingTime = at + (requested == 1 ? 300L : 1200L);
            return 0;
        }
        if (at < pendingTime)
            return 0;

        state = requested;
        candidate = -1;
        pendingTime = -1L;
        return requested == 1 ? 1 : 2;
    }

    public int state = -1;
    public int candidate;
    public long pendingTime;
}
