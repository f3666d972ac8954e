package com.dorbenix.sparkwater.models;

import com.dorbenix.sparkwater.AppData;

/**
 * Two elements shown side by side in a history row. item2 is null when there is no second element.
 */
public class ElementItem2
{
    public AppData.StripMode mode;
    private ElementItem item1;
    private ElementItem item2;

    public ElementItem2(ElementItem item1, ElementItem item2, AppData.StripMode mode)
    {
        this.item1 = item1;
        this.item2 = item2;
        this.mode = mode;
    }

    public ElementItem getItem1()
    {
        return item1;
    }

    public ElementItem getItem2()
    {
        return item2;
    }
}
