// Stand-in for the strip-recognition engine cvlib (native code that no registry serves).
// Written from the app's callers only: what one engine run measured. Each big region is a test
// pad; its small regions are the reference chips printed beside it.
package cvlib;

public class ZColorInfo {
    Color[] bigColors = new Color[0];
    TiltedRect[] bigRegions = new TiltedRect[0];
    Color[][] smallColors = new Color[0][];
    TiltedRect[][] smallRegions = new TiltedRect[0][];

    public ZColorInfo() {
    }

    public int getBigCount() {
        return bigColors.length;
    }

    public Color getBigColor(int b) {
        return bigColors[b];
    }

    public TiltedRect getBigRegion(int b) {
        return bigRegions[b];
    }

    public int getSmallCount(int b) {
        return smallColors[b].length;
    }

    public Color getSmallColor(int b, int s) {
        return smallColors[b][s];
    }

    public TiltedRect getSmallRegion(int b, int s) {
        return smallRegions[b][s];
    }
}
