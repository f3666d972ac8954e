// Stand-in for the strip-recognition engine cvlib (native code that no registry serves).
// Written from the app's callers only: a pixel position in the photo.
package cvlib;

public class Point {
    private int x;
    private int y;

    Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getx() {
        return x;
    }

    public int gety() {
        return y;
    }
}
