// Stand-in for the face SDK's prompt texts (the SDK can't be had).
package com.megvii.meglive_sdk.util;

public class PromptText {
    private static final String[] TEXTS = {"请正对屏幕", "请保持不动", "请靠近一点"};

    /** The prompt with the given number; unknown numbers give the first one. */
    public static String of(int number) {
        return number >= 0 && number < TEXTS.length ? TEXTS[number] : TEXTS[0];
    }
}
