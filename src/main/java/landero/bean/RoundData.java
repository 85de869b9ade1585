package landero.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A picture being painted, as saved in a work's cache.json. Each entry of colors is the colour,
 * its grey (ImageData.grayOf) and "y" or "n" for whether the colour is protected; map holds the
 * cells row by row.
 */
public class RoundData {
    public int row;
    public int col;
    public List<String[]> colors = new ArrayList<>();
    public List<List<Pixel>> map = new ArrayList<>();
    /**
     * The number shown for each colour index but white ones: 1, 2, 3 … in index order. Not
     * saved; initColors builds it.
     */
    public transient Map<Integer, Integer> colorMap;

    public RoundData(ImageData imageData) {
        row = imageData.row;
        col = imageData.col;
        for (String color : imageData.colors) {
            colors.add(new String[]{color, ImageData.grayOf(color), "n"});
        }
        for (int i = 0; i < row; i++) {
            List<Pixel> line = new ArrayList<>();
            for (int j = 0; j < col; j++) {
                line.add(new Pixel(imageData.map[i * col + j]));
            }
            map.add(line);
        }
        initColors();
    }

    public void initColors() {
        colorMap = new HashMap<>();
        int number = 1;
        for (int i = 0; i < colors.size(); i++) {
            if (!colors.get(i)[0].equals("#ffffff")) {
                colorMap.put(i, number++);
            }
        }
    }
}
