package com.dorbenix.sparkwater.activity;

import com.dorbenix.sparkwater.AppData;
import com.dorbenix.sparkwater.AppSharedBuffer;

/**
 * Turns a pad's colour into a value by comparing it with the pad's reference chips. Colours are
 * packed as r + g*256 + b*65536 (red in the low byte), as measured from the photo; AppSharedBuffer's
 * tables hold Android colours 0xRRGGBB.
 */
public class ColorConcentration {

    /** Points of the coarse scan of Solver1; the best one is then refined by a finer scan. */
    private static final int SCAN_STEPS = 1000;

    /**
     * Fits each channel (r, g, b) of the first count chips as a least-squares polynomial of the
     * given order in x. Returns 3*(order+1) coefficients: for channel c, entry c*(order+1)+i is
     * the coefficient of x^i. With fewer than order+1 chips the higher coefficients stay 0.
     */
    public static double[] calcCoefficient(int[] chips, int count, int order, double[] xvalues) {
        double[] coeffs = new double[3 * (order + 1)];
        int degree = Math.min(order, count - 1);

        // The fit is done in t = (x - center) / half, which lies in [-1, 1], to keep the normal
        // equations well-conditioned for large x values, then converted back to powers of x.
        double min = xvalues[0];
        double max = xvalues[0];
        for (int i = 1; i < count; i++) {
            min = Math.min(min, xvalues[i]);
            max = Math.max(max, xvalues[i]);
        }
        double center = (min + max) / 2;
        double half = (max - min) / 2;
        if (half == 0)
            half = 1;

        double[] t = new double[count];
        for (int i = 0; i < count; i++)
            t[i] = (xvalues[i] - center) / half;

        for (int channel = 0; channel < 3; channel++) {
            double[] y = new double[count];
            for (int i = 0; i < count; i++)
                y[i] = channelOf(chips[i], channel);

            double[] a = fitPolynomial(t, y, count, degree);

            // a[k] * ((x - center) / half)^k, expanded with the binomial theorem.
            for (int k = 0; k <= degree; k++) {
                double scaled = a[k] / Math.pow(half, k);
                double binomial = 1;
                for (int j = 0; j <= k; j++) {
                    // binomial is C(k, j) here.
                    coeffs[channel * (order + 1) + j] += scaled * binomial * Math.pow(-center, k - j);
                    binomial = binomial * (k - j) / (j + 1);
                }
            }
        }
        return coeffs;
    }

    /**
     * Returns the x in [min xvalue, max xvalue] whose fitted colour (coefficients from
     * calcCoefficient) is nearest the pad's colour.
     */
    public static double Solver1(int pad, double[] xvalues, double[] coeffs, int order) {
        double min = xvalues[0];
        double max = xvalues[0];
        for (double x : xvalues) {
            min = Math.min(min, x);
            max = Math.max(max, x);
        }

        double step = (max - min) / SCAN_STEPS;
        double best = min;
        double bestDist = Double.MAX_VALUE;
        for (int i = 0; i <= SCAN_STEPS; i++) {
            double x = min + step * i;
            double d = fittedDistance(pad, x, coeffs, order);
            if (d < bestDist) {
                bestDist = d;
                best = x;
            }
        }

        // Finer scan around the best point, within the range.
        double from = Math.max(min, best - step);
        double to = Math.min(max, best + step);
        double fineStep = (to - from) / 100;
        for (int i = 0; i <= 100; i++) {
            double x = from + fineStep * i;
            double d = fittedDistance(pad, x, coeffs, order);
            if (d < bestDist) {
                bestDist = d;
                best = x;
            }
        }
        return best;
    }

    /**
     * Returns the x of the chip nearest the pad's colour, moved toward the neighbour chip on the
     * side where the pad's colour lies, by the pad's position between the two chip colours
     * (projection onto the segment between them, clamped to it).
     */
    public static double Solver2(int pad, double[] xvalues, int[] chips, int count) {
        int nearest = 0;
        double nearestDist = Double.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            double d = distance(pad, chips[i]);
            if (d < nearestDist) {
                nearestDist = d;
                nearest = i;
            }
        }

