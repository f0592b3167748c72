package app.notch;

import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.animation.content.KeyPathElementContent;
import com.airbnb.lottie.model.KeyPath;

/**
 * Builds a star or polygon outline from animated values. The outline is drawn around the origin,
 * moved by the position value, and cached until one of its animations changes.
 */
public final class PolygonShape implements PathProvider, Action4, KeyPathElementContent {
   public final String name;
   public final int type;
   public final BaseAnimation position;
   public final AnimatableValue pointCount;
   public final AnimatableValue rotation;
   public final AnimatableValue outerRadius;
   public final AnimatableValue outerRoundness;
   public final AnimatableValue innerRadius;
   public final AnimatableValue innerRoundness;
   public final boolean isReversed;
   public final AnimatedDrawable drawable;
   public final Path path;
   public final Path tempPath;
   public final PathMeasure pathMeasure;
   public final float[] tangent;
   public final TypeRegistry pathContent;
   public boolean pathDirty;
   public final boolean isHidden;

   /**
    * The inner radius and inner roundness animations exist only when type is 1 and stay null
    * otherwise. Every animation is added to the layer and reports to this object, so any change to
    * it reaches perform().
    */
   public PolygonShape(AnimatedDrawable animatedDrawable, AnimatedLayer layer, PolygonShapeData data) {
      this.path = new Path();
      this.tempPath = new Path();
      this.pathMeasure = new PathMeasure();
      this.tangent = new float[2];
      this.pathContent = new TypeRegistry(1);
      this.drawable = animatedDrawable;
      this.name = data.name;
      this.type = data.type;
      this.isHidden = data.hidden;
      this.isReversed = data.reversed;
      this.pointCount = data.points.createAnimation();
      this.position = data.position.createAnimation();
      this.rotation = data.rotation.createAnimation();
      this.outerRadius = data.outerRadius.createAnimation();
      this.outerRoundness = data.outerRoundedness.createAnimation();
      if (this.type == 1) {
         this.innerRadius = data.innerRadius.createAnimation();
         this.innerRoundness = data.innerRoundedness.createAnimation();
      } else {
         this.innerRadius = null;
         this.innerRoundness = null;
      }

      layer.addAnimation(this.pointCount);
      layer.addAnimation(this.position);
      layer.addAnimation(this.rotation);
      layer.addAnimation(this.outerRadius);
      layer.addAnimation(this.outerRoundness);
      if (this.type == 1) {
         layer.addAnimation(this.innerRadius);
         layer.addAnimation(this.innerRoundness);
      }

      this.pointCount.addUpdateListener(this);
      this.position.addUpdateListener(this);
      this.rotation.addUpdateListener(this);
      this.outerRadius.addUpdateListener(this);
      this.outerRoundness.addUpdateListener(this);
      if (this.type == 1) {
         this.innerRadius.addUpdateListener(this);
         this.innerRoundness.addUpdateListener(this);
      }

   }

   /**
    * The flag is true while the cached path is current. Clearing it makes the next getPath() call
    * rebuild the path before the view redraws.
    */
   @Override
   public void perform() {
      this.pathDirty = false;
      this.drawable.invalidateSelf();
   }

   /**
    * Only CombinedObserver entries with mode 1 from the earlier contents are kept. They are
    * applied to the finished path in getPath(), and their changes also trigger perform().
    */
   @Override
   public void dispatchChanges(List contentsBefore, List contentsAfter) {
      for(int i = 0; i < contentsBefore.size(); ++i) {
         TransitionCallback content = (TransitionCallback)contentsBefore.get(i);
         if (content instanceof CombinedObserver) {
            CombinedObserver trimPath = (CombinedObserver)content;
            if (trimPath.mode == 1) {
               this.pathContent.items.add((CombinedObserver)content);
               ((CombinedObserver)content).addListener(this);
            }
         }
      }

   }

