/*
 * Loads six AMR effects and one MIDI title track into a fixed player array and plays them one at a
 * time, honoring the stored sound setting. loadAll must run first. play and playLoop refuse to
 * start while the last-started player is still playing; otherwise they stop and release that
 * player before starting the requested one.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * SoundPlayer Afspiller lyde. Allokerer kun en lyd ad gangen.
 */
final class SoundPlayer {

    /**
     * Index of the last player started; it begins at 0, so the first play call checks player 0.
     */
    static int currentSound;
    protected static Player[] players = new Player[7];

    protected static boolean loadAll() {
        System.out.println("LOAD AMR");

        InputStream is = null;
        // The array index fixes each sound: 0 to 5 are AMR files and 6 is the MIDI file; a missing
        // resource or a failed player leaves its slot null, and the loop goes on.
        for (int i = 0; i < players.length; i++) {
            try {
                System.out.println("amr no: " + i);
                if (i == 0) {
                    is = "".getClass().getResourceAsStream("/res/sfx/trap.amr");
                }
                if (i == 1) {
                    is = "".getClass().getResourceAsStream("/res/sfx/metal01.amr");
                }
                if (i == 2) {
                    is = "".getClass().getResourceAsStream("/res/sfx/smash01.amr");
                }
                if (i == 3) {
                    is = "".getClass().getResourceAsStream("/res/sfx/explosion.amr");
                }
                if (i == 4) {
                    is = "".getClass().getResourceAsStream("/res/sfx/pling2.amr");
                }
                if (i == 5) {
                    is = "".getClass().getResourceAsStream("/res/sfx/Electric.amr");
                }
                if (i == 6) {
                    is = "".getClass().getResourceAsStream("/res/sfx/Title.mid");
                }

                // Create AMR players, and a MIDI player for the last sound
                if (i != 6) {
                    if (is != null) {
                        players[i] = Manager.createPlayer(is, "audio/AMR");
                    }
                } else {
                    if (is != null) {
                        players[i] = Manager.createPlayer(is, "audio/midi");
                    }
                }
                if (players[i] != null) {
                    System.out.println("jingle: " + players[i]);
                }
            } catch (Exception e) {
                System.out.println("ERROR!!!!");
                e.printStackTrace();
            }
        }
        return true;
    }

    public static boolean play(int sound) {
        // A stored sound setting of 0 disables playback and makes the call return false.
        if (Settings.getSetting("sound") == 0) {
            return false;
        }
        if (sound < players.length) {
            try {
                if (players[sound] != null	) {
                    // A current sound that is still running is not interrupted; the request is
                    // dropped with false.
                    if (players[currentSound].getState() == Player.STARTED) {
                        return false;
                    }
                    // Switching sounds stops and deallocates the previous player to free its
                    // resources before the new one is prefetched.
                    if (sound != (currentSound)) {
                        players[currentSound].stop();
                        players[currentSound].deallocate();
                    }
                }
                players[sound].realize();
                players[sound].prefetch();
                players[sound].start();
                currentSound = sound;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public static boolean playLoop(int sound, boolean on) {
        if (Settings.getSetting("sound") == 0) {
            return false;
        }
        if (sound < players.length) {
            try {
                if (players[sound] != null) {
                    if (players[currentSound].getState() == Player.STARTED) {
                        return false;
                    }
                    if (sound != (currentSound)) {
                        players[currentSound].stop();
                        players[currentSound].deallocate();
                    }
                }
                players[sound].realize();
                players[sound].prefetch();
                // A loop count of -1 repeats without end; otherwise the sound plays once.
                players[sound].setLoopCount(on ? -1 : 1);
                players[sound].start();
                currentSound = sound;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public static boolean stopAll() {
        try {
            for (int i = 0; i < players.length; i++) {
                // Stops each loaded player without deallocating it; an exception ends the loop
                // silently, and the method still returns true.
                if (players[i] != null	) {
                    players[i].stop();
                }

            }
        } catch (Exception e) {
        }
        return true;
    }

    public SoundPlayer() {
    }
}
