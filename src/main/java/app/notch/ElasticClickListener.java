/*
 * Turns an onDone call into a click on the ElasticImageView held by the host. The listener read
 * from its field i runs first, with the view. The FinishCallback read from its field j runs
 * second. Each one is skipped when null.
 */
package app.notch;

import android.view.View;

import com.skydoves.elasticviews.ElasticImageView;

public final class ElasticClickListener implements FinishCallback {
    public final ViewClickDispatcher host;

    public ElasticClickListener(ViewClickDispatcher viewClickDispatcher) {
        this.host = viewClickDispatcher;
    }

    @Override
    public final void onDone() {
        ElasticImageView imageView = (ElasticImageView) this.host.target;
        View.OnClickListener clickListener = imageView.i;
        if (clickListener != null) {
            clickListener.onClick(imageView);
        }
        FinishCallback finishCallback = imageView.j;
        if (finishCallback != null) {
            finishCallback.onDone();
        }
    }
}
