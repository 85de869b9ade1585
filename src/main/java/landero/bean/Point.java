/*
 * A mutable float point; the four-argument set stores the midpoint, so (0,0) and (4,2) give (2,1).
 */
package landero.bean;

public class Point {
    public float x;
    public float y;

    public Point() {
    }

    public Point(float x, float y) {
        set(x, y);
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The middle of the two points.
     */
    public void set(float x0, float y0, float x1, float y1) {
        set((x0 + x1) / 2, (y0 + y1) / 2);
    }

    /**
     * Copies the coordinates; point must not be null.
     */
    public void set(Point point) {
        set(point.x, point.y);
    }
}
