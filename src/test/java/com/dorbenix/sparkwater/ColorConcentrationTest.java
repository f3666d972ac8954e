/*
 * Checks the colour-to-value rules on the W-5P and P-5 tables from AppSharedBuffer. For each of
 * the five pads, a chip's own colour must map back to its exact x value, and a colour halfway
 * between two neighbouring chips must land between their x values. Solver2 reads the chip table
 * directly, and Solver1 uses the fit that calcCoefficient builds from the same chips. A separate
 * test checks that checkWaterStrip tells a P-5 strip from a W-5P one by the fourth pad's chips,
 * given as the photo measures them.
 */
package com.dorbenix.sparkwater;

import static com.dorbenix.sparkwater.activity.ColorConcentration.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorbenix.sparkwater.AppData.StripMode;

import org.junit.Test;

/** The rules that turn a pad's colour into a value, on the W-5P tables. */
public class ColorConcentrationTest {

    @Test
    public void aChipsColourGivesItsXAndAMixOfTwoChipsAValueBetweenThem() {
        for (int i = 0; i < 5; i++) {
            int[] c = AppSharedBuffer.w5p_colors[i];
            double[] x = AppSharedBuffer.w5p_xvalues[i];
            // The fit is built once per pad from that pad's chips and x values, with the same 3
            // that is later passed to Solver1.
            double[] fit = calcCoefficient(c, c.length, 3, x);
            for (int j = 0; j < c.length; j++) {
                // The tolerance is zero, so a chip's exact colour must give its table x with no
                // rounding.
                assertEquals(x[j], Solver2(c[j], x, c, c.length), 0);
                if (j == 0) continue;
                int mix = 0;
                // Averages each 8-bit channel of the two neighbouring chips separately, so no
                // carry crosses channels; for example, red bytes 0x40 and 0x80 give 0x60.
                for (int s = 0; s < 24; s += 8) mix |= ((c[j - 1] >> s & 0xff) + (c[j] >> s & 0xff)) / 2 << s;
                double s1 = Solver1(mix, x, fit, 3), s2 = Solver2(mix, x, c, c.length);
                String at = "pad " + i + " chips " + (j - 1) + "-" + j + ": ";
                // Solver2 must land strictly between the two chips' x values, while Solver1 may
                // land on either end.
                assertTrue(at + s2, s2 > x[j - 1] && s2 < x[j]);
                assertTrue(at + s1, s1 >= x[j - 1] && s1 <= x[j]);
            }
        }
    }

    @Test
    public void theFourthPadsChipsTellAP5StripFromAW5POne() {
        assertEquals(StripMode.W5P, checkWaterStrip(measured(AppSharedBuffer.w5p_colors[3])));
        assertEquals(StripMode.P5, checkWaterStrip(measured(AppSharedBuffer.p5_colors[3])));
    }

    /** Table chips (Android colours) as the photo measures them: r + g*256 + b*65536. */
    private static int[] measured(int[] row) {
        int[] m = new int[row.length];
        // Swaps the red and blue bytes and keeps green, so 0x112233 becomes 0x332211.
        for (int i = 0; i < row.length; i++) m[i] = (row[i] >> 16 & 0xff) | (row[i] & 0xff00) | (row[i] & 0xff) << 16;
        return m;
    }
}
