/*
 * Checks that a game saved in MicroEmulator's file record store survives a restart of the MIDlet.
 * Level, score and bought items come back through Continue, and a name typed after the last level
 * stays in the high score table. The store's directory under target/home is deleted before each
 * test, so every test starts with no save.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// games saved in MicroEmulator's file store, which outlives the MIDlet
public class SaveTest {

    Phone phone;

    /**
     * Deletes depth first, children before their directory; listFiles gives null for a plain or
     * missing file, which ends the recursion.
     */
    static void delete(File file) {
        File[] files = file.listFiles();
        for (int index = 0; files != null && index != files.length; index++) {
            delete(files[index]);
        }
        file.delete();
    }

    @Before
    public void clear() {
        delete(new File("target/home/.microemulator"));
    }

    @After
    public void stop() throws Exception {
        this.phone.stop();
    }

    /**
     * The old MIDlet is stopped first, so the new one starts on the same file store alone.
     */
    void restart() throws Exception {
        if (this.phone != null) {
            this.phone.stop();
        }
        this.phone = Phone.menu("--rms", "file");
    }

    @Test
    public void continueBringsBackLevelScoreAndPurchases() throws Exception {
        restart();
        this.phone.newGame();
        this.phone.shop(700);
        this.phone.buy();
        // -6 leaves the shop for state 32, and 5 then returns to play, state 0.
        this.phone.press(-6);
        this.phone.await(32);
        this.phone.press('5');
        this.phone.await(0);
        restart();
        // The first menu item is now the Continue text, so the first 5 in newGame picks it.
        assertEquals(this.phone.get("textContinue"), ((String[]) this.phone.get("menuItems"))[0]);
        this.phone.newGame();
        assertEquals(1, this.phone.num("levelIndex"));
        // After the restart, the asserts expect level index 1, score 200 and item 0 set to 0.
        assertEquals(200, this.phone.num("score"));
        assertEquals(0, ((int[]) this.phone.get("itemState"))[0]);
    }

    @Test
    public void theNameAfterTheLastLevelJoinsTheHighScoresAndStays() throws Exception {
        restart();
        this.phone.newGame();
        Vector table = (Vector) this.phone.get("highScores");
        // Row 0 gets 1000, above the 777 scored here, so the new name must land second.
        table.setElementAt("ББ", 0);
        table.setElementAt(new Integer(1000), 1);
        this.phone.set("levelIndex", new Integer(19));
        this.phone.set("score", new Integer(777));
        this.phone.endLevel();
        // With levelIndex 19, the end of the level leads to state 46 instead of the 40 that
        // Phone.shop waits for.
        this.phone.await(46, 3000);
        Thread.sleep(500);
        this.phone.press('5');
        this.phone.await(10);
        // А, Б and В typed, В deleted, then OK: the keyboard's last row ends with delete and OK, under В
        this.phone.press('5');
        this.phone.press('6');
        this.phone.press('5');
        this.phone.press('6');
        this.phone.press('5');
        this.phone.press('8');
        this.phone.press('8');
        this.phone.press('5');
        assertEquals("АБ", this.phone.get("typed"));
        this.phone.press('6');
        this.phone.press('5');
        this.phone.await(1);
        restart();
        // After the last level, Continue is gone from the menu.
        assertFalse(Arrays.asList((String[]) this.phone.get("menuItems")).contains(this.phone.get("textContinue")));
        this.phone.choose("textHighScores");
        this.phone.await(8);
        table = (Vector) this.phone.get("highScores");
        assertEquals(20, table.size());
        // ББ with 1000 stays first, АБ with 777 follows, and the next row is still empty: eight
        // dots and 0.
        assertEquals(Arrays.asList("ББ", new Integer(1000), "АБ", new Integer(777), "........", new Integer(0)), table.subList(0, 6));
    }
}
