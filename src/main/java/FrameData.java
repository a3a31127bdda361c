/**
 * Plain holder of frame, x-offset and y-offset byte arrays plus type, state, index and size, all
 * starting at -1 or null.
 */
final class FrameData {

    byte[] frames;
    byte[] xOffsets;
    byte[] yOffsets;
    byte type;
    byte state;
    byte index;
    short width;
    short height;

    FrameData() {
        frames = null;
        xOffsets = null;
        yOffsets = null;
        type = -1;
        state = -1;
        index = -1;
        width = -1;
        height = -1;
    }
}
