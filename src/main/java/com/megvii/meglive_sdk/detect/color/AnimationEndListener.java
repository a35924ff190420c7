/*
 * Listens for an Animator to end and then hands control back to the owning FmpColorfulActivity
 * through its static hook.
 */
package com.megvii.meglive_sdk.detect.color;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class AnimationEndListener extends AnimatorListenerAdapter {
    final FmpColorfulActivity activity;

    AnimationEndListener(FmpColorfulActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Runs after the superclass end handling, once for each finished animation this listener
        // is attached to.
        FmpColorfulActivity.access$5900(activity);
    }
}
