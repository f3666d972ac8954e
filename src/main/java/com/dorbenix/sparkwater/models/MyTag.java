package com.dorbenix.sparkwater.models;

import android.view.View;

/**
 * Tag of a reference colour chip: the row view, the element index, the chip's reference value
 * and the chip's index in the strip.
 */
public class MyTag
{
    public View view;
    public int idx;
    public double value;
    public int xPosID;

    public MyTag(View view, int idx, double value, int xPosID)
    {
        this.view = view;
        this.idx = idx;
        this.value = value;
        this.xPosID = xPosID;
    }
}
