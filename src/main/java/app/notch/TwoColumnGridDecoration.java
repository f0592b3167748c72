/*
 * Gives a two-column RecyclerView grid even gaps of spacing between and around items.
 */
package app.notch;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 两列网格的统一间距装饰器。
 */
public final class TwoColumnGridDecoration extends RecyclerView.ItemDecoration {
    public final int spacing;

    public TwoColumnGridDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Items without an adapter position keep their offsets as they are.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % 2;
        // Outer edges get full spacing and the inner gap sums to spacing. With spacing 5, column 0
        // gets 5 left and 2 right, and column 1 gets 3 left and 5 right.
        outRect.left = spacing - column * spacing / 2;
        outRect.right = (column + 1) * spacing / 2;
        outRect.top = position / 2 == 0 ? spacing : 0;
        outRect.bottom = spacing;
    }
}
