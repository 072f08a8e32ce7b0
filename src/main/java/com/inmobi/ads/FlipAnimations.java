/*
 * Builds two Android view animations that turn a view in 3D about a given centre, one around the X
 * axis and one around the Y axis, sweeping from 0 to 90 degrees so the view ends edge-on. Each
 * class fixes its angles, pivot and depth at construction, creates its Camera in initialize, and
 * on each frame turns the camera's rotation into the transformation matrix.
 */
package com.inmobi.ads;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Utility which provides animations for X and Y.
 */
final class FlipAnimations {
    static final class FlipXAnimation extends Animation {
        private final float fromDegrees;
        private final float toDegrees;
        private final float centerX;
        private final float centerY;
        private final float depth;
        private final boolean reverse;
        /**
         * Created in initialize, which the animation framework calls before applyTransformation.
         */
        private Camera camera;

        /**
         * Instantiates a new X flip animation.
         *
         * @param centerX the center x
         * @param centerY the center y
         */
        public FlipXAnimation(final float centerX, final float centerY) {
            // Only the centre comes from the caller; the sweep, depth 0 and reverse true are
            // fixed.
            this.fromDegrees = 0;
            this.toDegrees = 90;
            this.centerX = centerX;
            this.centerY = centerY;
            this.depth = 0;
            this.reverse = true;
        }

        @Override
        public final void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            this.camera = new Camera();
        }

        @Override
        protected final void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear sweep: at interpolatedTime 0.5 this gives 0 + 90 × 0.5 = 45 degrees.
            float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
            final float centerX = this.centerX;
            final float centerY = this.centerY;
            final Camera camera = this.camera;
            Matrix matrix = t.getMatrix();
            // save and restore bracket the translate and rotate so camera state does not build up
            // across frames; only the matrix copied out by getMatrix keeps them.
            camera.save();
            if (this.reverse) {
                // With depth 0, both branches give a z offset of 0.
                camera.translate(0.0f, 0.0f, this.depth * interpolatedTime);
            } else {
                camera.translate(0.0f, 0.0f, this.depth * (1.0f - interpolatedTime));
            }
            camera.rotateX(degrees);
            camera.getMatrix(matrix);
            camera.restore();
            // Camera rotates about the origin, so the matrix shifts the centre to the origin and
            // then back, making (centerX, centerY) the pivot; without both steps the view turns
            // about its top-left corner.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
    }

    /**
     * Same steps as FlipXAnimation, except rotateY turns the view about the vertical axis.
     */
    static final class FlipYAnimation extends Animation {
        private final float fromDegrees;
        private final float toDegrees;
        private final float centerX;
        private final float centerY;
        private final float depth;
        private final boolean reverse;
        private Camera camera;

        /**
         * Instantiates a new Y flip animation.
         *
         * @param centerX the center x
         * @param centerY the center y
         */
        public FlipYAnimation(final float centerX, final float centerY) {
            this.fromDegrees = 0;
            this.toDegrees = 90;
            this.centerX = centerX;
            this.centerY = centerY;
            this.depth = 0;
            this.reverse = true;
        }

        @Override
        public final void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            this.camera = new Camera();
        }

        @Override
        protected final void applyTransformation(float interpolatedTime, Transformation t) {
            float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
            final float centerX = this.centerX;
            final float centerY = this.centerY;
            final Camera camera = this.camera;
            Matrix matrix = t.getMatrix();
            camera.save();
            if (this.reverse) {
                camera.translate(0.0f, 0.0f, this.depth * interpolatedTime);
            } else {
                camera.translate(0.0f, 0.0f, this.depth * (1.0f - interpolatedTime));
            }
            camera.rotateY(degrees);
            camera.getMatrix(matrix);
            camera.restore();
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
    }
}
