package com.dorbenix.sparkwater.models;

import com.dorbenix.sparkwater.AppData;

import java.util.List;

/**
 * One element (pad) of a strip: its colour, the reference colours read next to it, both solver
 * results and the value shown, which starts as the solver-2 result.
 */
public class ElementItem
{
    private int bigColor;
    private List<Integer> smallColors;
    private double solver1value;
    private double solver2value;
    private double value;

    public ElementItem(int bigColor, List<Integer> smallColors, double solver1, double solver2)
    {
        this.bigColor = bigColor;
        this.smallColors = smallColors;
        this.solver1value = solver1;
        this.solver2value = solver2;
        this.value = solver2;
    }

    public int getBigColor()
    {
        return bigColor;
    }

    public List<Integer> getSmallColor()
    {
        return smallColors;
    }

    public double getSolver1value()
    {
        return solver1value;
    }

    public double getSolver2value()
    {
        return solver2value;
    }

    public double getValue()
    {
        return value;
    }

    public void setValue(double value)
    {
        this.value = value;
    }

    /**
     * Pairs the elements for the history rows: row i holds elements 2i and 2i+1, and the second
     * one is null in the last row when the count is odd.
     */
    public static ElementItem2[] convert2(ElementItem[] items, AppData.StripMode mode)
    {
        int n = items.length;
        ElementItem2[] rows = new ElementItem2[(n + 1) / 2];
        for(int i=0; i<rows.length; i++)
        {
            ElementItem item2 = null;
            if(i*2 + 1 < n)
            {
                item2 = items[i*2 + 1];
            }
            rows[i] = new ElementItem2(items[i*2], item2, mode);
        }
        return rows;
    }
}
