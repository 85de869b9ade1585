/*
 * Parses the record file into a list of Op, one for each non-blank line, each holding whether the
 * batch painted and its cells.
 */
package landero.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import landero.bean.RecordBaseItem;

/**
 * Reads a work's record.txt (see Recorder) back as its paint steps, in the order they were made.
 */
public class OpStreamManager {

    public static class Op {
        public boolean selected;
        public List<RecordBaseItem> items = new ArrayList<>();
    }

    private final String path;

    public OpStreamManager(Context context, String materialId) {
        path = Util.getAppRoot(context) + materialId + "/record.txt";
    }

    /**
     * Empty when nothing was recorded.
     */
    public List<Op> getOps() {
        List<Op> ops = new ArrayList<>();
        String text = Util.readSdCardFile(path);
        if (text == null) {
            return ops;
        }
        for (String line : text.split("\n")) {
            String[] parts = line.trim().split(" ");
            // A blank or all-space line trims to an empty first token and is skipped.
            if (parts[0].isEmpty()) {
                continue;
            }
            Op op = new Op();
            op.selected = parts[0].equals("1");
            // Tokens after the flag are row,col,id, so "1 3,4,2 3,5,2" gives a painted op with
            // cells (3,4,2) and (3,5,2). A token that is not three integers throws
            // NumberFormatException or ArrayIndexOutOfBoundsException.
            for (int i = 1; i < parts.length; i++) {
                String[] cell = parts[i].split(",");
                op.items.add(new RecordBaseItem(Integer.parseInt(cell[0]), Integer.parseInt(cell[1]),
                        Integer.parseInt(cell[2])));
            }
            ops.add(op);
        }
        return ops;
    }
}
