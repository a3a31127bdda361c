import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

// an animation of an .anm3 file: timed frames, each a glyph of one sheet of an .obj file, and named points.
// file: swapped int count, then per animation the name, the .obj file and the sheet name as .obj strings,
// a swapped int size and a block of that many bytes: frame time in ms (short), frame count, point count,
// per frame its glyph index and x, y offsets, per point its name (length, ASCII) and an x, y per frame
final class Anim {

    /**
     * Maps a file name to its animations by name; load fills it, and find and loadFrames need that
     * file loaded first.
     */
    static Hashtable files = new Hashtable(10);
    String group;
    String sheetName;
    FontSet sheet;
    int frameTime;
    FrameData frames = new FrameData();
    Hashtable points = new Hashtable(4);

    static final void load(String file) {
        DataInputStream stream = DataStore.openResource(file);
        try {
            int count = DataStore.readSwappedInt(stream);
            Hashtable anims = new Hashtable(count);
            for (int entry = 0; entry != count; entry++) {
                Anim anim = new Anim();
                String name = DataStore.readString(stream);
                anim.group = DataStore.readString(stream);
                anim.sheetName = DataStore.readString(stream);
                // The block length comes from the file, so each animation's data is read in one
                // piece before it is parsed.
                byte[] block = new byte[DataStore.readSwappedInt(stream)];
                DataStore.readFully(block, stream);
                anim.frameTime = DataStore.readShortAt(block, 0);
                // Both counts are single unsigned bytes, so 0 to 255 frames and points.
                int frameCount = DataStore.toUnsigned(block[2]);
                int pointCount = DataStore.toUnsigned(block[3]);
                // The entry's position in the file is its bit in loadFrames' mask; a long has 64
                // bits, so only entries 0 to 63 have their own bit.
                anim.frames.index = (byte) entry;
                anim.frames.frames = new byte[frameCount];
                anim.frames.xOffsets = new byte[frameCount];
                anim.frames.yOffsets = new byte[frameCount];
                // Frame records start after the 2-byte time and the two counts and take 3 bytes
                // each; with 2 frames the points start at 4 + 6 = 10.
                int pos = 4;
                for (int frame = 0; frame != frameCount; frame++) {
                    anim.frames.frames[frame] = block[pos++];
                    anim.frames.xOffsets[frame] = block[pos++];
                    anim.frames.yOffsets[frame] = block[pos++];
                }
                for (int point = 0; point != pointCount; point++) {
                    int length = DataStore.toUnsigned(block[pos++]);
                    // A name takes length bytes; the String is built with the platform's default
                    // encoding.
                    String pointName = new String(block, pos, length);
                    pos += length;
                    FrameData data = new FrameData();
                    data.xOffsets = new byte[frameCount];
                    data.yOffsets = new byte[frameCount];
                    for (int frame = 0; frame != frameCount; frame++) {
                        data.xOffsets[frame] = block[pos++];
                        data.yOffsets[frame] = block[pos++];
                    }
                    // A repeated point name replaces the earlier one, as a repeated animation name
                    // does below.
                    anim.points.put(pointName, data);
                }
                anims.put(name, anim);
            }
            // The file's table is registered only after every entry has been read; a failed read
            // leaves no entry for the file.
            stream.close();
            files.put(file, anims);
        } catch (IOException e) {
            DataStore.closeStream(stream);
            throw new IllegalArgumentException(file);
        }
    }

    // binds the animations whose bit is set in the mask to their sheets, registered by TextRenderer.loadSheets
    static final void loadFrames(String file, long mask) {
        Hashtable anims = (Hashtable) files.get(file);
        Enumeration all = anims.elements();
        while (all.hasMoreElements()) {
            Anim anim = (Anim) all.nextElement();
            if ((mask >> anim.frames.index & 1L) != 0L) {
                // Until this runs for its bit, an animation's sheet is null, and draw uses the
                // sheet.
                anim.sheet = TextRenderer.findSheet(anim.group, anim.sheetName);
            }
        }
    }

    static final Anim find(String file, String name) {
        return (Anim) ((Hashtable) files.get(file)).get(name);
    }

    final int length() {
        // Length in ms: a frame time of 150 with 4 frames gives 600.
        return this.frameTime * this.frames.frames.length;
    }

    // a looping frame number wraps, another holds at the last frame
    final int frameNumber(int frame, boolean loop) {
        int count = this.frames.frames.length;
        // Times before the start show the first frame whether or not the animation loops.
        if (frame < 0) {
            return 0;
        }
        // With 4 frames, frame 5 gives 1 when looping and 3 when not.
        return loop ? frame % count : Math.min(frame, count - 1);
    }

    static final int point(Anim anim, boolean xAxis, int frame, String pointName, boolean loop) {
        FrameData data = (FrameData) anim.points.get(pointName);
        int number = anim.frameNumber(frame, loop);
        return xAxis ? data.xOffsets[number] : data.yOffsets[number];
    }

    // draws the frame shown after time less delay; reverse plays the frames backwards
    static final void draw(Graphics g, String name, String file, boolean mirror, int x, int y, long time, long delay, boolean loop, boolean reverse) {
        Anim anim = find(file, name);
        // The time since the start, divided by the frame time, gives the frame number before the
        // wrap or hold.
        int frame = anim.frameNumber((int) ((time - delay) / anim.frameTime), loop);
        if (reverse) {
            // Reversing comes after the wrap or hold, so a reversed non-looping animation holds at
            // its first frame; with 4 frames, 0 becomes 3.
            frame = anim.frames.frames.length - 1 - frame;
        }
        int glyph = DataStore.toUnsigned(anim.frames.frames[frame]);
        int offsetX = anim.frames.xOffsets[frame];
        if (mirror) {
            // The offset and the glyph's width flip around x: offset 5 with width 20 gives -25, so
            // the glyph covers x-25 to x-5 instead of x+5 to x+25.
            offsetX = -offsetX - anim.sheet.rects[glyph].width;
        }
        TextRenderer.drawGlyph(g, anim.sheet, glyph, mirror, x + offsetX, y + anim.frames.yOffsets[frame]);
    }
}
