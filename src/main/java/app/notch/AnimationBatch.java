/*
 * Starts every pending item of one batch list with the view's ViewPropertyAnimator, then drops
 * that list from the owner's matching list of batches. The kind chosen at construction picks the
 * branch: 0 reads items as move records, 1 as change records, and any other value as holders to
 * fade in. Each holder is added to the owner's matching running-animation list before its
 * animation starts, and each listener is given the owner, the holder or change record, the view
 * and its animator. The batch is cleared and removed only after the loop has finished walking it.
 */
package app.notch;

import android.view.View;
import android.view.ViewPropertyAnimator;

import java.util.ArrayList;

/**
 * Starts the pending move, change or add animations of one batch.
 */
public final class AnimationBatch implements Runnable {

    /**
     * 0 selects moves, 1 selects changes, and any other value selects additions.
     */
    public final int kind;
    public final AnimatedListOwner owner;
    /**
     * Raw list whose element type depends on kind: EdgeBox for moves, ChangeInfo for changes,
     * ViewHolderBase for additions.
     */
    public final ArrayList batch;

    public AnimationBatch(AnimatedListOwner owner, ArrayList batch, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.batch = batch;
    }

    @Override
    public void run() {
        switch (kind) {
        case 0: {
            ArrayList moves = batch;
            for (Object item : moves) {
                EdgeBox moveInfo = (EdgeBox) item;
                ViewHolderBase holder = moveInfo.source;
                View view = holder.itemView;
                // The deltas are passed on to MoveAnimListener; for example, left 40 and right 100
                // give deltaX 60.
                int deltaX = moveInfo.right - moveInfo.left;
                int deltaY = moveInfo.bottom - moveInfo.top;
                // Only a non-zero axis gets a translation target of 0, so an item with deltaX 60
                // and deltaY 0 animates translationX alone and leaves translationY untouched.
                if (deltaX != 0) {
                    view.animate().translationX(0.0F);
                }
                if (deltaY != 0) {
                    view.animate().translationY(0.0F);
                }
                // View.animate() returns the same animator object for a view, so the targets set
                // above and the duration and listener set here belong to one animation.
                ViewPropertyAnimator animation = view.animate();
                owner.moveAnimations.add(holder);
                animation.setDuration(owner.moveDuration)
                        .setListener(new MoveAnimListener(owner, holder, deltaX, view, deltaY, animation))
                        .start();
            }
            // The list is cleared after the loop, because clearing it while the for-each walks it
            // would throw ConcurrentModificationException.
            moves.clear();
            owner.movesList.remove(moves);
            break;
        }
        case 1: {
            ArrayList changes = batch;
            for (Object item : changes) {
                ChangeInfo changeInfo = (ChangeInfo) item;
                ViewHolderBase oldHolder = changeInfo.oldHolder;
                // Either holder may be null, and each side is animated only when its view exists.
                View oldView = oldHolder == null ? null : oldHolder.itemView;
                ViewHolderBase newHolder = changeInfo.newHolder;
                View newView = newHolder != null ? newHolder.itemView : null;
                ArrayList changeAnimations = owner.changeAnimations;
                long duration = owner.changeDuration;
                if (oldView != null) {
                    // The old view slides by (toX - fromX, toY - fromY) while fading to alpha 0;
                    // for example, fromX 0 and toX 30 move it 30 px to the right.
                    ViewPropertyAnimator oldAnimation = oldView.animate().setDuration(duration);
                    changeAnimations.add(changeInfo.oldHolder);
                    oldAnimation.translationX(changeInfo.toX - changeInfo.fromX);
                    oldAnimation.translationY(changeInfo.toY - changeInfo.fromY);
                    oldAnimation.alpha(0.0F)
                            .setListener(new ChangeAnimListener(owner, changeInfo, oldAnimation, oldView, 0))
                            .start();
                }
                if (newView != null) {
                    ViewPropertyAnimator newAnimation = newView.animate();
                    changeAnimations.add(changeInfo.newHolder);
                    // The new view returns to translation 0 and fades to alpha 1 over the same
                    // changeDuration, and its listener is tagged 1 where the old side's is tagged
                    // 0.
                    newAnimation.translationX(0.0F).translationY(0.0F).setDuration(duration).alpha(1.0F)
                            .setListener(new ChangeAnimListener(owner, changeInfo, newAnimation, newView, 1))
                            .start();
                }
            }
            changes.clear();
            owner.changesList.remove(changes);
            break;
        }
        default: {
            ArrayList additions = batch;
            for (Object item : additions) {
                ViewHolderBase holder = (ViewHolderBase) item;
                View view = holder.itemView;
                // Additions only fade to alpha 1 over addDuration, with no translation.
                ViewPropertyAnimator animation = view.animate();
                owner.addAnimations.add(holder);
                animation.alpha(1.0F).setDuration(owner.addDuration)
                        .setListener(new AddAnimListener(owner, holder, view, animation))
                        .start();
            }
            additions.clear();
            owner.additionsList.remove(additions);
            break;
        }
        }
    }
}
