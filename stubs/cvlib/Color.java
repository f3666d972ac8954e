// Stand-in for the strip-recognition engine cvlib (native code that no registry serves).
// Written from the app's callers only: the measured colour of a region, each channel 0..255.
package cvlib;

public class Color {
    public int r;
    public int g;
    public int b;

    Color(int r, int g, int b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }
}
