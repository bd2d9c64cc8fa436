/*
 * Shifts a SeekBar's range so it can start above zero. The bar's max is kept at maxProgress minus
 * minProgress, and values are offset by minProgress in both directions.
 */
package com.studio.ptd.hangdrumvirtual.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/** A SeekBar whose raw progress 0..max maps to values from minProgress to maxProgress. */
public class CustomSeekBar extends SeekBar {
    private int minProgress = 0;
    private int maxProgress = 100;

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMinProgress(int minProgress) {
        this.minProgress = minProgress;
        // Either setter recomputes max from both bounds, so they can be set in any order. For
        // example, min 50 and max 200 give max 150, and raw progress 30 reads as 80.
        setMax(maxProgress - minProgress);
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        setMax(maxProgress - minProgress);
    }

    public int convertProgress(int progress) {
        return progress + minProgress;
    }

    public int getValueProgress() {
        return convertProgress(getProgress());
    }

    public void setCurrentProgress(int value) {
        setProgress(value - minProgress);
    }
}
