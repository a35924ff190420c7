/*
 * Runs the colour detection screen's step sequence on Robolectric's paused main looper and records
 * what each prompt change sees. The test hooks a watcher on the prompt view before any time
 * passes. It then advances the looper by five seconds, so every scheduled animation step runs.
 * After that it checks the order of prompts and colours, the final stage, the number of finished
 * animations, and that the screen ended.
 */
package com.megvii.meglive_sdk.detect.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

import com.megvii.meglive_sdk.util.PromptText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FmpColorfulActivityTest {

    @Test
    public void stepsSwitchPromptsAndColoursUntilTheLastEnds() {
        FmpColorfulActivity activity = Robolectric.buildActivity(FmpColorfulActivity.class).create().get();
        List<String> prompts = new ArrayList<>();
        List<Integer> colours = new ArrayList<>();
        // onTextChanged records the new prompt with the animation count and stage at that moment.
        // afterTextChanged records the colour view's background just after the text changed.
        activity.promptView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                prompts.add(s.toString() + "@" + activity.finishedAnimationCount + "/" + activity.stage);
            }

            public void afterTextChanged(Editable s) {
                colours.add(((ColorDrawable) activity.colorView.getBackground()).getColor());
            }
        });
        // Nothing is scheduled until the looper is advanced; five seconds of looper time runs the
        // whole sequence.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        // Worked trace: the first prompt change, PromptText.of(2), comes when one animation has
        // finished and the stage is 0. The second, PromptText.of(1), comes after two have
        // finished, still at stage 0.
        assertEquals(Arrays.asList(PromptText.of(2) + "@1/0", PromptText.of(1) + "@2/0"), prompts);
        assertEquals(1, activity.stage);
        assertEquals(Arrays.asList(FmpColorfulActivity.COLORS[1], FmpColorfulActivity.COLORS[2]), colours);
        // A third animation finishes with no further prompt change. It leaves the background at
        // COLORS[0] and sets finished.
        assertEquals(3, activity.finishedAnimationCount);
        assertEquals(FmpColorfulActivity.COLORS[0], ((ColorDrawable) activity.colorView.getBackground()).getColor());
        assertTrue(activity.finished);
    }
}
