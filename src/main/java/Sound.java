/*
 * Sound keeps an array of MMAPI players in load order and one current index. play stops the
 * current track, rewinds the chosen one and starts it. pause, resume and setMusic stop or start
 * only that current player, and the music flag gates every start. reserve must run before load,
 * which writes into the array reserve makes.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// the game's music: one MMAPI player a loaded sound, at most one of them playing
final class Sound {

    /**
     * A slot stays null when its sound failed to load.
     */
    static Player[] players;
    /**
     * Counts failed loads too, so each sound keeps its index: if the second of three fails, the
     * third still lands in slot 2.
     */
    static int loaded;
    /**
     * -1 means no track chosen yet, so pause and resume then do nothing.
     */
    static int current = -1;
    static boolean music = true;

    static final void reserve(int count) {
        players = new Player[count];
        loaded = 0;
    }

    // type 0 is MIDI, any other WAV
    static final void load(String resource, int type, int loopCount) {
        InputStream stream = DataStore.openResource(resource);
        Player player = null;
        try {
            player = Manager.createPlayer(stream, type == 0 ? "audio/midi" : "audio/x-wav");
            player.realize();
            player.prefetch();
            player.setLoopCount(loopCount);
            // A player is stored only after realize, prefetch and setLoopCount have all succeeded.
            players[loaded] = player;
        } catch (Exception e) {
            if (player != null) {
                player.close();
            }
            DataStore.closeStream(stream);
        }
        loaded++;
    }

    static final void play(int index) {
        // The old track must be stopped before current moves, or it would keep playing.
        pause();
        current = index;
        if (players[index] != null) {
            try {
                players[index].setMediaTime(0L);
            } catch (Exception e) {
            }
        }
        resume();
    }

    static final void pause() {
        if (current >= 0 && players[current] != null) {
            try {
                players[current].stop();
            } catch (Exception e) {
            }
        }
    }

    static final void resume() {
        if (music && current >= 0 && players[current] != null) {
            try {
                players[current].start();
            } catch (Exception e) {
            }
        }
    }

    static final void setMusic(boolean on) {
        music = on;
        if (on) {
            resume();
        } else {
            pause();
        }
    }
}
