package app.notch;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.IdentityHashMap;

/**
 * Ignores updates from an image request that is no longer the current one for its view.
 */
public final class ImageRequestTarget extends ImageViewTarget<Drawable> {
	public final AsyncTaskHolder imageState;
	public final ArtworkMotionController attacher;
	public Drawable currentDrawable;
	public Request request;
	public boolean settingDrawable;
	public int status;
	public boolean isCleared;
	/** Extra holds on this request; it is released only once this drops to 0. */
	public int retryCount;
	public final RequestManager target;
	/** The running animated drawable, if the last one set was animated. */
	public Animatable animatable;

	public ImageRequestTarget(ArtworkMotionController attacher, ImageView view, AsyncTaskHolder imageState) {
		super(view);
		this.attacher = attacher;
		this.imageState = imageState;
		target = (RequestManager) attacher.motions;
		// Starts from the view's existing drawable so the first callback passes the
		// unchanged-drawable check.
		this.currentDrawable = view.getDrawable();
	}

	/**
	 * Passes unconditionally while onLoadFailed has set settingDrawable. Otherwise every check
	 * must hold, including the attacher still pointing at this exact imageState and the session
	 * still matching its controller, package and track.
	 */
	public boolean canSetDrawable() {
		return settingDrawable
			|| isRequestCurrent() && !isCleared && !imageState.cancelled
			&& !attacher.closed
			&& (AsyncTaskHolder) attacher.current == imageState
			&& ((MediaSessionSupplier) attacher.resources).isCurrentSession(imageState.controller, imageState.packageName, imageState.trackId);
	}

	/**
	 * The view must still map to this target by identity. Also, nothing else may have replaced the
	 * view's drawable since this target last set it.
	 */
	public boolean isRequestCurrent() {
		return ((IdentityHashMap) attacher.viewRequests).get(view) == this && request != null && super.getRequest() == request
			&& view.getDrawable() == currentDrawable;
	}

	@Override public void onLoadStarted(Drawable placeholder) { if (canSetDrawable()) { super.onLoadStarted(placeholder); currentDrawable = view.getDrawable(); } }
	public void onLoadPlaceholder(Drawable placeholder) {
		if (canSetDrawable()) {
			setDrawable(placeholder);
			// Tracked so the next callback still sees the view's drawable as its own.
			currentDrawable = placeholder;
		}
	}
	@Override public void onLoadCleared(Drawable placeholder) { if (canSetDrawable()) super.onLoadCleared(placeholder); }
	@Override public void onStart() { if (canSetDrawable()) super.onStart(); }
	/**
	 * Returns this target's own request, which can differ from the one held by super.
	 */
	@Override public Request getRequest() { return request; }
	@Override public void onLoadFailed(Drawable error) {
		// Decided before super runs, so the callbacks super makes pass canSetDrawable only if this
		// request was current.
		settingDrawable = isRequestCurrent() && view.getDrawable() == currentDrawable;
		// Reset even if super throws. The error drawable is tracked only if this request was current;
		// otherwise currentDrawable is null and later updates pass only while the view has no drawable.
		try { super.onLoadFailed(error); } finally { currentDrawable = settingDrawable ? view.getDrawable() : null; settingDrawable = false; }
	}
	@Override protected void setResource(Drawable drawable) {
		if (canSetDrawable()) {
			view.setImageDrawable(drawable);
			currentDrawable = drawable;
		}
	}
	public void applyResource(Object resource) {
		setResource((Drawable) resource);
	}
	@Override public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
		Drawable drawable = resource;
		if (!canSetDrawable()) return;
		applyResource(drawable);
		// Clears animatable for non-animated drawables so an earlier animation is not kept.
		if (drawable instanceof Animatable) (animatable = (Animatable) drawable).start();
		else animatable = null;
	}

	@Override public void setRequest(Request request) {
		Request previous = this.request;
		this.request = request;
		// A non-null request is always forwarded. Null clears super only if super still holds the
		// request this target replaced.
		if (request != null || super.getRequest() == previous) super.setRequest(request);
	}
}
