/*
 * CompatViewHelper implementation that forwards each call straight to View's transition alpha,
 * transition visibility, setLeftTopRightBottom and matrix transform methods.
 */
package app.notch;

import android.graphics.Matrix;
import android.view.View;

public final class TransitionViewOps extends CompatViewHelper {
	
	@Override
	public final float getViewAlpha(View v) {
		return v.getTransitionAlpha();
	}
	
	@Override
	public final void setViewAlpha(View v, float alpha) {
		v.setTransitionAlpha(alpha);
	}
	
	@Override
	public final void setViewFlags(View v, int flags) {
		v.setTransitionVisibility(flags);
	}
	
	@Override
	public final void setLeftTopRightBottom(View v, int left, int top, int right, int bottom) {
		v.setLeftTopRightBottom(left, top, right, bottom);
	}
	
	/**
	 * Converts the given matrix in place from this view's local coordinates to screen coordinates.
	 */
	@Override
	public final void setAnimationMatrix(View v, Matrix matrix) {
		v.transformMatrixToGlobal(matrix);
	}
	
	@Override
	public final void setInverseAnimationMatrix(View v, Matrix matrix) {
		// Converts the given matrix in place from screen coordinates to this view's local
		// coordinates.
		v.transformMatrixToLocal(matrix);
	}

}
