/*
 * Plays three mini-games through Phone and checks the score each adds. In the first, slot keys
 * repeat a shown order. In the second, 4 and 6 steer until the time ends. In the third, 5 is
 * timed. fullMeterWith enters a game from a new game with one item state and the meter set.
 * backToPlay waits for the return to play and checks the score: 100 after a success, 0 otherwise.
 */
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class MiniGameTest {

    /**
     * Indexed by the values of the game's order array, so order value 2 means key 6.
     */
    static final char[] SLOT_KEYS = {'4', '2', '6', '8'};

    Phone phone;

    @After
    public void stop() throws Exception {
        this.phone.stop();
    }

    // a new game with the shop item that unlocks one mini-game, its meter full: the game's banner, then its hint
    void fullMeterWith(int item, int hint) throws Exception {
        this.phone = Phone.menu();
        ((int[]) this.phone.get("itemState"))[item] = 0;
        this.phone.newGame();
        this.phone.set("meter", new Integer(10000));
        this.phone.await(33);
        this.phone.await(hint, 15000);
        this.phone.press('5');
    }

    void allSlotsReady() throws Exception {
        // Polls up to 1000 times 5 ms, about five seconds, until all four slot states read 1.
        for (int wait = 0; wait != 1000; wait++) {
            int[] slots = (int[]) this.phone.get("slotState");
            if (slots[0] == 1 && slots[1] == 1 && slots[2] == 1 && slots[3] == 1) {
                return;
            }
            Thread.sleep(5);
        }
        throw new AssertionError("the slots are not ready");
    }

    void backToPlay(int score) throws Exception {
        // State 34 gets its own 10-second wait before state 0 is awaited.
        this.phone.await(34, 10000);
        this.phone.await(0);
        assertEquals(score, this.phone.num("score"));
    }

    @Test
    public void memoryRepeatedInOrderPaysItsReward() throws Exception {
        fullMeterWith(0, 42);
        this.phone.await(23);
        int[] order = (int[]) this.phone.get("order");
        for (int step = 0; step != order.length; step++) {
            allSlotsReady();
            this.phone.press(SLOT_KEYS[order[step]]);
        }
        this.phone.await(37);
        backToPlay(100);
    }

    @Test
    public void memoryWithAWrongKeyPaysNothing() throws Exception {
        fullMeterWith(0, 42);
        this.phone.await(23);
        int[] order = (int[]) this.phone.get("order");
        allSlotsReady();
        // (order[0] + 1) % 4 always differs from the slot wanted first: order[0] = 3 gives slot 0,
        // key 4.
        this.phone.press(SLOT_KEYS[(order[0] + 1) % 4]);
        this.phone.await(37);
        backToPlay(0);
    }

    @Test
    public void balanceKeptTillTheTimeEndsPaysItsReward() throws Exception {
        fullMeterWith(2, 43);
        this.phone.set("timerTotal", new Integer(3000));
        this.phone.await(25);
        long centre = 88L * 500000L;
        char pushing = ' ';
        while (this.phone.num("state") == 25) {
            long position = ((Long) this.phone.get("moneyPos")).longValue();
            long velocity = ((Long) this.phone.get("velocity")).longValue();
            // Steers by a predicted position, position plus 200 times velocity, against the
            // centre. For example, 10 below the centre moving at +1 gives 190 > 0, so 4 is pushed.
            char key = position - centre + velocity * 200 > 0 ? '4' : '6';
            // A key is sent only when the direction changes; hold never releases, so the last key
            // stays down.
            if (key != pushing) {
                this.phone.hold(key);
                pushing = key;
            }
        }
        assertEquals(36, this.phone.num("state"));
        backToPlay(100);
    }

    @Test
    public void balanceLostPaysNothing() throws Exception {
        fullMeterWith(2, 43);
        // With no key pressed, the round ends in state 35 and adds nothing.
        this.phone.await(35);
        backToPlay(0);
    }

    @Test
    public void catchAtTheClocksMomentPaysItsReward() throws Exception {
        fullMeterWith(1, 41);
        this.phone.await(27);
        // The first 5 waits for flyActive to turn false and leads to state 29. Each of the four
        // later rounds presses 5 as soon as flyActive turns true.
        while (((Boolean) this.phone.get("flyActive")).booleanValue()) {
            Thread.sleep(1);
        }
        this.phone.press('5');
        this.phone.await(29);
        for (int caught = 0; caught != 4; caught++) {
            this.phone.await(27);
            while (!((Boolean) this.phone.get("flyActive")).booleanValue()) {
                Thread.sleep(1);
            }
            this.phone.press('5');
        }
        this.phone.await(38, 5000);
        backToPlay(100);
    }
}