   @Override
   public void resolveKeyPath(KeyPath keyPath, int depth, ArrayList accumulator, KeyPath currentPartialKeyPath) {
      KeyPathUtils.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath, this);
   }

   @Override
   public void addValueCallback(ColorFilter property, TaggedHolder callback) {
      // The inner properties are ignored when the shape has no inner animations, because those
      // fields are null.
      if (property == LottieProperty.POLYSTAR_POINTS) {
         this.pointCount.setValueCallback(callback);
      } else if (property == LottieProperty.POLYSTAR_ROTATION) {
         this.rotation.setValueCallback(callback);
      } else if (property == LottieProperty.POSITION) {
         this.position.setValueCallback(callback);
      } else if (property == LottieProperty.POLYSTAR_INNER_RADIUS && this.innerRadius != null) {
         this.innerRadius.setValueCallback(callback);
      } else if (property == LottieProperty.POLYSTAR_OUTER_RADIUS) {
         this.outerRadius.setValueCallback(callback);
      } else if (property == LottieProperty.POLYSTAR_INNER_ROUNDEDNESS && this.innerRoundness != null) {
         this.innerRoundness.setValueCallback(callback);
      } else if (property == LottieProperty.POLYSTAR_OUTER_ROUNDEDNESS) {
         this.outerRoundness.setValueCallback(callback);
      }

   }

   @Override
   public Path getPath() {
      // The cached path is returned as it is while the flag is set. A hidden shape gives an empty
      // path, which is cached the same way.
      if (this.pathDirty) {
         return this.path;
      } else {
         this.path.reset();
         if (this.isHidden) {
            this.pathDirty = true;
            return this.path;
         } else {
            switch (ResourceUtils.toZeroBased(this.type)) {
               case 0: {
                  // star: alternating outer and inner points
                  float points = (Float)this.pointCount.getValue();
                  // Subtracting 90 degrees puts the first point straight up on the y-down canvas
                  // when the rotation is zero.
                  double rotationRad = Math.toRadians((this.rotation != null ? (double)((Float)this.rotation.getValue()).floatValue() : 0.0D) - 90.0D);
                  double numPoints = (double)points;
                  // For 5 points the step is 72 degrees per point, or 36 degrees between an outer
                  // point and the next inner point. Reversing negates the step, which flips the
                  // winding direction.
                  float anglePerPoint = (float)(Math.PI * 2D / numPoints);
                  if (this.isReversed) {
                     anglePerPoint *= -1.0F;
                  }
                  float halfAnglePerPoint = anglePerPoint / 2.0F;
                  // This is the fractional part of the point count. For 5.5 points it is 0.5.
                  float partialPointAmount = points - (float)(int)points;
                  if (partialPointAmount != 0.0F) {
                     // Rotates by the unused part of a half step. For 5.5 points this adds (1 -
                     // 0.5) * 36 = 18 degrees, which keeps the partial point placed evenly.
                     rotationRad += (double)((1.0F - partialPointAmount) * halfAnglePerPoint);
                  }

                  float outerRadiusValue = (Float)this.outerRadius.getValue();
                  float innerRadiusValue = (Float)this.innerRadius.getValue();
                  float innerRoundedness;
                  if (this.innerRoundness != null) {
                     // Roundness is stored as a percentage. A value of 50 becomes 0.5, and a
                     // missing animation means sharp corners.
                     innerRoundedness = (Float)this.innerRoundness.getValue() / 100.0F;
                  } else {
                     innerRoundedness = 0.0F;
                  }

                  float outerRoundedness;
                  if (this.outerRoundness != null) {
                     outerRoundedness = (Float)this.outerRoundness.getValue() / 100.0F;
                  } else {
                     outerRoundedness = 0.0F;
                  }

                  float partialPointRadius;
                  double currentAngle;
                  float currentX;
                  float currentY;
                  // With a fractional count, the path starts on a radius computed from the outer
                  // radius, the inner radius and the fraction, and only part of a half step is
                  // used.
                  if (partialPointAmount != 0.0F) {
                     partialPointRadius = EnumNames.scaleValue(outerRadiusValue, innerRadiusValue, partialPointAmount, innerRadiusValue);
                     currentX = (float)(Math.cos(rotationRad) * (double)partialPointRadius);
                     currentY = (float)(Math.sin(rotationRad) * (double)partialPointRadius);
                     this.path.moveTo(currentX, currentY);
                     currentAngle = rotationRad + (double)(anglePerPoint * partialPointAmount / 2.0F);
                  } else {
                     currentX = (float)(Math.cos(rotationRad) * (double)outerRadiusValue);
                     currentY = (float)(Math.sin(rotationRad) * (double)outerRadiusValue);
                     this.path.moveTo(currentX, currentY);
                     currentAngle = rotationRad + (double)halfAnglePerPoint;
                     partialPointRadius = 0.0F;
                  }

                  // Each point needs two segments, one out and one in. The count is rounded up, so
                  // 5.5 points give 12 segments.
                  double numSegments = Math.ceil(numPoints) * 2.0D;
                  boolean longSegment = false;

                  for(int i = 0; (double)i < numSegments; ++i) {
                     float radius = longSegment ? outerRadiusValue : innerRadiusValue;
                     float dTheta;
                     // The second-to-last segment covers only the fractional share of a half step,
                     // so the path closes on the start point.
                     if (partialPointRadius != 0.0F && (double)i == numSegments - 2.0D) {
                        dTheta = anglePerPoint * partialPointAmount / 2.0F;
                     } else {
                        dTheta = halfAnglePerPoint;
                     }

                     // The last segment ends on the partial start radius instead of a full inner
                     // or outer radius.
                     if (partialPointRadius != 0.0F && (double)i == numSegments - 1.0D) {
                        radius = partialPointRadius;
                     }

                     float nextX = (float)(Math.cos(currentAngle) * (double)radius);
                     float nextY = (float)(Math.sin(currentAngle) * (double)radius);
                     if (innerRoundedness == 0.0F && outerRoundedness == 0.0F) {
                        this.path.lineTo(nextX, nextY);
                     } else {
                        // The handle direction is 90 degrees from the point's angle, which makes
                        // it tangent to the circle through that point.
                        double previousAngle = (double)((float)(Math.atan2((double)currentY, (double)currentX) - Math.PI / 2D));
                        float previousX = (float)Math.cos(previousAngle);
                        float previousY = (float)Math.sin(previousAngle);
                        double nextAngle = (double)((float)(Math.atan2((double)nextY, (double)nextX) - Math.PI / 2D));
                        float nextPointX = (float)Math.cos(nextAngle);
                        float nextPointY = (float)Math.sin(nextAngle);
                        // When longSegment is false the segment runs from an outer point to an
                        // inner point. The first handle uses the radius and roundness of the point
                        // being left, and the second handle uses those of the point being reached.
                        float cp1Radius = (longSegment ? innerRadiusValue : outerRadiusValue) * (longSegment ? innerRoundedness : outerRoundedness) * 0.47829F;
                        float cp1Dx = previousX * cp1Radius;
                        float cp1Dy = cp1Radius * previousY;
                        float cp2Radius = (longSegment ? outerRadiusValue : innerRadiusValue) * (longSegment ? outerRoundedness : innerRoundedness) * 0.47829F;
                        float cp2Dx = nextPointX * cp2Radius;
                        float cp2Dy = cp2Radius * nextPointY;
                        // On a fractional star, the handles that touch the partial point shrink in
                        // proportion to its size.
                        if (partialPointAmount != 0.0F) {
                           if (i == 0) {
                              cp1Dx *= partialPointAmount;
                              cp1Dy *= partialPointAmount;
                           } else if ((double)i == numSegments - 1.0D) {
                              cp2Dx *= partialPointAmount;
                              cp2Dy *= partialPointAmount;
                           }
                        }

                        this.path.cubicTo(currentX - cp1Dx, currentY - cp1Dy, cp2Dx + nextX, nextY + cp2Dy, nextX, nextY);
                     }

                     currentAngle += (double)dTheta;
                     longSegment = !longSegment;
                     currentX = nextX;
                     currentY = nextY;
                  }

                  // The shape is built around the origin and only then moved to its position.
                  PointF position = (PointF)this.position.getValue();
                  this.path.offset(position.x, position.y);
                  this.path.close();
                  break;
               }
               case 1: {
                  // polygon: all points on one radius
                  int points = (int)Math.floor((double)(Float)this.pointCount.getValue());
                  float rotationDegrees = this.rotation != null ? (Float)this.rotation.getValue() : 0.0F;
                  double rotationRad = Math.toRadians((double)rotationDegrees - 90.0D);
                  // For 6 points the step is 60 degrees.
                  double anglePerPoint = (double)(float)(Math.PI * 2D / (double)points);
                  float cp1 = (Float)this.outerRoundness.getValue() / 100.0F;
                  float radius = (Float)this.outerRadius.getValue();
                  double currentAngle = rotationRad;
                  float currentX = (float)((double)radius * Math.cos(rotationRad));
                  float currentY = (float)((double)radius * Math.sin(rotationRad));
                  this.path.moveTo(currentX, currentY);
                  double numSegments = Math.ceil((double)points);
                  currentAngle += anglePerPoint;

                  for(int i = 0; (double)i < numSegments; ++i) {
                     float nextX = (float)((double)radius * Math.cos(currentAngle));
                     float nextY = (float)((double)radius * Math.sin(currentAngle));
                     // In the straight-edge case the last lineTo is skipped. The edge back to the
                     // start comes from close().
                     if (cp1 == 0.0F) {
                        currentX = nextX;
                        currentY = nextY;
                        if ((double)i != numSegments - 1.0D) {
                           this.path.lineTo(currentX, currentY);
                           currentAngle += anglePerPoint;
                        }
                     } else {
                        double previousAngle = (double)((float)(Math.atan2((double)currentY, (double)currentX) - Math.PI / 2D));
                        float previousX = (float)Math.cos(previousAngle);
                        float previousY = (float)Math.sin(previousAngle);
                        double nextAngle = (double)((float)(Math.atan2((double)nextY, (double)nextX) - Math.PI / 2D));
                        float nextPointX = (float)Math.cos(nextAngle);
                        float nextPointY = (float)Math.sin(nextAngle);
                        // The handle length is a quarter of the radius scaled by the roundness.
                        // For radius 100 and roundness 50 that is 12.5.
                        float cp1Dx = radius * cp1 * 0.25F * previousX;
                        float cp1Dy = radius * cp1 * 0.25F * previousY;
                        float cp2Dx = radius * cp1 * 0.25F * nextPointX;
                        float cp2Dy = radius * cp1 * 0.25F * nextPointY;
                        if ((double)i == numSegments - 1.0D) {
                           // the last segment ends slightly before the start point
                           Path tempPath = this.tempPath;
                           tempPath.reset();
                           tempPath.moveTo(currentX, currentY);
                           float cp1x = currentX - cp1Dx;
                           float cp1y = currentY - cp1Dy;
                           float cp2x = nextX + cp2Dx;
                           float cp2y = nextY + cp2Dy;
                           tempPath.cubicTo(cp1x, cp1y, cp2x, cp2y, nextX, nextY);
                           PathMeasure pathMeasure = this.pathMeasure;
                           pathMeasure.setPath(tempPath, false);
                           float length = pathMeasure.getLength();
                           // The last curve stops at 99.99% of its length, just short of the start
                           // point. The endpoint stays off the start point while close() joins the
                           // two.
                           float mid = length * 0.9999F;
                           float[] tangent = this.tangent;
                           // getPosTan writes the position, not the tangent, into this array, so
                           // tangentX and tangentY are the end coordinates.
                           pathMeasure.getPosTan(mid, tangent, null);
                           float tangentX = tangent[0];
                           float tangentY = tangent[1];
                           this.path.cubicTo(cp1x, cp1y, cp2x, cp2y, tangentX, tangentY);
                        } else {
                           this.path.cubicTo(currentX - cp1Dx, currentY - cp1Dy, nextX + cp2Dx, nextY + cp2Dy, nextX, nextY);
                        }

                        currentAngle += anglePerPoint;
                        currentX = nextX;
                        currentY = nextY;
                     }
                  }

                  PointF position = (PointF)this.position.getValue();
                  this.path.offset(position.x, position.y);
                  this.path.close();
                  break;
               }
               default:
                  break;
            }

            this.path.close();
            // Trim paths collected in dispatchChanges() are applied to the finished outline before
            // it is cached.
            this.pathContent.applyPathTransforms(this.path);
            this.pathDirty = true;
            return this.path;
         }
      }
   }

   @Override
   public String getTransitionName() {
      return this.name;
   }
}
