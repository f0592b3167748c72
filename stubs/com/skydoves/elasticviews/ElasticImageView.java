// Stand-in for ElasticImageView (com.github.skydoves:elasticviews 2.x), which no registry here serves:
// an image view whose click (kept in i) the app runs after its elastic press animation, then tells j.
package com.skydoves.elasticviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.notch.FinishCallback;
import app.notch.ViewClickDispatcher;

public class ElasticImageView extends AppCompatImageView {
    public View.OnClickListener i;
    public FinishCallback j;
    private float scale = 0.9f;
    private int duration = 500;

    public ElasticImageView(Context context) {
        this(context, null);
    }

    public ElasticImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The press animation runs first; it forwards the click to i when it ends.
        super.setOnClickListener(new ViewClickDispatcher(this, 5));
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.i = listener;
    }

    public float getScale() {
        return scale;
    }

    public int getDuration() {
        return duration;
    }
}
