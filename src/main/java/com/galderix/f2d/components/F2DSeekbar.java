/*
 * SeekBar whose progress range starts at a configurable minimum: the underlying bar runs from 0 to
 * max minus min, and each change is shifted back up by the minimum before it reaches an
 * OnMinMaxSeekBarChangeListener. The bar registers itself as its own change listener and forwards
 * touch start and stop unchanged.
 */
package com.galderix.f2d.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class F2DSeekbar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    private OnMinMaxSeekBarChangeListener onMinMaxSeekBarChangeListener = null;

    private int intMaxValue = 100;
    private int intPrgress = 0;
    private int minPrgress = 0;

    public F2DSeekbar(Context context) {
        super(context);
        super.setOnSeekBarChangeListener(this);
    }

    public F2DSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(this);
    }

    public int getIntMaxValue() {
        return intMaxValue;
    }

    public void setIntMaxValue(int intMaxValue) {
        this.intMaxValue = intMaxValue;
        // The native max is recomputed from both bounds, so max 50 with min 10 gives a native max
        // of 40, whichever setter runs first.
        super.setMax(getRange(intMaxValue, minPrgress));
    }

    public int getIntPrgress() {
        return intPrgress;
    }

    public void setIntPrgress(int intPrgress) {
        // Only stores the value: it does not move the thumb, and the next onProgressChanged
        // overwrites it.
        this.intPrgress = intPrgress;
    }

    public int getMinPrgress() {
        return minPrgress;
    }

    public void setMinPrgress(int minPrgress) {
        this.minPrgress = minPrgress;
        super.setMax(getRange(intMaxValue, minPrgress));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (onMinMaxSeekBarChangeListener != null) {
            // Maps native progress back to the logical range, so min 10 and native 15 report 25;
            // intPrgress is refreshed only when a listener is set.
            intPrgress = minPrgress + progress;
            onMinMaxSeekBarChangeListener.onMinMaxSeekProgressChanged(seekBar, intPrgress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (onMinMaxSeekBarChangeListener != null) {
            onMinMaxSeekBarChangeListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (onMinMaxSeekBarChangeListener != null) {
            onMinMaxSeekBarChangeListener.onStopTrackingTouch(seekBar);
        }
    }

    public void setOnIntegerSeekBarChangeListener(OnMinMaxSeekBarChangeListener onMinMaxSeekBarChangeListener) {
        this.onMinMaxSeekBarChangeListener = onMinMaxSeekBarChangeListener;
    }

    private int getRange(int max, int min) {
        return max - min;
    }

    public interface OnMinMaxSeekBarChangeListener {
        void onMinMaxSeekProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

}
