/*
 * Starts a new game in the shop with a given score through the Phone helper, presses keys and
 * reads the game's fields (score, itemState, shopCursor, state, levelIndex, unlocked) to check the
 * results. Each test calls shop() first to create phone, and stop() ends that phone after every
 * test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class ShopTest {

    Phone phone;

    @After
    public void stop() throws Exception {
        this.phone.stop();
    }

    void shop(int score) throws Exception {
        this.phone = Phone.menu().newGame();
        this.phone.shop(score);
    }

    int[] items() throws Exception {
        // Reads the game's itemState field by name, and the cast fails if that field holds another
        // type.
        return (int[]) this.phone.get("itemState");
    }

    @Test
    public void aPurchaseSpendsItsCostAndTheLeftKeyStartsTheNextLevel() throws Exception {
        shop(1200);
        this.phone.press('5');
        this.phone.await(31);
        this.phone.press('8');
        this.phone.press('5');
        this.phone.await(30);
        assertEquals(2, items()[0]);
        this.phone.buy();
        assertEquals(0, items()[0]);
        // 1200 minus 700 shows item 0 cost 500, and its state went from 2 to 0.
        assertEquals(700, this.phone.num("score"));
        this.phone.press(-6);
        this.phone.await(32);
        this.phone.press('5');
        this.phone.await(0);
        assertEquals(1, this.phone.num("levelIndex"));
        assertTrue(((boolean[]) this.phone.get("unlocked"))[10]);
    }

    @Test
    public void boughtLockedAndDearItemsAskNothing() throws Exception {
        shop(700);
        // This purchase takes 700 down to 200, as asserted at the end.
        this.phone.buy();
        this.phone.press('5');
        this.phone.press('8');
        this.phone.press('8');
        this.phone.press('5');
        for (int item = 2; item != 5; item++) {
            this.phone.press('8');
        }
        assertEquals(5, this.phone.num("shopCursor"));
        this.phone.press('5');
        // The sleep gives the last press time to act, and the unchanged state 30 and score 200
        // show it bought nothing.
        Thread.sleep(200);
        assertEquals(30, this.phone.num("state"));
        assertEquals(200, this.phone.num("score"));
    }

    @Test
    public void fiveItemsOfATierOpenTheNextTierAfterTheNextLevel() throws Exception {
        shop(4000);
        for (int item = 0; item != 5; item++) {
            this.phone.buy();
            this.phone.press('8');
        }
        // Five purchases spend exactly 4000, so items 0 to 4 cost 4000 together.
        assertEquals(0, this.phone.num("score"));
        assertEquals(1, items()[5]);
        this.phone.press(-6);
        this.phone.await(32);
        this.phone.press('5');
        this.phone.await(0);
        this.phone.endLevel();
        this.phone.await(40, 3000);
        Thread.sleep(500);
        this.phone.press('5');
        this.phone.await(30);
        for (int item = 5; item != 10; item++) {
            assertEquals(2, items()[item]);
        }
        for (int item = 10; item != 15; item++) {
            assertEquals(1, items()[item]);
        }
    }
}
