/*
 * Waits for the end of a flip's first half and then schedules the second half, carrying the views
 * to swap, the second pair of angles and the direction.
 */
package com.lorvoza.androidblind.ui.logon;

import android.view.View;
import android.view.animation.Animation;

import java.util.Objects;

final class FlipAnimationListener implements Animation.AnimationListener {
    private final View view;
    private final View nextView;
    private final View hiddenView;
    private final float fromDegrees;
    private final float toDegrees;
    private final int direction;

    FlipAnimationListener(View view, View nextView, View hiddenView, float fromDegrees, float toDegrees, int direction) {
        this.view = view;
        this.nextView = nextView;
        this.hiddenView = hiddenView;
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.direction = direction;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        FlipAnimator animator = new FlipAnimator();
        this.view.post(new FlipRunnable(Objects.requireNonNull(animator), this.view, this.nextView, this.hiddenView, this.fromDegrees, this.toDegrees, this.direction));
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
