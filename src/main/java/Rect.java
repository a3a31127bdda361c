/**
 * Mutable rectangle given by its left and top corner, width and height.
 */
final class Rect {

    int left;
    int top;
    int width;
    int height;

    Rect(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }
}
