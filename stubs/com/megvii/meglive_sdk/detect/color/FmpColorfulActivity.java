// Stand-in for the face SDK's colour liveness screen (the SDK and its camera can't be had). It
// shows a prompt and runs one colour step animation per colour; each step's end is handled by
// StepAnimationEndListener and the last one's also by AnimationEndListener. The access$NNNN
// methods are the members those listeners call.
package com.megvii.meglive_sdk.detect.color;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.megvii.meglive_sdk.util.PromptText;

public class FmpColorfulActivity extends Activity {
    static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    static final long STEP_MILLIS = 800;
    int finishedAnimationCount;
    int colorIndex;
    int stage;
    boolean finished;
    TextView promptView;
    LinearLayout colorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        colorView = new LinearLayout(this);
        colorView.setGravity(Gravity.CENTER);
        colorView.setBackgroundColor(COLORS[0]);
        promptView = new TextView(this);
        promptView.setTextColor(Color.WHITE);
        promptView.setBackgroundColor(Color.DKGRAY);
        promptView.setTextSize(24);
        promptView.setText(PromptText.of(0));
        colorView.addView(promptView);
        setContentView(colorView);
        runStep(0);
    }

    private void runStep(int step) {
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0.4f);
        animator.setDuration(STEP_MILLIS);
        animator.addUpdateListener(a -> colorView.setAlpha((Float) a.getAnimatedValue()));
        animator.addListener(new StepAnimationEndListener(this));
        if (step == COLORS.length - 1) {
            animator.addListener(new AnimationEndListener(this));
        } else {
            animator.addListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    runStep(step + 1);
                }
            });
        }
        animator.start();
    }

    /** Shows a prompt. */
    static void access$4000(FmpColorfulActivity activity, String prompt) {
        activity.promptView.setText(prompt);
    }

    /** The last step ended: the detection is over. */
    static void access$5900(FmpColorfulActivity activity) {
        activity.finished = true;
        activity.setResult(RESULT_OK);
    }

    /** A step ended: the next colour shows. */
    static void access$6000(FmpColorfulActivity activity) {
        activity.colorIndex = (activity.colorIndex + 1) % COLORS.length;
        activity.colorView.setBackgroundColor(COLORS[activity.colorIndex]);
    }

    /** Moves on to the next stage of the detection. */
    static void access$6300(FmpColorfulActivity activity) {
        activity.stage++;
    }
}