        double bestX = xvalues[nearest];
        double bestDist = nearestDist;
        // Some chip rows repeat a colour, so every chip as near as the nearest one is tried.
        for (int i = 0; i < count; i++) {
            if (distance(pad, chips[i]) != nearestDist)
                continue;

            for (int neighbour = i - 1; neighbour <= i + 1; neighbour += 2) {
                if (neighbour < 0 || neighbour >= count)
                    continue;

                // Position of the pad's colour along the segment from chip i (0) to the
                // neighbour (1).
                double segLen2 = 0;
                double dot = 0;
                for (int c = 0; c < 3; c++) {
                    double seg = channelOf(chips[neighbour], c) - channelOf(chips[i], c);
                    segLen2 += seg * seg;
                    dot += (channelOf(pad, c) - channelOf(chips[i], c)) * seg;
                }
                if (segLen2 == 0)
                    continue;
                double s = Math.max(0, Math.min(1, dot / segLen2));

                // Distance from the pad's colour to that point of the segment; the nearest
                // segment wins.
                double dist2 = 0;
                for (int c = 0; c < 3; c++) {
                    double p = channelOf(chips[i], c)
                            + s * (channelOf(chips[neighbour], c) - channelOf(chips[i], c));
                    double diff = channelOf(pad, c) - p;
                    dist2 += diff * diff;
                }
                double dist = Math.sqrt(dist2);
                if (dist < bestDist) {
                    bestDist = dist;
                    bestX = xvalues[i] + s * (xvalues[neighbour] - xvalues[i]);
                }
            }
        }
        return bestX;
    }

    /**
     * Tells a P5 strip from a W-5P one by the chips of its fourth pad: P5 when they are nearer
     * P5's fourth chip row than W-5P's (sum of distances chip by chip), else W5P. The table colours
     * are Android colours, so each is packed like the measured chips first.
     */
    public static AppData.StripMode checkWaterStrip(int[] chips) {
        int[] p5 = AppSharedBuffer.p5_colors[3];
        int[] w5p = AppSharedBuffer.w5p_colors[3];
        int n = Math.min(chips.length, Math.min(p5.length, w5p.length));

        double p5Sum = 0;
        double w5pSum = 0;
        for (int i = 0; i < n; i++) {
            p5Sum += distance(chips[i], packed(p5[i]));
            w5pSum += distance(chips[i], packed(w5p[i]));
        }
        return (p5Sum < w5pSum) ? AppData.StripMode.P5 : AppData.StripMode.W5P;
    }

    /** An Android colour 0xRRGGBB as r + g*256 + b*65536. */
    private static int packed(int color) {
        return (color >> 16 & 0xff) | (color & 0xff00) | (color & 0xff) << 16;
    }

    /** Channel 0 is red, 1 green, 2 blue. */
    private static int channelOf(int color, int channel) {
        return (color >> (8 * channel)) & 0xff;
    }

    private static double distance(int color1, int color2) {
        double sum = 0;
        for (int c = 0; c < 3; c++) {
            double d = channelOf(color1, c) - channelOf(color2, c);
            sum += d * d;
        }
        return Math.sqrt(sum);
    }

    private static double fittedDistance(int pad, double x, double[] coeffs, int order) {
        double sum = 0;
        for (int c = 0; c < 3; c++) {
            double v = 0;
            for (int i = order; i >= 0; i--)
                v = v * x + coeffs[c * (order + 1) + i];
            double d = channelOf(pad, c) - v;
            sum += d * d;
        }
        return sum;
    }

    /**
     * Least-squares polynomial of the given degree through (t[i], y[i]), i < count, from the
     * normal equations solved by Gaussian elimination with partial pivoting. Returns degree+1
     * coefficients, lowest power first.
     */
    private static double[] fitPolynomial(double[] t, double[] y, int count, int degree) {
        int n = degree + 1;
        double[][] m = new double[n][n + 1];
        for (int i = 0; i < count; i++) {
            double[] powers = new double[2 * n];
            powers[0] = 1;
            for (int k = 1; k < 2 * n; k++)
                powers[k] = powers[k - 1] * t[i];
            for (int r = 0; r < n; r++) {
                for (int c = 0; c < n; c++)
                    m[r][c] += powers[r + c];
                m[r][n] += powers[r] * y[i];
            }
        }

        for (int col = 0; col < n; col++) {
            int pivot = col;
            for (int r = col + 1; r < n; r++) {
                if (Math.abs(m[r][col]) > Math.abs(m[pivot][col]))
                    pivot = r;
            }
            double[] tmp = m[col];
            m[col] = m[pivot];
            m[pivot] = tmp;

            for (int r = col + 1; r < n; r++) {
                double f = m[r][col] / m[col][col];
                for (int c = col; c <= n; c++)
                    m[r][c] -= f * m[col][c];
            }
        }

        double[] a = new double[n];
        for (int r = n - 1; r >= 0; r--) {
            double s = m[r][n];
            for (int c = r + 1; c < n; c++)
                s -= m[r][c] * a[c];
            a[r] = s / m[r][r];
        }
        return a;
    }
}
