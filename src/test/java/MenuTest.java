/*
 * Drives the real MIDlet through Phone to check the main menu: the question at start, moving with
 * 4 and 6, and the Help, High scores, About and Exit items. Each test starts a fresh MIDlet, and
 * the @After method stops it. Screens are checked by reading the view's fields by reflection and
 * waiting on its state number.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

    Phone phone;

    @After
    public void stop() throws Exception {
        this.phone.stop();
    }

    @Test
    public void startAsksForSoundThenShowsTheMenu() throws Exception {
        this.phone = Phone.start();
        this.phone.await(11);
        // Unlike Phone.menu, 8 comes before 5, and the next assert sees music switched off.
        this.phone.press('8');
        this.phone.press('5');
        this.phone.await(1);
        assertEquals(Boolean.FALSE, this.phone.staticField("Sound", "music"));
        String[] items = (String[]) this.phone.get("menuItems");
        assertEquals(Arrays.asList("Новая игра", "Помощь", "Рекорды", "Об игре", "Выход"), Arrays.asList(items));
    }

    @Test
    public void menuMovesBothWaysAndWraps() throws Exception {
        this.phone = Phone.menu();
        this.phone.move('6');
        assertEquals(1, this.phone.num("menuIndex"));
        // From index 1, two moves with 4 wrap past 0 to 4, the last of the five items, and one
        // move with 6 wraps back to 0.
        this.phone.move('4');
        this.phone.move('4');
        assertEquals(4, this.phone.num("menuIndex"));
        this.phone.move('6');
        assertEquals(0, this.phone.num("menuIndex"));
    }

    @Test
    public void helpPagesScrollAndLeadBack() throws Exception {
        this.phone = Phone.menu();
        this.phone.choose("textHelp");
        this.phone.await(7);
        int pages = ((Vector) this.phone.get("pages")).size();
        assertTrue(pages > 1);
        // One 8 reaches page 1. The following presses, as many as there are pages, overshoot, and
        // the assert shows the index holds at the last page instead of wrapping.
        this.phone.press('8');
        assertEquals(1, this.phone.num("pageIndex"));
        for (int page = 0; page != pages; page++) {
            this.phone.press('8');
        }
        assertEquals(pages - 1, this.phone.num("pageIndex"));
        this.phone.press('2');
        assertEquals(pages - 2, this.phone.num("pageIndex"));
        Thread.sleep(500);
        this.phone.press('5');
        this.phone.await(1);
    }

    @Test
    public void highScoresShowTenRows() throws Exception {
        this.phone = Phone.menu();
        this.phone.choose("textHighScores");
        this.phone.await(8);
        Vector table = (Vector) this.phone.get("highScores");
        // Names and scores alternate in the table, so ten rows make 20 elements, and an empty
        // row's name is eight dots.
        assertEquals(20, table.size());
        assertEquals("........", table.elementAt(0));
        Thread.sleep(500);
        this.phone.press('5');
        this.phone.await(1);
    }

    @Test
    public void aboutShowsItsTextAndLeadsBack() throws Exception {
        this.phone = Phone.menu();
        this.phone.choose("textAbout");
        this.phone.await(9);
        // pages is a Vector of pages, each a Vector of text lines.
        Vector lines = (Vector) ((Vector) this.phone.get("pages")).elementAt(0);
        assertTrue(lines.contains("Версия 1.0"));
        Thread.sleep(500);
        this.phone.press('5');
        this.phone.await(1);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        this.phone = Phone.menu();
        this.phone.choose("textExit");
        // Polls up to 100 times 50 ms, about five seconds, for MicroEmulator to drop this MIDlet.
        for (int wait = 0; wait != 100 && MIDletBridge.getCurrentMIDlet() == this.phone.midlet; wait++) {
            Thread.sleep(50);
        }
        assertNotSame(this.phone.midlet, MIDletBridge.getCurrentMIDlet());
        // The game's own thread must have ended too, not only the MIDlet.
        assertFalse(((Thread) this.phone.staticField("FirstLove", "thread")).isAlive());
    }
}
