final class Rect {

    int left;
    int top;
    int width;
    int height;

    Rect(int x, int y, int width, int height) {
        this.left = x;
        this.top = y;
        this.width = width;
        this.height = height;
    }
}
