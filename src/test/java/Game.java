import java.lang.reflect.Field;

/** Drives the game that InGame started, through its own canvas, as a player would. */
abstract class Game {
    static final int FIRE = -5, SELECT = -6, MENU = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    private final String what;

    /** A condition to wait for: the game runs in threads of its own. */
    Game(String what) {
        this.what = what;
    }

    abstract boolean met();

    final void await() {
        await(false);
    }

    /**
     * Waits while flying low, holding fire whenever the UFO sinks below a height, so that Jaydee
     * drags along the ground obstacles; after a crash it puts the UFO back, as a player would.
     */
    final void hover() {
        await(true);
    }

    private void await(boolean hover) {
        long end = System.currentTimeMillis() + 30000;
        while (!met()) {
            if (hover && GameScreen2.state == 1) {
                FlippysFlyingFrenzy.loadingScreen.keyPressed(SELECT);
                FlippysFlyingFrenzy.loadingScreen.keyReleased(SELECT);
            } else if (hover && GameScreen2.player.pos2[1] > 150) {
                FlippysFlyingFrenzy.loadingScreen.keyPressed(FIRE);
            } else if (hover) {
                FlippysFlyingFrenzy.loadingScreen.keyReleased(FIRE);
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (hover) {
            FlippysFlyingFrenzy.loadingScreen.keyReleased(FIRE);
        }
    }

    static void awaitState(final int state) {
        new Game("game state " + state) {
            boolean met() {
                return FlippysFlyingFrenzy.gameLoop != null && FlippysFlyingFrenzy.gameLoop.running
                        && GameScreen2.state == state;
            }
        }.await();
    }

    static void awaitFrames(int frames) {
        final int end = GameScreen2.frameCount + frames;
        new Game(frames + " frames") {
            boolean met() {
                return GameScreen2.frameCount >= end;
            }
        }.await();
    }

    static void awaitPrompt() {
        new Game("the Sound? prompt") {
            boolean met() {
                return FlippysFlyingFrenzy.level != null;
            }
        }.await();
    }

    static int introState() {
        return ((Integer) field(IntroScreen.class, "state")).intValue();
    }

    /** Answers the Sound? prompt with "Off", skips the intro with a key and waits for the main menu. */
    static void toMenu() {
        awaitPrompt();
        press(MENU);
        new Game("the intro past the prompt and the loading") {
            boolean met() {
                return introState() != 1 && introState() != 8;
            }
        }.await();
        press(SELECT);
        awaitState(100);
        if (introState() != 2 && introState() != 3) {
            throw new AssertionError("the key did not cut the intro short");
        }
    }

    /** Comes back to the main menu, from the Sound? prompt on the first call. */
    static void menu() {
        if (FlippysFlyingFrenzy.gameLoop == null) {
            toMenu();
        }
        awaitState(100);
    }

    /** Goes from the main menu to the given item and opens it. */
    static void open(int item) {
        while (GameScreen2.menuSelection != item) {
            press(RIGHT);
        }
        press(FIRE);
    }

    /** Starts story mode from the main menu and plays from the Get ready dialog. */
    static void play() {
        open(0);
        awaitState(5);
        press(SELECT);
        awaitState(0);
    }

    /** Presses and releases a key, and waits for the game to take it. */
    static void press(int key) {
        FlippysFlyingFrenzy.loadingScreen.keyPressed(key);
        FlippysFlyingFrenzy.loadingScreen.keyReleased(key);
        new Game("the key to be taken") {
            boolean met() {
                for (int i = 0; i < GameScreen3.keyCopy.length; i++) {
                    if (GameScreen3.keyCopy[i]) {
                        return false;
                    }
                }
                return true;
            }
        }.await();
    }

    /** The value of the setting as the store holds it, read back by Settings itself. */
    static int stored(String key) {
        Settings.setSetting(key, -1);
        Settings.loadSettings();
        return Settings.getSetting(key);
    }

    static Object field(Class type, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
