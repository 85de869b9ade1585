package landero.util;

import android.content.Context;

import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import landero.bean.RecordBaseItem;

/**
 * Appends each painted or erased batch of a work to its record.txt, one line a batch: "1" for
 * painted or "0" for erased, then "row,col,id" for each cell, all split by spaces.
 */
public class Recorder {
    private final String dir;

    public Recorder(Context context, String materialId) {
        dir = Util.getAppRoot(context) + materialId;
    }

    public void record(List<RecordBaseItem> list, boolean selected) {
        StringBuilder line = new StringBuilder(selected ? "1" : "0");
        for (RecordBaseItem item : list) {
            line.append(' ').append(item.row).append(',').append(item.col).append(',').append(item.id);
        }
        try {
            Util.createFile(dir, "record.txt");
            try (FileWriter writer = new FileWriter(dir + "/record.txt", true)) {
                writer.write(line.append('\n').toString());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
