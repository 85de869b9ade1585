package landero.bean;

/**
 * A cell change together with the cell it applies to.
 */
public class RecordBaseItemWithPixel extends RecordBaseItem {
    public Pixel pixel;

    public RecordBaseItemWithPixel(int row, int col, int id, Pixel pixel) {
        super(row, col, id);
        this.pixel = pixel;
    }
}
