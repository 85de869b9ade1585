package landero.bean;

/**
 * The cell under a screen point, and where in that cell the point lies (0 to 1 on each axis).
 */
public class PosInfo {
    public int row;
    public int col;
    public float coverRateX;
    public float coverRateY;
}
