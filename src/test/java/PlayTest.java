/*
 * Checks level play through Phone: starting a new game, judging presses against the markers on the
 * dial, pausing, and the first hint holding the clock. markers is a flat int array with eight ints
 * per marker for ten markers. The tests read a marker's type at offset 0, its status at 3 and its
 * angle at 4, and compare that angle with the cursor's angle field.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class PlayTest {

    /**
     * Indexed by marker type, so type 1 wants 2, 2 wants 4, 3 wants 6 and 4 wants 8; index 0 has
     * no key.
     */
    static final char[] KEYS = {' ', '2', '4', '6', '8'};

    Phone phone;

    @After
    public void stop() throws Exception {
        this.phone.stop();
    }

    // waits for an active marker to come within the distance ahead of the cursor; gives its slot
    int approach(int distance) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            int[] markers = (int[]) this.phone.get("markers");
            int angle = this.phone.num("angle");
            for (int marker = 0; marker != 10; marker++) {
                // Wraps the gap into 0 to 359: a marker at 5 with the cursor at 358 gives (5 - 358
                // + 360) % 360 = 7.
                int ahead = (markers[marker * 8 + 4] - angle + 360) % 360;
                // A marker counts only if its type is nonzero, its status is 1 and it sits exactly
                // distance or distance - 1 ahead. A cursor that skips both values is caught on a
                // later pass, within the 20-second limit.
                if (markers[marker * 8] != 0 && markers[marker * 8 + 3] == 1 && ahead <= distance && ahead >= distance - 1) {
                    return marker;
                }
            }
            Thread.sleep(1);
        }
        throw new AssertionError("no marker came");
    }

    int status(int marker) throws Exception {
        return ((int[]) this.phone.get("markers"))[marker * 8 + 3];
    }

    @Test
    public void newGameStartsLevelOneThroughTheFadeAndSaves() throws Exception {
        this.phone = Phone.menu();
        // Score 900 is set before 5 is pressed, so the later 0 shows the new game reset it.
        this.phone.set("score", new Integer(900));
        this.phone.press('5');
        this.phone.await(2);
        this.phone.await(0);
        assertEquals(0, this.phone.num("levelIndex"));
        assertEquals(0, this.phone.num("score"));
        // Record 1 of the SAVE store must exist, and its first int must read 0.
        assertEquals(Boolean.TRUE, this.phone.call("DataStore", "openRecord", new Class[] {String.class, int.class}, "SAVE", new Integer(1)));
        assertEquals(new Integer(0), this.phone.call("DataStore", "readIntValue", new Class[0]));
    }

    @Test
    public void aLevelIsPlayedToItsEnd() throws Exception {
        this.phone = Phone.menu().newGame();
        int marker = approach(2);
        // Two degrees ahead with the matching key gives status 2, score 10 and meter 1000.
        this.phone.press(KEYS[((int[]) this.phone.get("markers"))[marker * 8]]);
        assertEquals(2, status(marker));
        assertEquals(10, this.phone.num("score"));
        assertEquals(1000, this.phone.num("meter"));
        this.phone.endLevel();
        this.phone.await(40, 3000);
        assertEquals(1, this.phone.num("levelIndex"));
    }

    @Test
    public void theDialJudgesEachPress() throws Exception {
        this.phone = Phone.menu().newGame();
        // a press a little early is a near hit: more meter
        int marker = approach(5);
        // Five degrees ahead gives status 4 and meter 4000, and the score still rises by 10.
        this.phone.press(KEYS[((int[]) this.phone.get("markers"))[marker * 8]]);
        assertEquals(4, status(marker));
        assertEquals(4000, this.phone.num("meter"));
        assertEquals(10, this.phone.num("score"));
        // the wrong key drains the meter
        marker = approach(2);
        int type = ((int[]) this.phone.get("markers"))[marker * 8];
        // type % 4 + 1 never equals a type from 1 to 4: 1 gives 2, and 4 gives 1.
        this.phone.press(KEYS[type % 4 + 1]);
        assertEquals(3, status(marker));
        // A wrong key costs 500 meter, from 4000 to 3500, and a missed marker costs another 500,
        // down to 3000.
        assertEquals(3500, this.phone.num("meter"));
        // a marker let pass drains it too
        marker = approach(2);
        // Waits up to about 2000 ms for the marker to leave status 1 on its own.
        for (int wait = 0; wait != 2000 && status(marker) == 1; wait++) {
            Thread.sleep(1);
        }
        assertEquals(3, status(marker));
        assertEquals(3000, this.phone.num("meter"));
        assertEquals(10, this.phone.num("score"));
    }

    @Test
    public void pauseLeadsBackToPlayOrToTheMenu() throws Exception {
        this.phone = Phone.menu().newGame();
        this.phone.press('#');
        this.phone.await(6);
        Thread.sleep(500);
        this.phone.press('5');
        this.phone.await(0);
        // The negative key code -7 also leads to state 6, and 8 then 5 there leads to the menu,
        // state 1.
        this.phone.press(-7);
        this.phone.await(6);
        Thread.sleep(400);
        this.phone.press('8');
        this.phone.press('5');
        this.phone.await(1);
    }

    @Test
    public void theFirstHintHoldsTheGameUntilRead() throws Exception {
        this.phone = Phone.menu();
        this.phone.press('5');
        this.phone.await(44);
        int time = this.phone.num("levelTime");
        Thread.sleep(500);
        // levelTime does not move during half a second in state 44.
        assertEquals(time, this.phone.num("levelTime"));
        this.phone.press('8');
        this.phone.press('5');
        this.phone.await(0);
        Thread.sleep(500);
        // Once play starts, the clock must gain more than 300 in 500 ms of sleep.
        assertTrue(this.phone.num("levelTime") > time + 300);
        this.phone.press('#');
        this.phone.await(6);
        // Here 5 comes with no wait in state 6, and half a second later the state is 0.
        this.phone.press('5');
        Thread.sleep(500);
        assertEquals(0, this.phone.num("state"));
    }
}
