/*
 * Rotates a view around the vertical axis while moving it along the camera's z axis; both values
 * are interpolated linearly between their start and end, with the pivot at a given center. The
 * Camera is created in initialize, which the Android animation framework calls before
 * applyTransformation. An optional listener receives each interpolated time so a caller can react
 * partway through the animation.
 */
package com.obvirio.epaper.widget.controller;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class NewRotateAnimation extends Animation {
     public static final long DURATION = 500;
     public static final boolean DEBUG = false;
     public static final boolean ROTATE_INCREASE = false;
     public static final boolean ROTATE_DECREASE = true;
     public static final float DEPTH_Z = 310;
     private final float centerX;
     private final float centerY;
     private Camera camera;
     private InterpolatedTimeListener listener;
     private float from;
     private float to;
     private float dfrom;
     private float dto;
     /**
      * from/to are rotation angles in degrees and dfrom/dto are z translations; the duration is
      * fixed at DURATION, 500 ms.
      */
     public NewRotateAnimation(float centerX, float centerY, float from, float to , float dfrom, float dto) {
         this.centerX = centerX;
         this.centerY = centerY;
         this.from = from;
         this.to = to;
         this.dfrom = dfrom;
         this.dto = dto;
         setDuration(DURATION);
     }
     @Override
     protected void applyTransformation(float interpolatedTime, Transformation t) {
         if(listener != null){
             // The listener is told about the frame before the transform for that frame is
             // computed.
             listener.interpolatedTime(interpolatedTime);
         }

         // Example: from 0 to 90 with dfrom 0 and dto 310 gives 45 degrees and a depth of 155 at
         // interpolatedTime 0.5.
         final float degrees = from + (to - from) * interpolatedTime;
         final float depth = dfrom + (dto - dfrom) * interpolatedTime;
         final Matrix matrix = t.getMatrix();
         // save and restore keep the translation and rotation from piling up on the camera across
         // frames.
         camera.save();
         camera.translate(0, 0, depth);
         camera.rotateY(degrees);
         camera.getMatrix(matrix);
         camera.restore();
         // Shifting by minus the center before and plus the center after makes (centerX, centerY)
         // the pivot instead of the view's top-left corner.
         matrix.preTranslate(-centerX, -centerY);
         matrix.postTranslate(centerX, centerY);
     }
     @Override
     public void initialize(int width, int height, int parentWidth, int parentHeight) {
         super.initialize(width, height, parentWidth, parentHeight);
         camera = new Camera();
     }
     public void setInterpolatedTimeListener(InterpolatedTimeListener listener1){
         this.listener = listener1;
     }
     public interface InterpolatedTimeListener{
         public void interpolatedTime(float interpolatedTime);
     }

}
