/*
 * Holds the anchor for a flexbox layout pass: adapter position, flex line, pixel coordinate and
 * whether layout runs from the end. reset clears the anchor to unset markers and derives
 * layoutFromEnd from the layout manager's direction and wrap settings. assignCoordinate then picks
 * the coordinate from the orientation helper's padded edges, using the layoutFromEnd value it
 * finds.
 */
package app.notch;

import com.google.android.flexbox.FlexboxLayoutManager;

public final class AnchorInfo {
    public int anchorPosition;
    public int coordinate;
    public int flexLinePosition;
    public boolean assignedFromSavedState;
    public final FlexboxLayoutManager layoutManager;
    public boolean layoutFromEnd;
    public int perpendicularCoordinate;
    public boolean valid;

    public AnchorInfo(FlexboxLayoutManager flexboxLayoutManager) {
        this.layoutManager = flexboxLayoutManager;
        this.perpendicularCoordinate = 0;
    }

    public static void assignCoordinate(AnchorInfo anchorInfo) {
        FlexboxLayoutManager flexboxLayoutManager = anchorInfo.layoutManager;
        // A vertical main axis in right-to-left layout measures the start edge from the right.
        // With mWidth 1080 and start padding 24, the coordinate is 1056. The end case still uses
        // the padded end edge.
        if (!flexboxLayoutManager.isMainAxisDirectionHorizontal() && flexboxLayoutManager.mIsRtl) {
            if (anchorInfo.layoutFromEnd) {
                anchorInfo.coordinate = flexboxLayoutManager.mOrientationHelper.getEndAfterPadding();
                return;
            } else {
                anchorInfo.coordinate = flexboxLayoutManager.mWidth - flexboxLayoutManager.mOrientationHelper.getStartAfterPadding();
                return;
            }
        }
        if (anchorInfo.layoutFromEnd) {
            anchorInfo.coordinate = flexboxLayoutManager.mOrientationHelper.getEndAfterPadding();
        } else {
            anchorInfo.coordinate = flexboxLayoutManager.mOrientationHelper.getStartAfterPadding();
        }
    }

    public static void reset(AnchorInfo anchorInfo) {
        // A position of -1 and a coordinate of Integer.MIN_VALUE mark the anchor as not yet
        // placed.
        anchorInfo.anchorPosition = -1;
        anchorInfo.flexLinePosition = -1;
        anchorInfo.coordinate = Integer.MIN_VALUE;
        anchorInfo.valid = false;
        anchorInfo.assignedFromSavedState = false;
        FlexboxLayoutManager flexboxLayoutManager = anchorInfo.layoutManager;
        // With no wrap (flexbox value 0), only the reversed direction lays out from the end:
        // row-reverse (1) here and column-reverse (3) below. With wrapping, only wrap-reverse (2)
        // lays out from the end.
        if (flexboxLayoutManager.isMainAxisDirectionHorizontal()) {
            int flexWrap = flexboxLayoutManager.mFlexWrap;
            if (flexWrap == 0) {
                anchorInfo.layoutFromEnd = flexboxLayoutManager.mFlexDirection == 1;
            } else {
                anchorInfo.layoutFromEnd = flexWrap == 2;
            }
        } else {
            int flexWrap = flexboxLayoutManager.mFlexWrap;
            if (flexWrap == 0) {
                anchorInfo.layoutFromEnd = flexboxLayoutManager.mFlexDirection == 3;
            } else {
                anchorInfo.layoutFromEnd = flexWrap == 2;
            }
        }
    }

    @Override
    public final String toString() {
        return "AnchorInfo{mPosition=" + this.anchorPosition + ", mFlexLinePosition=" + this.flexLinePosition + ", mCoordinate=" + this.coordinate + ", mPerpendicularCoordinate=" + this.perpendicularCoordinate + ", mLayoutFromEnd=" + this.layoutFromEnd + ", mValid=" + this.valid + ", mAssignedFromSavedState=" + this.assignedFromSavedState + "}";
    }
}
