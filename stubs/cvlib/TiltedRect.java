// Stand-in for the strip-recognition engine cvlib (native code that no registry serves).
// Written from the app's callers only: a region of the photo given by its four corners, in
// drawing order (top-left, top-right, bottom-right, bottom-left).
package cvlib;

public class TiltedRect {
    private Point[] points;

    TiltedRect(int left, int top, int right, int bottom) {
        points = new Point[] {
                new Point(left, top),
                new Point(right, top),
                new Point(right, bottom),
                new Point(left, bottom)
        };
    }

    public Point getPoint(int i) {
        return points[i];
    }
}
