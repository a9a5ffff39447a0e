package com.torlanor.app.util;

import com.dinuscxj.progressbar.CircleProgressBar;

import java.util.Locale;

/**
 * Shows the progress ring's value as a whole percentage of its max, e.g. "45%".
 */
public final class ProgressValueFormatter implements CircleProgressBar.ProgressFormatter {

    @Override
    public CharSequence format(int progress, int max) {
        return String.format(Locale.ENGLISH, "%d%%", (int) ((float) progress / (float) max * 100));
    }
}
