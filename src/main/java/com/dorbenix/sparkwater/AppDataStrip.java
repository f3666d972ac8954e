/*
 * Carries one mode's tables in static fields, so every instance sees the arrays that getStripData
 * assigned most recently.
 */
package com.dorbenix.sparkwater;

public class AppDataStrip
{
    public static AppData.StripMode mode;
    public static String[] parameters = null;
    public static int colors[][] = null;
    public static double xvalues[][] = null;
    public static double colorIndicators[][] = null;
    public static String textvalues[][] = null;
    AppDataStrip()
    {
    }
}
