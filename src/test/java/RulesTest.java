/*
 * Checks rules below the screens by calling the game's static methods through Phone. It covers a
 * save-and-load round trip of every saved field, parsing of bracketed string entries, and
 * animation length and points read from an .anm3 file. It also covers DataStore.readFully on a
 * stream shorter than its block. Each test starts at the main menu through the @Before method.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RulesTest {

    /**
     * Set alternately true and false before the save and flipped after it, so a load that left any
     * flag alone fails.
     */
    static final String[] FLAGS = {"soundOn", "musicOn", "vibrationOn", "hintsOn", "introSeen"};

    Phone phone;

    @Before
    public void start() throws Exception {
        this.phone = Phone.menu();
    }

    @After
    public void stop() throws Exception {
        this.phone.stop();
    }

    @Test
    public void aSaveLoadsBackEveryField() throws Exception {
        int[] items = new int[15];
        for (int item = 0; item != 15; item++) {
            // Item states cycle 0, 1, 2, 0, and so on, so no two neighbours share a value.
            items[item] = item % 3;
        }
        Vector table = new Vector();
        for (int row = 0; row != 10; row++) {
            table.addElement("ИМЯ" + row);
            // Each row adds a name and then a score, from 1000 down to 991: twenty elements in
            // all.
            table.addElement(new Integer(1000 - row));
        }
        this.phone.set("levelIndex", new Integer(7));
        this.phone.set("score", new Integer(4321));
        // A clone is set, so the later assert compares contents against the local array and not
        // the same object.
        this.phone.set("itemState", items.clone());
        this.phone.set("highScores", table);
        for (int flag = 0; flag != FLAGS.length; flag++) {
            this.phone.set(FLAGS[flag], Boolean.valueOf(flag % 2 == 0));
        }
        this.phone.call("FirstLove", "saveGame", new Class[0]);
        this.phone.set("levelIndex", new Integer(0));
        this.phone.set("score", new Integer(0));
        // Every saved field is overwritten before loadSave, with highScores even set to null, so
        // the asserts can pass only through the load.
        this.phone.set("itemState", new int[15]);
        this.phone.set("highScores", null);
        for (int flag = 0; flag != FLAGS.length; flag++) {
            this.phone.set(FLAGS[flag], Boolean.valueOf(flag % 2 != 0));
        }
        assertEquals(Boolean.TRUE, this.phone.call("FirstLove", "loadSave", new Class[0]));
        assertEquals(7, this.phone.num("levelIndex"));
        assertEquals(4321, this.phone.num("score"));
        assertTrue(Arrays.equals(items, (int[]) this.phone.get("itemState")));
        assertEquals(table, this.phone.get("highScores"));
        for (int flag = 0; flag != FLAGS.length; flag++) {
            assertEquals(Boolean.valueOf(flag % 2 == 0), this.phone.get(FLAGS[flag]));
        }
    }

    @Test
    public void stringEntriesParse() throws Exception {
        assertEquals("Включить звук?", this.phone.call("DataStore", "getString", new Class[] {int.class, boolean.class}, new Integer(73), Boolean.FALSE));
        // Read from the asserts: [n] opens entry n, [[ gives one [, a lone ] stays, and \r\n ends
        // an entry while a bare \n stays inside it. The last entry ends with the text.
        this.phone.call("DataStore", "parseStringEntries", new Class[] {char[].class}, "[7]a[[b]\r\n[8]two\nlines\r\n[9]end".toCharArray());
        Class[] types = {int.class, boolean.class};
        assertEquals("a[b]", this.phone.call("DataStore", "getString", types, new Integer(7), Boolean.FALSE));
        assertEquals("two\nlines", this.phone.call("DataStore", "getString", types, new Integer(8), Boolean.FALSE));
        // After the parse, entry 9 is found with the flag true but is null with false, while
        // entries 7, 8 and the built-in 73 are found with false.
        assertEquals("end", this.phone.call("DataStore", "getString", types, new Integer(9), Boolean.TRUE));
        assertEquals(null, this.phone.call("DataStore", "getString", types, new Integer(9), Boolean.FALSE));
    }

    @Test
    public void animationsGiveTheirLengthAndPoints() throws Exception {
        Class[] find = {String.class, String.class};
        Object clock = this.phone.call("Anim", "find", find, "/funkcional.anm3", "42");
        java.lang.reflect.Method length = clock.getClass().getDeclaredMethod("length");
        length.setAccessible(true);
        // length is frameTime times the frame count, 600 for this animation.
        assertEquals(new Integer(600), length.invoke(clock));
        Object beam = this.phone.call("Anim", "find", find, "/funkcional.anm3", "31");
        Class[] point = {beam.getClass(), boolean.class, int.class, String.class, boolean.class};
        // With the x-axis flag true, point gives the named point's x offset at frameNumber(frame,
        // loop): -60 for LEFT at frame 0 and 60 for RIGHT at frame 3.
        assertEquals(new Integer(-60), this.phone.call("Anim", "point", point, beam, Boolean.TRUE, new Integer(0), "LEFT", Boolean.TRUE));
        assertEquals(new Integer(60), this.phone.call("Anim", "point", point, beam, Boolean.TRUE, new Integer(3), "RIGHT", Boolean.FALSE));
        assertEquals(28, this.phone.num("leftX"));
        assertEquals(148, this.phone.num("rightX"));
        // a stream that ends before the block is full gives the bytes it had
        Class[] fill = {byte[].class, java.io.InputStream.class};
        // The returned count is the bytes actually read, 2 of the 4 asked for.
        assertEquals(new Integer(2), this.phone.call("DataStore", "readFully", fill, new byte[4], new java.io.ByteArrayInputStream(new byte[2])));
    }
}
