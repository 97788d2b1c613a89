/*
 * MIDlet entry point that ties the game together. The constructor loads localized strings and
 * stored settings, writing first-run defaults when no store exists. startApp then launches one
 * background thread whose run method shows a loading screen, loads sounds, runs the intro screen
 * to completion and then the main game loop. The static screen references and key-code arrays are
 * shared with the rest of the program, and the MIDlet destroys itself once the game loop returns.
 */
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

public class FlippysFlyingFrenzy extends MIDlet implements Runnable {

    protected static int screenWidth = 176;
    protected static int screenHeight = 208;
    protected static HighScores menu;
    protected static GameScreen2 gameLoop;
    protected static IntroScreen level;
    protected static GameScreen3 loadingScreen;
    /**
     * Each key array pairs a numeric keypad code with a negative device key code, so either key
     * matches the same action when tested with contains.
     */
    public static int[] leftKeys = new int[]{GameScreen.KEY_NUM4, -3};
    public static int[] rightKeys = new int[]{GameScreen.KEY_NUM6, -4};
    public static int[] upKeys = new int[]{GameScreen.KEY_NUM2, -1};
    public static int[] downKeys = new int[]{GameScreen.KEY_NUM8, -2};
    public static int[] fireKeys = new int[]{GameScreen.KEY_NUM5, -5};
    public static int[] selectKeys = new int[]{-6};
    public static int[] menuKeys = new int[]{-7};
    public static Random random = new Random();
    private Thread thread;

    /**
     * Linear scan of the whole array for key; an empty array yields false, and duplicates make no
     * difference because the loop only ever sets the flag.
     */
    public static boolean contains(int key, int[] array) {
        boolean contains = false;
        for (int j = 0; j < array.length; j++) {
            if (array[j] == key) {
                contains = true;

            }

        }
        return contains;
    }
    final static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    final static Font boldSmallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    final static Font boldLargeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

    protected final void destroyApp(boolean z) {
        Display.getDisplay(this).setCurrent(null);
        notifyDestroyed();
    }

    protected final void pauseApp() {
        // Before run has created the game loop, a pause only notifies the system and opens no
        // pause menu.
        if (gameLoop != null) {
            GameScreen2.openPauseMenu();
        }
        notifyPaused();
    }

    public FlippysFlyingFrenzy() {
        try {
            System.out.println("constructor");
            GameUtils.game = this;
            Localization.loadStrings();

            // No stored settings means first run: sound and vibra start at 0, levellock0 is set to
            // 1 and levellock1 to levellock19 to 0, and the defaults are written to the record
            // store at once.
            if (!Settings.loadSettings()) {
                System.out.println("TEST 1");
                Settings.setSetting("sound", 0);
                Settings.setSetting("vibra", 0);
                for (int i = 0; i < 20; i++) {
                    if (i == 0) {
                        Settings.setSetting("levellock" + i, 1);
                    } else {
                        Settings.setSetting("levellock" + i, 0);
                    }
                }
                Settings.saveSettings();
                System.out.println("TEST 2");
            } else {
                Settings.getSetting("sound");

            }
            menu = new HighScores();
        } catch (Exception exception) {
            exception.printStackTrace();
            showError(exception.getMessage());

        }
        System.gc();
    }

    /**
     * Shows the alert on the current display, then blocks the calling thread for five seconds so
     * the message stays visible before the caller continues; in run that delay comes before
     * destroyApp.
     */
    private static void showError(String message) {
        // create and show the alert
        Alert alert = new Alert("Error", message, null, AlertType.ERROR);
        Display.getDisplay(GameUtils.game).setCurrent(alert);
        try {
            Thread.sleep(5000);
        } catch (Exception e) {
        }

    }

    protected final void startApp() {
        try {
            // Checking both fields keeps a resume after pauseApp from starting a second game
            // thread.
            if (gameLoop == null && thread == null) {

                (thread = new Thread(this)).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showError(e.getMessage());
        }

    }

    public final void run() {


        try {

            loadingScreen = new GameScreen3();
            System.gc();
            Display.getDisplay(this).setCurrent(loadingScreen);
            // Failures while loading sounds or sizing the loading screen are only printed, so the
            // intro still runs.
            try {
                SoundPlayer.loadAll();

                Thread.sleep(500);
                loadingScreen.initScreenBounds();



            } catch (Exception e) {
                e.printStackTrace();
            }

            level = new IntroScreen();
            level.runLoop();

            // Sound index 6 is the MIDI title track in SoundPlayer, started here with endless
            // looping.
            if (Settings.getSetting("sound") == 1) {
                SoundPlayer.playLoop(6, true);
            }
            gameLoop = new GameScreen2();
            gameLoop.run();



        } catch (Exception e) {
            e.printStackTrace();
            showError(e.getMessage());
        }
        // Reached when the game loop returns or an exception is caught above, so run ends the
        // MIDlet either way.
        destroyApp(true);
    }

    protected static void releaseLevel() {
        level = null;
    }
}
