/*
 * Full-screen game canvas that draws either the current level or the running game loop, and turns
 * raw key codes into seven logical button flags. keyPressed and keyReleased keep keyHeld matching
 * the keys currently down. Each press also copies keyHeld into keyCopy, which stays set until
 * clearKeyCopy runs, so a press shorter than a frame is not lost. Drawing happens only after
 * requestPaint raises repaintPending, and being hidden opens the pause menu while a game loop
 * exists.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen3 extends GameCanvas {
    /**
     * Button slots: 0 fire, 1 select, 2 menu, 3 left, 4 right, 5 up, 6 down; this class never sets
     * slots 7 to 9.
     */
    static boolean[] keyHeld = { false, false, false, false, false, false, false, false, false, false };
    static boolean[] keyCopy = { false, false, false, false, false, false, false, false, false, false };
    boolean repaintPending = false;

    public GameScreen3() {
        // Passing false keeps key events flowing to keyPressed and keyReleased instead of
        // suppressing them.
        super(false);
        setFullScreenMode(true);
        // Runs after setFullScreenMode so the stored width and height describe the full-screen
        // area.
        initScreenBounds();
    }

    protected final void hideNotify() {
        if (FlippysFlyingFrenzy.gameLoop != null) {
            GameScreen2.openPauseMenu();
        }
    }

    final void initScreenBounds() {
        try {
            FlippysFlyingFrenzy.screenWidth = getWidth();
            FlippysFlyingFrenzy.screenHeight = getHeight();
            int[] xs = { 15, FlippysFlyingFrenzy.screenWidth - 15, FlippysFlyingFrenzy.screenWidth - 15, 15 };
            int[] ys = { 47, 47, FlippysFlyingFrenzy.screenHeight - 47, FlippysFlyingFrenzy.screenHeight - 47 };
        } catch (Exception e) {}
    }

    public final void paint(Graphics graphics) {
        // The flag is cleared only after a successful draw, so if neither target is ready or
        // drawing throws, the next paint call tries again.
        if (!repaintPending) return;
        try {
            if (FlippysFlyingFrenzy.level != null) {
                FlippysFlyingFrenzy.level.paint(graphics);
                repaintPending = false;
            } else if (FlippysFlyingFrenzy.gameLoop != null && FlippysFlyingFrenzy.gameLoop.running) {
                FlippysFlyingFrenzy.gameLoop.render(graphics);
                repaintPending = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void requestPaint() {
        repaintPending = true;
        repaint();
    }

    /**
     * A key code listed in several groups sets every matching slot; codes in no group change no
     * flags here but still reach the level.
     */
    protected final void keyPressed(int keyCode) {
        if (FlippysFlyingFrenzy.contains(keyCode, FlippysFlyingFrenzy.fireKeys)) keyHeld[0] = true;
        if (FlippysFlyingFrenzy.contains(keyCode, FlippysFlyingFrenzy.selectKeys)) keyHeld[1] = true;
        if (FlippysFlyingFrenzy.contains(keyCode, FlippysFlyingFrenzy.menuKeys)) keyHeld[2] = true;
        if (FlippysFlyingFrenzy.contains(keyCode, FlippysFlyingFrenzy.leftKeys)) keyHeld[3] = true;
        if (FlippysFlyingFrenzy.contains(keyCode, FlippysFlyingFrenzy.rightKeys)) keyHeld[4] = true;
        if (FlippysFlyingFrenzy.contains(keyCode, FlippysFlyingFrenzy.upKeys)) keyHeld[5] = true;
        if (FlippysFlyingFrenzy.contains(keyCode, FlippysFlyingFrenzy.downKeys)) keyHeld[6] = true;
        // Every slot is copied, so keys still held from earlier also show as set in keyCopy, not
        // just the one just pressed.
        for (int i = 0; i < keyHeld.length; i++) {
            keyCopy[i] = keyHeld[i];
        }
        if (FlippysFlyingFrenzy.level != null) {
            FlippysFlyingFrenzy.level.keyPressed(keyCode);
        }
    }

    /**
     * Only keyHeld is cleared: if fire is pressed and released between two frames, keyHeld[0] is
     * false again but keyCopy[0] stays true until clearKeyCopy.
     */
    protected final void keyReleased(int keyCode) {
        if (FlippysFlyingFrenzy.contains(keyCode, FlippysFlyingFrenzy.fireKeys)) keyHeld[0] = false;
        if (FlippysFlyingFrenzy.contains(keyCode, FlippysFlyingFrenzy.selectKeys)) keyHeld[1] = false;
        if (FlippysFlyingFrenzy.contains(keyCode, FlippysFlyingFrenzy.menuKeys)) keyHeld[2] = false;
        if (FlippysFlyingFrenzy.contains(keyCode, FlippysFlyingFrenzy.leftKeys)) keyHeld[3] = false;
        if (FlippysFlyingFrenzy.contains(keyCode, FlippysFlyingFrenzy.rightKeys)) keyHeld[4] = false;
        if (FlippysFlyingFrenzy.contains(keyCode, FlippysFlyingFrenzy.upKeys)) keyHeld[5] = false;
        if (FlippysFlyingFrenzy.contains(keyCode, FlippysFlyingFrenzy.downKeys)) keyHeld[6] = false;
    }

    protected static void clearKeyCopy() {
        for (int i = 0; i < keyCopy.length; i++) {
            keyCopy[i] = false;
        }
    }
}
