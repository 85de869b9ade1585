package landero.bean;

/**
 * One cell of a picture: id is the colour it should get, curId the colour it has, selected whether
 * it is painted.
 */
public class Pixel {
    public int id;
    public int curId;
    public boolean selected;

    public Pixel(int id) {
        this.id = id;
        this.curId = id;
    }
}
