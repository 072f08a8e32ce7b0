/*
 * Checks that FlipXAnimation and FlipYAnimation turn a 100 by 60 view about the point (50, 30).
 * The view is unchanged at the start and half turned at mid-time with that point held still. At
 * the end a 90 degree turn leaves the view edge-on. Native graphics mode and the Camera shadow let
 * android.graphics.Camera compute real matrices.
 */
package com.inmobi.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FlipAnimationsTest.NativeCamera.class)
public class FlipAnimationsTest {

    /** Robolectric has no shadow of android.graphics.Camera: this one lets its native code run. */
    @Implements(value = Camera.class, callNativeMethodsByDefault = true)
    public static class NativeCamera {
    }

    @Test
    public void flipsTurnAViewAboutItsCentreFrom0To90Degrees() {
        // at 90 degrees about X the top-left corner lands on the centre's row, about Y on its column
        check(new FlipAnimations.FlipXAnimation(50, 30), 1, 30);
        // axis picks which coordinate of the mapped corner to compare: 1 for y, 0 for x.
        check(new FlipAnimations.FlipYAnimation(50, 30), 0, 50);
    }

    private static void check(Animation flip, int axis, float centre) {
        // The view and its parent are both 100 by 60, so the centre is (50, 30).
        flip.initialize(100, 60, 100, 60);
        flip.setDuration(1000);
        flip.setStartTime(0);
        // At time 0 no rotation has been applied yet.
        assertTrue(at(flip, 0).isIdentity());
        Matrix half = at(flip, 500);
        assertFalse(half.isIdentity());
        float[] point = {50, 30};
        half.mapPoints(point);
        assertEquals(50, point[0], 0.01);
        assertEquals(30, point[1], 0.01);
        // At time 1000 the flip is complete, so the corner lands on the axis line through the
        // centre.
        float[] corner = {0, 0};
        at(flip, 1000).mapPoints(corner);
        assertEquals(centre, corner[axis], 0.01);
    }

    private static Matrix at(Animation flip, long time) {
        Transformation t = new Transformation();
        // Fills t for that time. With start 0 and duration 1000, time 500 is halfway.
        flip.getTransformation(time, t);
        return t.getMatrix();
    }
}
