/*
 * Runs the MIDlet lifecycle around a single GameView and stores its progress and settings in the
 * "SAVE" record. startApp starts the game on the first call and later only shows the view again,
 * and destroyApp may save before quitting. saveGame and loadSave use the same field order through
 * DataStore: level, score, length-prefixed item states, five boolean settings, then high score
 * name and score pairs. A change to one of them must be made in the other as well.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class FirstLove extends MIDlet {

    static GameView view;
    private static FirstLove instance;
    static Thread thread;
    static boolean running = true;

    public FirstLove() {
        instance = this;
        view = new GameView(instance);
    }

    /**
     * While thread is null, this is treated as a first start, so options load before initGame and
     * startGame. Any later call only puts the existing view back on the display.
     */
    protected final void startApp() throws MIDletStateChangeException {
        if (FirstLove.thread == null) {
            FirstLove.loadOptions();
            FirstLove.view.initGame();
            FirstLove.view.startGame();
        } else {
            Display.getDisplay(this).setCurrent(FirstLove.view);
        }
    }

    protected final void pauseApp() {
    }

    protected final synchronized void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        // Progress is saved only when the view's state is 0. The 200 ms pause comes before
        // notifyDestroyed in either case.
        if (FirstLove.view.state == 0) {
            saveGame();
        }
        try {
            Thread.sleep(200L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        notifyDestroyed();
    }

    /**
     * The "options" record is only opened and closed again, or reset when it cannot be opened. The
     * result is always false.
     */
    static final boolean loadOptions() {
        if (DataStore.openRecord("options", 1)) {
            DataStore.closeInput();
        } else {
            clearOptions();
        }

        return false;
    }

    static final void clearOptions() {
        DataStore.startRecordWrite();
    }

    /**
     * Returns true only when every field was read. An IOException midway leaves the fields read so
     * far on the view and returns false.
     */
    static final boolean loadSave() {
        boolean loaded = false;
        if (DataStore.openRecord("SAVE", 1)) {
            try {
                view.levelIndex = DataStore.readIntValue();
                view.score = DataStore.readIntValue();
                // stored array length, not used when reading
                DataStore.readIntValue();
                // The loop length comes from the current itemState array, so the record must hold
                // exactly that many values.
                for (int j = 0; j != view.itemState.length; j++) {
                    view.itemState[j] = DataStore.readIntValue();
                }

                view.soundOn = DataStore.readBooleanValue();
                view.musicOn = DataStore.readBooleanValue();
                view.vibrationOn = DataStore.readBooleanValue();
                view.hintsOn = DataStore.readBooleanValue();
                view.introSeen = DataStore.readBooleanValue();
                int count = DataStore.readIntValue();
                // High scores are kept flat: each name String is followed by its Integer score, so
                // entry k sits at 2k and 2k+1.
                view.highScores = new Vector();
                for (int entry = 0; entry != count; entry++) {
                    String name = DataStore.readUTFValue();
                    int value = DataStore.readIntValue();
                    view.highScores.addElement(name);
                    view.highScores.addElement(new Integer(value));
                }
                loaded = true;
            } catch (IOException e) {
            }
            DataStore.closeInput();
        } else {
            // Without a record the game starts at level 0, and a default record is written at
            // once.
            view.levelIndex = 0;
            saveGame();
        }
        return loaded;
    }

    static final void saveGame() {
        DataStore.startRecordWrite();
        try {
            DataStore.writeIntValue(view.levelIndex);
            DataStore.writeIntValue(view.score);
            DataStore.writeIntValue(view.itemState.length);
            for (int j = 0; j != view.itemState.length; j++) {
                DataStore.writeIntValue(view.itemState[j]);
            }

            DataStore.writeBooleanValue(view.soundOn);
            DataStore.writeBooleanValue(view.musicOn);
            DataStore.writeBooleanValue(view.vibrationOn);
            DataStore.writeBooleanValue(view.hintsOn);
            DataStore.writeBooleanValue(view.introSeen);
            int count = 10;
            // A missing table is filled with ten placeholder names scoring 0 before it is written.
            if (view.highScores == null) {
                view.highScores = new Vector();
                for (int entry = 0; entry != count; entry++) {
                    view.highScores.addElement("........");
                    view.highScores.addElement(new Integer(0));
                }
            }
            // This counts pairs, not elements: twenty elements give a count of 10.
            count = view.highScores.size() / 2;
            DataStore.writeIntValue(count);
            for (int entry = 0; entry != count; entry++) {
                DataStore.writeUTFValue((String) view.highScores.elementAt(entry * 2));
                DataStore.writeIntValue(((Integer) view.highScores.elementAt(entry * 2 + 1)).intValue());
            }

            // An IOException from any earlier write skips this call, so no record is stored.
            DataStore.saveRecord("SAVE", 1);
        } catch (IOException e) {
        }
    }

}
