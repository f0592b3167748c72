/*
 * Draws one filled rounded rectangle that moves between fixed hidden, compact and expanded
 * rectangles according to state and startTime. State 0 draws nothing, 1 draws compact and 3 draws
 * expanded. State 2 eases compact into expanded over 240 ms, and state 5 eases hidden into compact
 * over 280 ms. Any other value, such as 4 from showInstantly, draws the hidden rectangle. While in
 * 2 or 5, onDraw asks for another frame on each pass and switches to the end state once eased
 * progress reaches 1.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

public final class MorphView extends View {
   public final RectF compactRect = new RectF();
   public final float density;
   public final RectF expandedRect = new RectF();
   public final RectF hiddenRect = new RectF();
   public final Paint paint = new Paint(1);
   /**
    * Uptime in milliseconds that the animated states measure elapsed time from; this class never
    * writes it.
    */
   public long startTime;
   public int state = 0;
   /**
    * Reused on every frame as the interpolation output, so drawing allocates no rectangle.
    */
   public final RectF currentRect = new RectF();

   public MorphView(AccessibilityService service, RectF compact, RectF expanded, RectF hidden) {
      super(service);
      this.density = service.getResources().getDisplayMetrics().density;
      this.compactRect.set(compact);
      this.expandedRect.set(expanded);
      this.hiddenRect.set(hidden);
      this.paint.setColor(-16777216);
      this.paint.setStyle(Paint.Style.FILL);
      this.setLayerType(2, null);
      this.setBackgroundColor(0);
      this.setImportantForAccessibility(2);
   }

   public static float clamp01(float value) {
      return Math.max(0.0F, Math.min(1.0F, value));
   }

   public static void lerpRect(RectF from, RectF to, float fraction, RectF out) {
      out.set(lerp(from.left, to.left, fraction), lerp(from.top, to.top, fraction), lerp(from.right, to.right, fraction), lerp(from.bottom, to.bottom, fraction));
   }

   public static float lerp(float from, float to, float fraction) {
      return EnumNames.scaleValue(to, from, fraction, from);
   }

   // cubic-bezier(0.4, 0, 0.2, 1): Newton iterations find t for the given x, then y(t) is returned
   public static float bezierEase(float value) {
      float target = clamp01(value);
      float t = target;

      // Five Newton steps on x(t) = 1.2(1-t)²t + 0.6(1-t)t² + t³, stopping if the slope nears zero
      // and clamping t to [0,1]; for 0.5 the first step finds x 0.35 and slope 0.6, so t moves to
      // 0.75.
      for (int i = 0; i < 5; i++) {
         float inv = 1.0F - t;
         float inv3 = inv * 3.0F;
         float inv3Sq = inv3 * inv;
         float x = t * t * t + (inv3 * t * t * 0.2F + inv3Sq * t * 0.4F);
         float dx = t * 3.0F * t * 0.8F + (inv * 6.0F * t * -0.2F + inv3Sq * 0.4F);
         if (Math.abs(dx) < 0.0001F) {
            break;
         }

         t = clamp01(t - (x - target) / dx);
      }

      // y(t) = 3(1-t)t² + t³, the curve's y with control values 0 and 1; t = 0.75 gives 0.84375.
      return t * t * t + (1.0F - t) * 3.0F * t * t;
   }

   public final void fadeOut(long duration) {
      this.animate().cancel();
      this.setVisibility(View.VISIBLE);
      // Cancelling first stops any earlier fade; the duration is kept at 1 ms or more.
      this.animate().alpha(0.0F).setDuration(Math.max(1L, duration)).withEndAction(new MultiTaskRunnable(this, 11)).start();
   }

   public final void showInstantly() {
      this.animate().cancel();
      this.setAlpha(1.0F);
      this.setVisibility(View.VISIBLE);
      // State 4 draws the hidden rectangle with fade 0 and requests no further frames.
      this.state = 4;
      this.invalidate();
   }

   @Override
   public final void onDraw(Canvas canvas) {
      if (this.state == 0) {
         return;
      }

      long now = SystemClock.uptimeMillis();
      int state = this.state;
      RectF hidden = this.hiddenRect;
      RectF expanded = this.expandedRect;
      RectF compact = this.compactRect;
      RectF current = this.currentRect;
      if (state == 1) {
         current.set(compact);
      } else if (state == 2) {
         float progress = bezierEase(clamp01((now - this.startTime) / 240.0F));
         lerpRect(compact, expanded, progress, current);
         if (progress >= 1.0F) {
            this.state = 3;
         }
      } else if (state == 3) {
         current.set(expanded);
      } else if (state == 5) {
         float progress = bezierEase(clamp01((now - this.startTime) / 280.0F));
         lerpRect(hidden, compact, progress, current);
         if (progress >= 1.0F) {
            this.state = 1;
         }
      } else {
         current.set(hidden);
      }

      float expandedRadius = expanded.height() / 2.0F;
      float hiddenRadius = hidden.height() / 2.0F;
      // Compact corners are capped at 28 dp: a 100 px tall compact rect at density 3 gives min(50,
      // 84) = 50.
      float radius = Math.min(compact.height() / 2.0F, this.density * 28.0F);
      // Radius and fade read the state after the rectangle step, so the frame that ends an
      // animation already uses the end state's values, which equal the interpolation at progress
      // 1.
      int radiusState = this.state;
      if (radiusState != 1) {
         if (radiusState == 2) {
            radius = lerp(radius, expandedRadius, bezierEase(clamp01((now - this.startTime) / 240.0F)));
         } else if (radiusState == 5) {
            radius = lerp(hiddenRadius, radius, bezierEase(clamp01((now - this.startTime) / 280.0F)));
         } else {
            radius = radiusState != 3 ? hiddenRadius : expandedRadius;
         }
      }

      int fadeState = this.state;
      float fade;
      if (fadeState != 3 && fadeState != 4) {
         if (fadeState == 2) {
            fade = 1.0F - bezierEase(clamp01((SystemClock.uptimeMillis() - this.startTime) / 240.0F));
         } else if (fadeState == 5) {
            fade = bezierEase(clamp01((SystemClock.uptimeMillis() - this.startTime) / 280.0F));
         } else {
            fade = 1.0F;
         }
      } else {
         fade = 0.0F;
      }

      RoundedCornerHelper.drawRoundedRect(canvas, current, radius, this.paint, fade);
      int drawnState = this.state;
      if (drawnState == 2 || drawnState == 5) {
         this.postInvalidateOnAnimation();
      }
   }
}
