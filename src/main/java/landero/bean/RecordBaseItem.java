package landero.bean;

/**
 * One recorded cell change: the cell at row, col got colour id.
 */
public class RecordBaseItem {
    public int row;
    public int col;
    public int id;

    public RecordBaseItem(int row, int col, int id) {
        this.row = row;
        this.col = col;
        this.id = id;
    }
}
