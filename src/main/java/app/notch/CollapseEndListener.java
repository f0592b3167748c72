package app.notch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Ends the collapse that AnimatedHeightUpdater drives: hides the view, gives back its wrap-content
 * height, top margin and alpha, and refreshes the list (the expand side is AnimatorActionListener
 * kind 0).
 */
public final class CollapseEndListener extends AnimatorListenerAdapter {
    public final View view;
    public final int topMargin;
    public final RecyclerView list;

    public CollapseEndListener(View view, int topMargin, RecyclerView list) {
        this.view = view;
        this.topMargin = topMargin;
        this.list = list;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        view.setVisibility(View.GONE);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = topMargin;
        }
        view.setLayoutParams(layoutParams);
        view.setAlpha(1.0f);
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
