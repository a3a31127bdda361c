import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.log.Logger;

// the real MIDlet in MicroEmulator's headless mode, driven by key presses; its members are reached by reflection
final class Phone {

    final MIDlet midlet;
    final Object view;

    private Phone(MIDlet midlet, Object view) {
        this.midlet = midlet;
        this.view = view;
    }

    // extra arguments go to MicroEmulator, as "--rms", "file" for a store that outlives the MIDlet
    static Phone start(String... extra) throws Exception {
        Logger.setLocationEnabled(false);
        // The extra arguments go before the class path and the MIDlet class, which come last.
        String[] args = new String[extra.length + 3];
        System.arraycopy(extra, 0, args, 0, extra.length);
        args[extra.length] = "--appclasspath";
        args[extra.length + 1] = "target/classes";
        args[extra.length + 2] = "FirstLove";
        Headless.main(args);
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        // Up to 5 s for the first screen; that screen is the view every later reflection call
        // reaches.
        for (int wait = 0; wait != 100; wait++) {
            Object view = Display.getDisplay(midlet).getCurrent();
            if (view != null) {
                return new Phone(midlet, view);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the MIDlet shows nothing");
    }

    // the sound question answered yes: the main menu
    static Phone menu(String... extra) throws Exception {
        Phone phone = start(extra);
        phone.await(11);
        phone.press('5');
        phone.await(1);
        return phone;
    }

    // New game from the main menu, its first hint read: level 1 in play
    Phone newGame() throws Exception {
        press('5');
        await(44);
        press('5');
        await(0);
        return this;
    }

    // the level played to its end with the given score, its results read and the shop's hint: the shop
    void shop(int score) throws Exception {
        set("score", new Integer(score));
        endLevel();
        await(40, 3000);
        Thread.sleep(500);
        press('5');
        await(45);
        press('5');
        await(30);
    }

    // the shop's item under the cursor bought
    void buy() throws Exception {
        press('5');
        await(31);
        press('5');
        await(30);
    }

    static Field field(Class type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    Class type(String name) throws Exception {
        // Loaded through the view's class loader, so the statics read are those of the running
        // MIDlet.
        return Class.forName(name, true, this.view.getClass().getClassLoader());
    }

    Object get(String name) throws Exception {
        // getDeclaredField sees only fields declared on the view's own class, not inherited ones.
        return field(this.view.getClass(), name).get(this.view);
    }

    int num(String name) throws Exception {
        // Only for int fields; any other type fails the cast.
        return ((Integer) get(name)).intValue();
    }

    void set(String name, Object value) throws Exception {
        field(this.view.getClass(), name).set(this.view, value);
    }

    Object staticField(String type, String name) throws Exception {
        return field(type(type), name).get(null);
    }

    Object call(String type, String name, Class[] types, Object... args) throws Exception {
        Method method = type(type).getDeclaredMethod(name, types);
        method.setAccessible(true);
        // Only static methods: the target is null.
        return method.invoke(null, args);
    }

    // a key pressed and held
    void hold(int key) throws Exception {
        Method pressed = this.view.getClass().getDeclaredMethod("keyPressed", int.class);
        pressed.setAccessible(true);
        pressed.invoke(this.view, key);
        // 60 ms after each event gives the game loop time to see it.
        Thread.sleep(60);
    }

    void press(int key) throws Exception {
        hold(key);
        Method released = this.view.getClass().getDeclaredMethod("keyReleased", int.class);
        released.setAccessible(true);
        released.invoke(this.view, key);
        Thread.sleep(60);
    }

    // a menu or list move: the game takes one every 400 ms
    void move(int key) throws Exception {
        // 400 ms on both sides puts each press in its own move window, so one press is one step.
        Thread.sleep(400);
        press(key);
        Thread.sleep(400);
    }

    void await(int state) throws Exception {
        await(state, 10000);
    }

    void await(int state, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // Polls every 5 ms; a timeout fails with both the state found and the state awaited.
        while (num("state") != state) {
            if (System.currentTimeMillis() > end) {
                fail("state " + num("state") + " where " + state + " was awaited");
            }
            Thread.sleep(5);
        }
    }

    // picks the main menu's item held in the given text field
    void choose(String textField) throws Exception {
        String wanted = (String) get(textField);
        String[] items = (String[]) get("menuItems");
        // Counts the moves made: after a full round of items.length moves with no match, the item
        // is not in the menu.
        for (int item = 0; !items[num("menuIndex")].equals(wanted); item++) {
            if (item == items.length) {
                fail(wanted + " is not in the menu");
            }
            move('6');
        }
        press('5');
    }

    // the level ends as its timer runs out: the clock is put a second before the end
    void endLevel() throws Exception {
        int[][] levels = (int[][]) get("levels");
        set("levelTime", new Integer(levels[num("levelIndex")][7] - 1000));
    }

    // ends the game thread, if the MIDlet still runs; the MIDlet then destroys itself
    void stop() throws Exception {
        // Nothing to stop if the MIDlet has already gone, for example after Exit.
        if (MIDletBridge.getCurrentMIDlet() != this.midlet) {
            return;
        }
        // Clearing running ends the game loop; then waits up to 5 s for the MIDlet to leave.
        field(type("FirstLove"), "running").set(null, Boolean.FALSE);
        for (int wait = 0; wait != 100 && MIDletBridge.getCurrentMIDlet() == this.midlet; wait++) {
            Thread.sleep(50);
        }
        assertEquals(false, MIDletBridge.getCurrentMIDlet() == this.midlet);
    }
}
