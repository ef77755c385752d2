/*
 * Runs the second half of a flip: it swaps which of two child views is shown and turns the
 * container through the given angles as it comes back toward the viewer.
 */
package com.lorvoza.androidblind.ui.logon;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

final class FlipRunnable implements Runnable {
    final FlipAnimator animator;
    private View pivotView;
    private View frontView;
    private View backView;
    private float fromDegrees;
    private float toDegrees;
    private int direction;

    public FlipRunnable(FlipAnimator animator, View pivotView, View frontView, View backView, float fromDegrees, float toDegrees, int direction) {
        this.animator = animator;
        this.pivotView = pivotView;
        this.frontView = frontView;
        this.backView = backView;
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.direction = direction;
    }

    @Override
    public final void run() {
        float centerX = this.pivotView.getWidth() / 2.0F;
        float centerY = this.pivotView.getHeight() / 2.0F;
        FlipAnimation flipAnimation = null;
        // A direction of 0 or above shows the back view and a negative one shows the front;
        // Register passes 1 to reveal the manual layout and -1 to return to the automatic one.
        if (this.direction >= 0) {
            this.frontView.setVisibility(View.GONE);
            this.backView.setVisibility(View.VISIBLE);
            this.backView.requestFocus();
            // Both branches build the same animation with reverse false, so the view moves back
            // toward the camera as it turns, for example from 90 to 0 degrees.
            flipAnimation = new FlipAnimation(this.fromDegrees, this.toDegrees, centerX, centerY, false);
        } else {
            this.backView.setVisibility(View.GONE);
            this.frontView.setVisibility(View.VISIBLE);
            this.frontView.requestFocus();
            flipAnimation = new FlipAnimation(this.fromDegrees, this.toDegrees, centerX, centerY, false);
        }
        flipAnimation.setDuration(500L);
        // fillAfter keeps the final turned state after the animation ends instead of snapping back
        // to the start.
        flipAnimation.setFillAfter(true);
        flipAnimation.setInterpolator(new DecelerateInterpolator());
        this.pivotView.startAnimation(flipAnimation);
    }
}
