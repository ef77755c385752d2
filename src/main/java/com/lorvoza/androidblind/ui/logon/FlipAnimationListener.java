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

    FlipAnimationListener(View _view, View _nextView, View _hiddenView, float _fromDegrees, float _toDegrees, int _direction) {
        this.view = _view;
        this.nextView = _nextView;
        this.hiddenView = _hiddenView;
        this.fromDegrees = _fromDegrees;
        this.toDegrees = _toDegrees;
        this.direction = _direction;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        FlipAnimator _animator = new FlipAnimator();
        this.view.post(new FlipRunnable(Objects.requireNonNull(_animator), this.view, this.nextView, this.hiddenView, this.fromDegrees, this.toDegrees, this.direction));
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
