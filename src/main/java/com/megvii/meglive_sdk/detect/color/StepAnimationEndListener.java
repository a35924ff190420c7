/*
 * Counts finished animations on a counter held by the shared activity, and picks prompt text from
 * that count. The flow moves forward once the second animation has finished.
 */
package com.megvii.meglive_sdk.detect.color;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.megvii.meglive_sdk.util.PromptText;

final class StepAnimationEndListener extends AnimatorListenerAdapter {
    final FmpColorfulActivity activity;

    StepAnimationEndListener(FmpColorfulActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // This call runs on every end, before the count is checked.
        FmpColorfulActivity.access$6000(activity);
        // The counter is a field of the activity, so it keeps its value across separate listener
        // objects. From a third end onwards, neither branch below matches.
        activity.finishedAnimationCount++;
        // The first two finished animations each switch the prompt; the second also moves on
        if (activity.finishedAnimationCount == 1) {
            FmpColorfulActivity.access$4000(activity, PromptText.of(2));
            return;
        }
        if (activity.finishedAnimationCount == 2) {
            FmpColorfulActivity.access$4000(activity, PromptText.of(1));
            // This is reached only when the count is exactly 2, after the prompt has been
            // switched.
            FmpColorfulActivity.access$6300(activity);
        }
    }
}
