/*
 * Base item decoration whose two drawing hooks do nothing. getItemOffsets casts the view's layout
 * params to NotchLayoutParams and dereferences layoutInfo, then sets all four offsets to zero.
 */
package app.notch;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class DecorationBase {
  public void draw(Canvas c, RecyclerView parent) {}

  public void drawOver(Canvas c, RecyclerView parent) {}

  public void getItemOffsets(Rect outRect, View view, RecyclerView parent) {
    ((NotchLayoutParams) view.getLayoutParams()).layoutInfo.getClass();
    outRect.set(0, 0, 0, 0);
  }
}
