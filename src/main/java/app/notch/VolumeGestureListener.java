/*
 * Turns gestures on the island into host actions and music volume steps. onDown records the start
 * point and clears host.volumeHoldActive. onScroll turns movement into 40-pixel steps on each axis
 * and moves the origin when the finger reverses. While the host's volume hold is set, each new
 * horizontal step raises or lowers STREAM_MUSIC by one. Long press and tap release go to the host
 * with exceptions swallowed, and every boolean handler returns true.
 */
package app.notch;

import android.media.AudioManager;
import android.view.GestureDetector;
import android.view.MotionEvent;

public final class VolumeGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final IslandTouchController host;
    public float downX;
    public float downY;
    /**
     * Distance from downY rounded up, in pixels; reset to 0 when a reversal moves the origin.
     */
    public long verticalOffset;
    public long lastVerticalOffset;
    /**
     * Vertical offset divided by 40 and truncated toward zero; compared with each new value to
     * detect a step change.
     */
    public int verticalSteps;
    public long horizontalOffset;
    public long lastHorizontalOffset;
    public int horizontalSteps;
    /**
     * The armed flag marks the current direction, so a move the other way moves the origin to the
     * current point.
     */
    public boolean upArmed;
    public boolean downArmed;
    public boolean leftArmed;
    public boolean rightArmed;
    /**
     * scrollStart is reset on every onDown and sets the vertical direction on the first nonzero
     * step; volumeStart does the same for the horizontal axis.
     */
    public boolean scrollStart = true;
    public boolean volumeStart = true;

    public VolumeGestureListener(IslandTouchController host) {
        this.host = host;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        IslandTouchController host = this.host;
        host.getClass();
        return true;
    }

    /**
     * Returning true claims the gesture, so the detector keeps sending its later events.
     */
    @Override
    public boolean onDown(MotionEvent ev) {
        this.downX = ev.getX();
        this.downY = ev.getY();
        this.scrollStart = true;
        IslandTouchController host = this.host;
        host.getClass();
        host.lastRawX = ev.getRawX();
        // Volume steps stay off for a new gesture until the host sets volumeHoldActive again.
        host.volumeHoldActive = false;
        return true;
    }

    @Override
    public boolean onFling(MotionEvent ev1, MotionEvent ev2, float velocityX, float velocityY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent ev) {
        IslandTouchController host = this.host;
        try {
            host.handleGesture(ev);
        } catch (Exception e) {
            host.getClass();
            String.valueOf(e);
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        IslandTouchController host = this.host;
        try {
            this.lastVerticalOffset = this.verticalOffset;
            // Example: downY 100 and a current y of 195 give an offset of 95, which is 2 steps of
            // 40; an offset of -30 gives 0 steps because long division truncates toward zero.
            this.verticalOffset = (long) Math.ceil(e2.getY() - this.downY);
            // A growing offset while upArmed means the finger turned downward, so the direction
            // flips to downArmed and measuring starts again from the current point.
            if(this.lastVerticalOffset < this.verticalOffset && this.upArmed) {
                this.downArmed = true;
                this.upArmed = false;
                this.downY = e2.getY();
                this.verticalOffset = 0L;
            }
            else if(this.lastVerticalOffset > this.verticalOffset && this.downArmed) {
                this.upArmed = true;
                this.downArmed = false;
                this.downY = e2.getY();
                this.verticalOffset = 0L;
            }

            int steps = ((int)(this.verticalOffset / 40L));
            // Also runs while the stored step is 0, so the first step in either direction is
            // always noticed.
            if(this.verticalSteps != steps || this.verticalSteps == 0) {
                this.verticalSteps = steps;
                // The first nonzero step after onDown sets the starting direction.
                if(steps > 0 && this.scrollStart) {
                    this.scrollStart = false;
                    this.downArmed = true;
                }
                else if(steps < 0 && this.scrollStart) {
                    this.scrollStart = false;
                    this.upArmed = true;
                }
            }

            this.lastHorizontalOffset = this.horizontalOffset;
            this.horizontalOffset = (long) Math.ceil(e2.getX() - this.downX);
            if(this.lastHorizontalOffset < this.horizontalOffset && this.leftArmed) {
                this.rightArmed = true;
                this.leftArmed = false;
                this.downX = e2.getX();
                this.horizontalOffset = 0L;
            }
            else if(this.lastHorizontalOffset > this.horizontalOffset && this.rightArmed) {
                this.leftArmed = true;
                this.rightArmed = false;
                this.downX = e2.getX();
                this.horizontalOffset = 0L;
            }

            // Example: downX 100 with the finger at 145 gives 1 step and one raise, and at 185
            // gives 2 steps and another raise. Staying within the same 40-pixel band adjusts
            // nothing.
            int divHor = (int)(this.horizontalOffset / 40L);
            if(this.horizontalSteps != divHor || this.horizontalSteps == 0) {
                this.horizontalSteps = divHor;
                if(divHor > 0) {
                    if(this.volumeStart) {
                        this.volumeStart = false;
                        this.rightArmed = true;
                    }
                    // Volume changes only while the host's hold flag is set; each change is one
                    // step of STREAM_MUSIC with the system volume UI shown.
                    if(host.volumeHoldActive) {
                        AudioManager am = host.environment.service.getSystemService(AudioManager.class);
                        if(am != null) {
                            am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                            // Returns early after a change; every path of this method returns
                            // true.
                            return true;
                        }
                    }
                }
                else if(divHor < 0) {
                    if(this.volumeStart) {
                        this.volumeStart = false;
                        this.leftArmed = true;
                    }
                    if(host.volumeHoldActive) {
                        AudioManager am = host.environment.service.getSystemService(AudioManager.class);
                        if(am != null) {
                            am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                            return true;
                        }
                    }
                }
            }
        }
        catch(Exception e) {
            // Exceptions from step handling are swallowed so the gesture keeps being tracked.
            host.getClass();
            String.valueOf(e);
        }
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent ev) {
        IslandTouchController host = this.host;
        try {
            // Tap release goes to the host's handler, and any exception it throws is dropped.
            host.handleTapRelease(ev);
        } catch (Exception e) {
            host.getClass();
            String.valueOf(e);
        }
        return true;
    }
}
