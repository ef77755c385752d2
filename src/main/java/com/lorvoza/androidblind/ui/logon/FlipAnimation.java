/*
 * Animation that turns a view about its vertical axis between two angles while moving it along the
 * camera's depth axis, which makes one half of a card flip. The turn is taken about a fixed center
 * point that the caller supplies.
 */
package com.lorvoza.androidblind.ui.logon;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class FlipAnimation extends Animation {
    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final float depth;
    private final boolean reverse;
    private Camera camera;

    /**
     * reverse picks the depth direction: true moves the view away from 0 out to the full depth
     * over the run, and false brings it back from the full depth to 0.
     */
    public FlipAnimation(float from, float to, float centerX, float centerY, boolean reverse) {
        fromDegrees = from;
        toDegrees = to;
        this.centerX = centerX;
        this.centerY = centerY;
        depth = 310.0F;
        this.reverse = reverse;
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
        float from = this.fromDegrees;
        // Linear blend of the two angles; from 360 to 270 at interpolatedTime 0.5 this gives 315.
        float degrees = from + (this.toDegrees - from) * interpolatedTime;
        float cX = this.centerX;
        float cY = this.centerY;
        Camera camera = this.camera;
        Matrix matrix = transformation.getMatrix();
        // save and restore keep each frame's translation and rotation from piling up on the shared
        // camera.
        camera.save();
        if (this.reverse) {
            camera.translate(0.0F, 0.0F, this.depth * interpolatedTime);
        } else {
            camera.translate(0.0F, 0.0F, this.depth * (1.0F - interpolatedTime));
        }
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Shifting the center to the origin before the turn and back after it makes the turn
        // happen about (centerX, centerY) instead of the view's top-left corner.
        matrix.preTranslate(-cX, -cY);
        matrix.postTranslate(cX, cY);
    }

    @Override
    public final void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The camera is created here, so applyTransformation relies on the framework calling
        // initialize first.
        this.camera = new Camera();
    }
}
