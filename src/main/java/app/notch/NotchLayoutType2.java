/*
 * Pairs each of the two system-call island states, incoming and ongoing, with its LayoutType, its
 * NotchLayoutType and the ids of its big layout and background view.
 */
package app.notch;

import com.telrevia.cook.R;

public enum NotchLayoutType2
{
    INCOMING(LayoutType.INCOMING_SYSTEM_CALL, NotchLayoutType.INCOMING_SYSTEM_CALL, R.id.layoutBigIncomingSystemCall,
            R.id.bgIncomingSystemCallNotch), 
    ONGOING(LayoutType.ONGOING_SYSTEM_CALL, NotchLayoutType.ONGOING_SYSTEM_CALL, R.id.layoutBigOngoingSystemCall,
            R.id.bgOngoingSystemCallLayout);
    
    /**
     * Both bgRes and layoutRes hold R.id view ids, not layout resources.
     */
    public final int bgRes;
    public final int layoutRes;
    public final NotchLayoutType notchType;
    public final LayoutType systemEvent;
    
    /**
     * The constructor takes the layout id before the background id.
     */
    private NotchLayoutType2(final LayoutType systemEvent, final NotchLayoutType notchType, final int layoutRes, final int bgRes) {
        this.systemEvent = systemEvent;
        this.notchType = notchType;
        this.layoutRes = layoutRes;
        this.bgRes = bgRes;
    }
}
