// Stand-in for the strip-recognition engine cvlib (native code that no registry serves).
// Written from the app's callers only. It reads the plain-text layout file (see
// assets/enginedata/strip_p5.dat), places each pad and its reference chips in the photo by that
// layout, and measures each region's mean colour and colour histogram.
package cvlib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ZLitmus {
    public enum HistCompareType {
        HDT_correlation,
        HDT_chisquare,
        HDT_intersect,
        HDT_bhattacharyya
    }

    /** Bins per colour channel; a histogram has HIST_BINS^3 entries. */
    private static final int HIST_BINS = 4;

    /** Chips whose channels all lie within this of each other are one colour. */
    private static final int ALIKE = 8;

    /** One layout line of the data file: cells per band and the chip count of each pad. */
    private static class Layout {
        int cells;
        int[] chips;
    }

    private Map<Integer, Layout> layouts = new HashMap<>();
    private double margin = 0.25;

    private ZColorInfo colorInfo = new ZColorInfo();
    private TiltedRect totalRegion;
    private float[][] bigHists = new float[0][];
    private float[][][] smallHists = new float[0][][];

    public ZLitmus() {
    }

    /**
     * Reads the layouts of the data file. Throws an Error when the file cannot be read or parsed,
     * or when it has no layout for engine mode n.
     */
    public void setDataFile(String path, int n) {
        Map<Integer, Layout> read = new HashMap<>();
        double readMargin = 0.25;

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#"))
                    continue;

                String[] tokens = line.split("\\s+");
                if (tokens[0].equals("margin") && tokens.length == 2) {
                    readMargin = Double.parseDouble(tokens[1]);
                } else if (tokens[0].equals("mode") && tokens.length >= 4) {
                    Layout layout = new Layout();
                    layout.cells = Integer.parseInt(tokens[2]);
                    layout.chips = new int[tokens.length - 3];
                    for (int i = 0; i < layout.chips.length; i++) {
                        layout.chips[i] = Integer.parseInt(tokens[3 + i]);
                        if (layout.chips[i] < 1 || layout.chips[i] + 1 > layout.cells)
                            throw new Error("Bad chip count in " + path + ": " + line);
                    }
                    read.put(Integer.parseInt(tokens[1]), layout);
                } else {
                    throw new Error("Bad line in " + path + ": " + line);
                }
            }
        } catch (IOException | NumberFormatException e) {
            throw new Error("Cannot read engine data file " + path, e);
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (readMargin < 0 || readMargin >= 0.5)
            throw new Error("Bad margin in " + path);
        if (!read.containsKey(n))
            throw new Error("No layout for mode " + n + " in " + path);

        layouts = read;
        margin = readMargin;
    }

    /**
     * Loads the data file, then recognises the photo. Returns false when either cannot be read.
     */
    public boolean process2(String dataFile, String imagePath, int mode) {
        try {
            setDataFile(dataFile, mode);
        } catch (Error e) {
            e.printStackTrace();
            return false;
        }
        return process(imagePath, mode);
    }

    /**
     * Splits the photo into one horizontal band per pad (top to bottom) and each band into
     * equal cells (left to right): the pad in the first cell, its chips in the next ones. Each
     * region is the middle of its cell, the margin fraction being left out on every side.
     * Returns false when the photo cannot be read or shows no strip.
     */
    public boolean process(String imagePath, int mode) {
        colorInfo = new ZColorInfo();
        totalRegion = null;
        bigHists = new float[0][];
        smallHists = new float[0][][];

        Layout layout = layouts.get(mode);
        if (layout == null)
            return false;

        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null)
            return false;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        int pads = layout.chips.length;
        ZColorInfo ci = new ZColorInfo();
        ci.bigColors = new Color[pads];
        ci.bigRegions = new TiltedRect[pads];
        ci.smallColors = new Color[pads][];
        ci.smallRegions = new TiltedRect[pads][];
        float[][] bh = new float[pads][];
        float[][][] sh = new float[pads][][];

        for (int b = 0; b < pads; b++) {
            int top = height * b / pads;
            int bottom = height * (b + 1) / pads;
            int nchips = layout.chips[b];

            ci.smallColors[b] = new Color[nchips];
            ci.smallRegions[b] = new TiltedRect[nchips];
            sh[b] = new float[nchips][];

            for (int c = 0; c <= nchips; c++) {
                int left = width * c / layout.cells;
                int right = width * (c + 1) / layout.cells;

                // The measured part of the cell, as [x0, x1) x [y0, y1).
                int x0 = left + (int) Math.round((right - left) * margin);
                int x1 = right - (int) Math.round((right - left) * margin);
                int y0 = top + (int) Math.round((bottom - top) * margin);
                int y1 = bottom - (int) Math.round((bottom - top) * margin);
                if (x1 <= x0 || y1 <= y0)
                    return false;

                Color color = meanColor(pixels, width, x0, y0, x1, y1);
                TiltedRect region = new TiltedRect(x0, y0, x1 - 1, y1 - 1);
                float[] hist = histogram(pixels, width, x0, y0, x1, y1);

                if (c == 0) {
                    ci.bigColors[b] = color;
                    ci.bigRegions[b] = region;
                    bh[b] = hist;
                } else {
                    ci.smallColors[b][c - 1] = color;
                    ci.smallRegions[b][c - 1] = region;
                    sh[b][c - 1] = hist;
                }
            }

            // A band whose chips are all alike (one colour) shows no strip: a plain photo.
            if (spread(ci.smallColors[b]) <= ALIKE)
                return false;
        }

        colorInfo = ci;
        totalRegion = new TiltedRect(0, 0, width - 1, height - 1);
        bigHists = bh;
        smallHists = sh;
        return true;
    }

    public ZColorInfo getColorInfo() {
        return colorInfo;
    }

    public TiltedRect getTotalRegion() {
        return totalRegion;
    }

    public float[] calcHistogramOfBig(int b) {
        return bigHists[b].clone();
    }

    public float[] calcHistogramOfSmall(int b, int s) {
        return smallHists[b][s].clone();
    }

    public float compareHistogram(float[] h1, float[] h2, HistCompareType type) {
        int n = Math.min(h1.length, h2.length);
        double result = 0;

        switch (type) {
            case HDT_correlation: {
                double mean1 = 0, mean2 = 0;
                for (int i = 0; i < n; i++) {
                    mean1 += h1[i];
                    mean2 += h2[i];
                }
                mean1 /= n;
                mean2 /= n;
                double num = 0, den1 = 0, den2 = 0;
                for (int i = 0; i < n; i++) {
                    double d1 = h1[i] - mean1;
                    double d2 = h2[i] - mean2;
                    num += d1 * d2;
                    den1 += d1 * d1;
                    den2 += d2 * d2;
                }
                result = (den1 * den2 > 0) ? num / Math.sqrt(den1 * den2) : 0;
                break;
            }
            case HDT_chisquare:
                for (int i = 0; i < n; i++) {
                    if (h1[i] != 0) {
                        double d = h1[i] - h2[i];
                        result += d * d / h1[i];
                    }
                }
                break;
            case HDT_intersect:
                for (int i = 0; i < n; i++)
                    result += Math.min(h1[i], h2[i]);
                break;
            case HDT_bhattacharyya: {
                double sum1 = 0, sum2 = 0, bc = 0;
                for (int i = 0; i < n; i++) {
                    sum1 += h1[i];
                    sum2 += h2[i];
                    bc += Math.sqrt(h1[i] * h2[i]);
                }
                double norm = Math.sqrt(sum1 * sum2);
                result = (norm > 0) ? Math.sqrt(Math.max(0, 1 - bc / norm)) : 1;
                break;
            }
        }
        return (float) result;
    }

    private static Color meanColor(int[] pixels, int width, int x0, int y0, int x1, int y1) {
        long r = 0, g = 0, b = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                int p = pixels[y * width + x];
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
        }
        long count = (long) (x1 - x0) * (y1 - y0);
        return new Color((int) Math.round((double) r / count), (int) Math.round((double) g / count),
                (int) Math.round((double) b / count));
    }

    /** The largest difference in one channel between any two of the colours. */
    private static int spread(Color[] colors) {
        int spread = 0;
        for (Color a : colors) {
            for (Color b : colors)
                spread = Math.max(spread, Math.max(Math.abs(a.r - b.r),
                        Math.max(Math.abs(a.g - b.g), Math.abs(a.b - b.b))));
        }
        return spread;
    }

    /** Joint RGB histogram, HIST_BINS bins per channel, entries summing to 1. */
    private static float[] histogram(int[] pixels, int width, int x0, int y0, int x1, int y1) {
        float[] hist = new float[HIST_BINS * HIST_BINS * HIST_BINS];
        int shift = 8 - Integer.numberOfTrailingZeros(HIST_BINS);
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                int p = pixels[y * width + x];
                int r = ((p >> 16) & 0xff) >> shift;
                int g = ((p >> 8) & 0xff) >> shift;
                int b = (p & 0xff) >> shift;
                hist[(r * HIST_BINS + g) * HIST_BINS + b]++;
            }
        }
        float count = (float) (x1 - x0) * (y1 - y0);
        for (int i = 0; i < hist.length; i++)
            hist[i] /= count;
        return hist;
    }
}
