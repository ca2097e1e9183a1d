package com.mivanor.wisepad.sdk.util;

public class StringPadder {
    // Repeats the padding until the target length is reached, on the left when padLeft is true.
    public static String pad(String value, String padding, int length, Boolean padLeft) {
        for(int remaining = length - value.length(); remaining > 0; --remaining) {
            if (padLeft) {
                value = padding + value;
            } else {
                value = value + padding;
            }
        }

        return value;
    }
}
