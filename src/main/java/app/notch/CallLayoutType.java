/*
 * Pairs each of the two call states, incoming and ongoing, with a LayoutType, a NotchLayoutType
 * and two view resource ids: one for the big layout and one for its background.
 */
package app.notch;

import com.telrevia.cook.R;

public enum CallLayoutType {
    INCOMING(LayoutType.INCOMING_OTHER_CALL, NotchLayoutType.INCOMING_OTHER_CALL, R.id.layoutBigIncomingOtherCall, R.id.bgIncomingOtherCallLayout),
    ONGOING(LayoutType.ONGOING_OTHER_CALL, NotchLayoutType.ONGOING_OTHER_CALL, R.id.layoutBigOngoingOtherCall, R.id.bgOngoingOtherCallLayout);

    public final LayoutType notice;
    public final NotchLayoutType label;
    public final int layoutId;
    public final int backgroundLayoutId;

    /**
     * All four fields are set only here and are final, so each constant's mapping never changes.
     */
    CallLayoutType(LayoutType notice, NotchLayoutType label, int layoutId, int backgroundLayoutId) {
        this.notice = notice;
        this.label = label;
        this.layoutId = layoutId;
        this.backgroundLayoutId = backgroundLayoutId;
    }
}
