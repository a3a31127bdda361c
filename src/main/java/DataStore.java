/*
 * Reads bundled resources and device record stores into static lookup structures shared by the
 * whole program. loadTables decodes a little-endian binary resource into named tables of int
 * arrays, and loadStrings decodes a two-byte-per-char text resource into id-keyed char arrays;
 * both replace whatever was loaded before. Persistence goes through the static input and output
 * streams: openRecord fills input for the read*Value calls and closeInput releases it, while
 * startRecordWrite must precede the write*Value calls and saveRecord. A few small numeric and byte
 * helpers sit alongside for callers elsewhere.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class DataStore {
    /**
     * Maps a table id to a Hashtable of entry id to int[] layout; stays null until loadTables
     * decodes a resource, and is nulled again by clearTables.
     */
    private static Hashtable tables;
    /**
     * Set by a successful openRecord and read by the read*Value methods; closeInput closes it and
     * sets it back to null.
     */
    static DataInputStream input;
    static DataOutputStream output;
    /**
     * Created by startRecordWrite; saveRecord stores its whole current contents, so every
     * write*Value call between the two ends up in the record.
     */
    static ByteArrayOutputStream buffer;
    /**
     * Maps an Integer string id to its text as char[], filled by parseStringEntries.
     */
    private static Hashtable strings;

    /**
     * Scales the gap between a and b by percent/range in fixed point with four decimal places,
     * e.g. a=10, b=50, range=1000, percent=250 gives distance 40, ratio 400, step 10 and result
     * 20. Once percent exceeds range the step passes the distance and b is returned. A range of
     * zero makes the division throw.
     */
    final static int interpolate(final int a, final int b, final long range, final long percent) {
        final int distance = Math.abs(a - b);
        final int ratio = (int) (distance * 10000 / range);
        final int step = (int) (ratio * percent / 10000L);

        if (step > distance) {
            return b;
        }

        return a < b ? a + step : a - step;
    }

    /**
     * Maps one byte read from a resource string to a char: three single values are remapped, and
     * anything from 192 to 255 is shifted up by 848, so 200 becomes 1048. Any other value is kept
     * as is.
     */
    private static final char mapCharCode(final int i) {
        int result = i;
        switch (result) {
        case 168:
            result = 1045;
            break;
        case 184:
            result = 1077;
            break;
        case 185:
            result = 8470;
            break;
        }

        if (i >= 192 && i <= 255) {
            result = i + 848;
        }

        return (char) result;
    }

    /**
     * The length comes first as a little-endian int, followed by one byte per char passed through
     * mapCharCode.
     */
    final static String readString(final DataInputStream dis)
            throws IOException {
        final char[] cs = new char[readSwappedInt(dis)];

        for (int i = 0; i != cs.length; i++) {
            cs[i] = mapCharCode(dis.read());
        }

        return new String(cs);
    }

    /**
     * DataInputStream reads big-endian, so the four bytes are reversed to get the little-endian
     * value the resources use, e.g. bytes 01 00 00 00 read as 1.
     */
    final static int readSwappedInt(final DataInputStream dis)
            throws IOException {
        int n = dis.readInt();
        n = ((n & 0xFF) << 24) | (((n >> 8) & 0xFF) << 16)
                | (((n >> 16) & 0xFF) << 8) | ((n >> 24) & 0xFF);
        return n;
    }

    /**
     * Same byte swap for a two-byte value: bytes 34 12 give 0x1234.
     */
    final static short readSwappedShort(final DataInputStream dis)
            throws IOException {
        short n = dis.readShort();
        return (short) ((((n & 0xFF) & 0xFF) << 8) | ((n >> 8) & 0xFF));
    }

    /**
     * loadTables must have run first, because tables is dereferenced directly.
     */
    final static Hashtable getTable(final String id) {
        return (Hashtable) tables.get(id);
    }

    /**
     * Old tables are dropped first. If the resource is missing, tables stays null. Each entry is
     * stored as an int[] whose first three slots hold type, col and row; the type decides how many
     * extra values follow in the stream.
     */
    final static void loadTables(final String resourceId) {
        clearTables();
        final DataInputStream dis = openResource(resourceId);

        try {
            if (dis != null) {
                // The stream starts with the table count; each table is its id string followed by
                // its own entry count.
                final int count = readSwappedInt(dis);
                tables = new Hashtable(count);

                for (int tc = 0; tc < count; tc++) {
                    final String tableId = readString(dis);
                    final int ec = readSwappedInt(dis);
                    final Hashtable tb = new Hashtable(ec);

                    for (int i = 0; i < ec; i++) {
                        int n, m;
                        final String id;
                        final int type = readSwappedInt(dis);
                        int[] data = null;
                        id = readString(dis);
                        final int col = readSwappedInt(dis);
                        final int row = readSwappedInt(dis);

                        // Types 1 to 3 carry zero, one or two extra ints in slots 3 and 4.
                        switch (type) {
                        case 1:
                            data = new int[3];
                            break;

                        case 2:
                            data = new int[4];
                            data[3] = readSwappedInt(dis);
                            break;

                        case 3:
                            data = new int[5];
                            data[3] = readSwappedInt(dis);
                            data[4] = readSwappedInt(dis);
                            break;

                        // Type 4 stores flags in slot 4 and the first pair count in slot 5, the
                        // second count in slot 6, and in slot 7 the offset of the second block or
                        // -1. Packed pairs start at slot 8. For 3 pairs plus 2 second pairs the
                        // array has 13 slots and slot 7 is 11.
                        case 4:
                            int flags, polysCount, linesCount;
                            int[] polys, lines;
                            flags = readSwappedInt(dis);
                            m = readSwappedInt(dis);
                            polys = new int[m];

                            for (n = 0; n < m; n++) {
                                polys[n] = packShorts(readSwappedShort(dis),
                                        readSwappedShort(dis));
                            }

                            polysCount = 0;
                            lines = null;

                            if (flags != 0) {
                                polysCount = readSwappedInt(dis);
                                lines = new int[polysCount];

                                for (n = 0; n < polysCount; n++) {
                                    lines[n] = packShorts(readSwappedShort(dis),
                                            readSwappedShort(dis));
                                }
                            }

                            linesCount = 0;
                            // The second block is only read, and only counted into the length,
                            // when flags is non-zero.
                            n = polys.length + 8;

                            if (flags != 0) {
                                n += polysCount;
                            }

                            data = new int[n];
                            data[7] = -1;
                            data[6] = polysCount;
                            data[4] = flags;
                            data[5] = m;
                            n = 0;
                            System.arraycopy(polys, n, data, 8, polys.length);
                            n = 8 + polys.length;

                            if (flags != 0) {
                                data[7] = n;
                                System.arraycopy(lines, linesCount, data, n, polysCount);
                            }

                            break;

                        // Type 5 has up to three packed blocks: the first always, the second when
                        // flags1 is non-zero, the third when flags2 is non-zero. Slots 4 to 9 hold
                        // the two flags, the third header value and the three counts, and slots 10
                        // and 11 hold the start offsets of the optional blocks or -1. Data begins
                        // at slot 12.
                        case 5:
                            int polysCount1, flags1, flags2, polysCount2,
                                    linesCount1, inBounds;

                            flags1 = readSwappedInt(dis);
                            flags2 = readSwappedInt(dis);
                            inBounds = readSwappedInt(dis);

                            polysCount1 = readSwappedInt(dis);
                            final int[] polys1 = new int[polysCount1];

                            for (m = 0; m < polysCount1; m++) {
                                polys1[m] = packShorts(readSwappedShort(dis),
                                        readSwappedShort(dis));
                            }

                            polysCount2 = 0;
                            linesCount1 = 0;
                            int[] polys2 = null, lines2 = null;

                            if (flags1 != 0) {
                                polysCount2 = readSwappedInt(dis);
                                polys2 = new int[polysCount2];

                                for (m = 0; m < polysCount2; m++) {
                                    polys2[m] = packShorts(
                                            readSwappedShort(dis),
                                            readSwappedShort(dis));
                                }
                            }

                            if (flags2 != 0) {
                                linesCount1 = readSwappedInt(dis);
                                lines2 = new int[linesCount1];

                                for (m = 0; m < linesCount1; m++) {
                                    lines2[m] = packShorts(
                                            readSwappedShort(dis),
                                            readSwappedShort(dis));
                                }
                            }

                            n = 12 + polysCount1;

                            if (flags1 != 0) {
                                n += polysCount2;
                            }

                            if (flags2 != 0) {
                                n += linesCount1;
                            }

                            data = new int[n];
                            data[10] = -1;
                            data[11] = -1;
                            data[4] = flags1;
                            data[5] = flags2;
                            data[6] = inBounds;
                            data[7] = polysCount1;
                            data[8] = polysCount2;
                            data[9] = linesCount1;
                            m = 0;
                            System.arraycopy(polys1, m, data, 12, polys1.length);
                            n = 12 + polysCount1;

                            if (flags1 != 0) {
                                // The third block's offset is computed after this so it lands
                                // directly behind the second block when that one is present.
                                data[10] = n;
                                System.arraycopy(polys2, m, data, n, polysCount2);
                                n += polysCount2;
                            }

                            if (flags2 != 0) {
                                data[11] = n;
                                System.arraycopy(lines2, m, data, n, linesCount1);
                            }

                            break;
                        }

                        // Written last because the type-specific branches allocate the array
                        // first.
                        data[0] = type;
                        data[1] = col;
                        data[2] = row;
                        tb.put(id, data);
                    }

                    // A table is only registered once all its entries have been read, so a read
                    // failure keeps only the earlier complete tables.
                    tables.put(tableId, tb);
                }

                dis.close();
            }
        } catch (final IOException ioe) {
            closeStream(dis);
            return;
        }
    }

    // high half holds a; a negative b is stored as its magnitude with bit 15 set
    private final static int packShorts(final short a, short b) {
        // Example: a=3, b=-5 gives 3<<16, then 0x8000 and 5, so 0x38005.
        int result = 0;
        result |= a;
        result <<= 16;

        if (b < 0) {
            result |= 0x8000;
            b *= -1;
        }

        result |= b;

        return result;
    }

    final static void clearTables() {
        if (tables != null) {
            tables.clear();
            tables = null;
        }
    }

    /**
     * Prepends a slash because getResourceAsStream on Object's class would resolve a relative name
     * inside that class's package; the absolute form searches from the resource root. A null or
     * empty name throws inside the try and yields null, like a missing resource.
     */
    final static DataInputStream openResource(final String resourceId) {
        try {
            String resId = resourceId;

            if (resourceId.charAt(0) != '/')
                resId = '/' + resourceId;

            final InputStream loadFrom = Class.forName("java.lang.Object")
                    .getResourceAsStream(resId);

            if (loadFrom == null)
                return null;

            return new DataInputStream(loadFrom);
        } catch (final Exception e) {
            return null;
        }
    }

    /**
     * The lower bound is checked last, so if lowerBound exceeds upperBound the result is always
     * lowerBound.
     */
    final static int clamp(final int value, final int lowerBound,
            final int upperBound) {
        int result = value;

        if (result > upperBound)
            result = upperBound;

        if (result < lowerBound)
            result = lowerBound;

        return result;
    }

    /**
     * Turns a signed byte into 0–255, e.g. -1 becomes 255.
     */
    final static int toUnsigned(final byte yt) {
        int tu = yt;

        if (tu < 0)
            tu += 256;

        return tu;
    }

    /**
     * Reads big-endian, unlike the swapped readers: bytes 0x12 0x34 give 0x1234. The sum is
     * narrowed back to short, so 0xFF 0xFF gives -1.
     */
    final static short readShortAt(final byte[] buf, final int idx) {
        short result = 0;

        for (int i = 0; i < 2; i++)
            result += ((buf[i + idx] & 0xFF) << ((1 - i) * 8));

        return result;
    }

    /**
     * Keeps reading until the buffer is full or the stream ends, returning the byte count, which
     * is below buf.length only when the stream ended early.
     */
    final static int readFully(final byte[] buf, final InputStream input)
            throws IOException {
        int tr, length = 0;
        do {
            tr = input.read(buf, length, buf.length - length);
            if (tr > -1)
                length += tr;
        } while (tr > -1 && length < buf.length);

        return length;
    }

    // recordstore
    public final static boolean openRecord(final String recordName,
            final int recordId) {
        // Opens the store without creating it, so a missing store, a bad record id or any other
        // store error returns false. The record bytes are copied into input, which is why the
        // store can be closed right away while the caller keeps reading.
        boolean result = true;
        RecordStore rs = null;

        try {
            try {
                rs = RecordStore.openRecordStore(recordName, false);
                final byte[] data = rs.getRecord(recordId);

                if (data != null) {
                    input = new DataInputStream(new ByteArrayInputStream(data));
                } else {
                    result = false;
                }
            } finally {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            }
        } catch (final RecordStoreException e) {
            result = false;
        }
        return result;
    }

    public final static int readIntValue() throws IOException {
        return input.readInt();
    }

    public final static boolean readBooleanValue() throws IOException {
        return input.readBoolean();
    }

    public final static String readUTFValue() throws IOException {
        return input.readUTF();
    }

    /**
     * Must run before any write*Value call, since output and buffer are only created here.
     */
    public final static void startRecordWrite() {
        buffer = new ByteArrayOutputStream();
        output = new DataOutputStream(buffer);
    }

    /**
     * Returns the new record id when appending, idWrite when overwriting, or -1 if the store
     * operation fails.
     */
    public final static int saveRecord(final String recordName,
            final int idWrite) {
        RecordStore rs = null;
        int result = 0;

        try {
            try {
                rs = RecordStore.openRecordStore(recordName, true);
                final byte[] array = buffer.toByteArray();

                // An idWrite below 1 means append as a new record.
                if (idWrite < 1) {
                    result = rs.addRecord(array, 0, array.length);
                } else {
                    // Pads with one-byte records until the count reaches idWrite, so setRecord has
                    // a record to replace; e.g. idWrite=3 with one record adds two fillers first.
                    while (rs.getNumRecords() < idWrite) {
                        rs.addRecord(new byte[] { 1 }, 0, 1);
                    }

                    rs.setRecord(idWrite, array, 0, array.length);
                    result = idWrite;
                }
            } finally {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            }
        } catch (final RecordStoreException e) {
            result = -1;
        }
        return result;
    }

    /**
     * Safe to call repeatedly: after the first call input is null and nothing happens.
     */
    public final static void closeInput() {
        if (input != null) {
            try {
                input.close();
            } catch (final IOException e) {
            }

            input = null;
        }
    }

    final static void closeStream(final InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (final IOException e) {
            }
        }
    }

    public final static void writeIntValue(final int i) throws IOException {
        output.writeInt(i);
    }

    public final static void writeBooleanValue(final boolean i)
            throws IOException {
        output.writeBoolean(i);
    }

    public final static void writeUTFValue(final String i) throws IOException {
        output.writeUTF(i);
    }

    /**
     * Returns how many entries were parsed. Any failure, including a missing resource, is caught
     * and returns the count reached, which is 0 if reading the chars failed.
     */
    static final int loadStrings(final String filename) {
        clearStrings();

        strings = new Hashtable();
        int stringCount = 0;

        InputStream input = null;
        char[] chars = null;

        try {
            chars = readChars(input = Class.forName("java.lang.Object")
                    .getResourceAsStream(filename));

            stringCount = parseStringEntries(chars);

            input.close();
        } catch (final Exception e) {
            closeStream(input);
            return stringCount;
        }

        return stringCount;
    }

    /**
     * Skips the two-byte marker and then joins each byte pair low byte first into one char.
     */
    private static char[] readChars(final InputStream input) throws IOException {
        final StringBuffer chars = new StringBuffer();
        int c;

        // BOM
        input.read();
        input.read();

        while ((c = input.read()) != -1) {
            c |= input.read() << 8;
            chars.append((char) c);
        }

        return chars.toString().toCharArray();
    }

    /**
     * Entries are written as [id] followed by text, and [[ stands for a literal bracket. Each new
     * key stores the text gathered for the previous one, dropping one trailing newline. Carriage
     * returns are never copied. For example, "[1]A[2]B" stores 1 as "A" and 2 as "B" and returns
     * 2.
     */
    private static int parseStringEntries(final char[] chars) {
        int stringCount = 0;

        Integer keyhash = null;
        StringBuffer buffer = new StringBuffer();

        try {
            char[] keychars;

            for (int i = 0; i < chars.length; i++) {
                // Looking at chars[i + 1] throws on a final bracket; the catch then ends parsing
                // with the count so far.
                if (chars[i] == '[' && chars[i + 1] != '[') {
                    if (keyhash != null) {
                        if (buffer.charAt(buffer.length() - 1) == '\n') {
                            buffer.deleteCharAt(buffer.length() - 1);
                        }

                        strings.put(keyhash, buffer.toString().toCharArray());

                        keyhash = null;
                        buffer = new StringBuffer();

                        stringCount++;
                    }

                    // The digits between the brackets become the key; non-numeric text throws and
                    // stops parsing.
                    for (int j = i + 1; j < chars.length; j++) {
                        if (chars[j] == ']') {
                            keychars = new char[j - i - 1];
                            System.arraycopy(chars, i + 1, keychars, 0,
                                    keychars.length);
                            keyhash = Integer.valueOf(new String(keychars));
                            // Jumps past the closing bracket; the char right after it is then
                            // handled by the append check below.
                            i = j + 1;
                            break;
                        }
                    }
                } else if (chars[i] == '[' && chars[i + 1] == '[') {
                    // Skips the first bracket of the pair so only one literal bracket is appended.
                    i++;
                }

                if (chars[i] != '\r') {
                    buffer.append(chars[i]);
                }
            }

            // Stores the last entry, which has no following key to trigger its store.
            strings.put(keyhash, buffer.toString().toCharArray());

            stringCount++;

        } catch (final Exception e) {
        }

        return stringCount;
    }

    final static void clearStrings() {
        strings = null;
    }

    final static String getString(final int id, final boolean isTransient) {
        final char[] chars = getChars(id, isTransient);

        if (chars == null) {
            return null;
        }

        return new String(chars);
    }

    /**
     * loadStrings must have run, since strings is used directly. A transient lookup removes the
     * entry, so a second lookup of the same id returns null.
     */
    final static char[] getChars(final int id, final boolean isTransient) {
        final Integer index = new Integer(id);
        final char[] result = (char[]) strings.get(index);

        if (isTransient) {
            strings.remove(index);
        }

        return result;
    }
}
