import javax.microedition.lcdui.Image;

// one sheet of a .obj file: its image (loaded while acquired) and the rects of its glyphs by index
final class FontSet {

    Image image;
    Rect[] rects;
    String group;
    String name;

    FontSet(Image image, Rect[] rects, String group, String name) {
        this.image = image;
        this.rects = rects;
        this.group = group;
        this.name = name;
    }
}
