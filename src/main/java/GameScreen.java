/*
 * Full-screen canvas singleton that owns the view geometry, turns fixed-point world coordinates
 * into screen pixels and collects key events as bitmasks. It paints a centered clip area that can
 * hold a layer, a loading progress bar and a status line. getInstance creates it lazily and resets
 * the view to the whole screen. Key callbacks update the masks under the object's lock, and paint
 * reads clipRect, progress and the flags set by the other methods.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

final class GameScreen extends GameCanvas {
    /**Rectangle used for GameCanvas clipping and paint translation.*/
    final int[] clipRect = {
        0, 0, 0, 0
    };
    /**Empty rectangle used for GameCanvas clipping and paint translation. Must never be modified!*/
    static final int[] zeroRect = {
        0, 0, 0, 0
    };
    /** Width of the application screen */
    public static int screenWidth;
    /** Height of the application screen */
    public static int screenHeight;
    /**
     * midX is half of viewWidth and serves as the horizontal anchor for centered text.
     */
    int midX = 0;
    int offsetX = 0;
    int viewWidth = 0;
    int viewHeight = 0;
    int scrollX = 0;
    int scrollY = 0;
    /**
     * Loading bar percentage; the bar is drawn only while this is above zero, so the initial -1
     * hides it.
     */
    private int progress = -1;
    private String loadingText = null;
    public static boolean showStatus = false;
    private static GameScreen instance = null;
    private Layer layer = null;
    // Key bitmasks
    private int heldKeys = 0;
    private int releasedKeys = 0;
    private int pressedKeys = 0;
    private boolean drawLayer = false;
    /** Set when the area around the clip rectangle must be cleared on the next paint() */
    boolean firstFrame = true;
    private Font[] fonts = new Font[]{
        Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL),
        Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
        Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE)
    };

    public GameScreen() {
        super(false);
        setFullScreenMode(true);

        screenWidth = getWidth();
        screenHeight = getHeight();

        // Get the localized version of the word "Loading"
        loadingText = ResourceLoader.getInstance().localize("Loading");
    }

    /**
     * Lazily creates the shared instance and sizes the view to the full screen; FrameSprite reads
     * the scroll offsets and view width through this accessor.
     */
    static GameScreen getInstance() {
        if (instance == null) {
            instance = new GameScreen();
            screenWidth = instance.getWidth();
            screenHeight = instance.getHeight();
            instance.resetView();
        }
        return instance;
    }

    protected final void hideNotify() {
        super.hideNotify();
    }

    protected final void showNotify() {
        // Makes the next paint fill the area outside the clip with black again each time the
        // canvas is shown.
        firstFrame = true;
        super.showNotify();
    }

    private void setFont(Graphics g, int i) {
        g.setFont(fonts[i]);
    }

    private int getFontHeight(int i) {
        return fonts[i].getHeight();
    }

    /**
     * Acts only when the value changes; with flag set it also clears drawLayer and requests a
     * repaint.
     */
    final void setProgress(int i, boolean flag) {
        if (progress != i) {
            progress = i;
            if (flag) {
                setDrawLayer(false);
            }
        }
    }

    private void resetView() {
        final int[] ai = clipRect;
        offsetX = 0;
        ai[0] = 0;
        clipRect[1] = 0;
        clipRect[2] = viewWidth = screenWidth;
        clipRect[3] = viewHeight = screenHeight;
        midX = viewWidth / 2;
        scrollY = scrollX = 0;
        firstFrame = true;
        heldKeys = 0;
        releasedKeys = 0;
    }

    /**
     * Maps each numeric keypad code and its matching negative device code to one shared bit, so
     * KEY_NUM4 and -3 both yield 4; unknown codes are printed and yield 0, which leaves every mask
     * unchanged.
     */
    private static int keyToBits(int key) {
        switch (key) {
            case KEY_NUM9:
                return 0x4000;

            case KEY_NUM3:
                return 0x2000;

            case KEY_NUM1:
                return 0x800;

            case KEY_NUM8:
            case -2:
                return 0x40;

            case KEY_NUM6:
            case -4:
                return 0x20;

            case KEY_NUM2:
            case -1:
                return 2;

            case KEY_NUM4:
            case -3:
                return 4;

            case KEY_NUM7:
                return 0x1000;


            case -7: // MENU KEY
                return 0x400;

            case -6: // SELECT KEY
                return 0x200;

            case KEY_NUM5:
            case -5: // FIRE KEY
                return 0x100;

            default:
                System.out.println(key);
                return 0;
        }
    }

    /**
     * A release only adds the bit to releasedKeys; heldKeys keeps it.
     */
    protected final synchronized void keyReleased(int i) {
        int j = keyToBits(i);
        releasedKeys |= j;
    }

    /**
     * A press marks the key as held and newly pressed and clears any earlier release bit for it.
     */
    protected final synchronized void keyPressed(int i) {
        int j = keyToBits(i);
        heldKeys |= j;
        if ((releasedKeys & j) != 0) {
            releasedKeys &= ~j;
        }
        pressedKeys |= j;
    }

    /**
     * Positions carry 8 fractional bits, so 2560 becomes pixel 10 before the scroll offset is
     * subtracted.
     */
    private static int toCoord(int i) {
        return i >> 8;
    }

    final int toScreenX(int i) {
        return toCoord(i) - scrollX;
    }

    final int toScreenY(int i) {
        return toCoord(i) - scrollY;
    }

    private void setDrawLayer(boolean flag) {
        drawLayer = flag;
        repaint();
    }

    public final void paint(Graphics g) {

        try {
            final Graphics g2 = g;
            // Reset any previous translation
            g2.translate(-g2.getTranslateX(), -g2.getTranslateY());
            // Each dimension gets one extra pixel; with a 176-wide screen and a 128-wide clip, cx
            // is (177 - 128) / 2, which is 24, so the clip area sits centered.
            final int h = getHeight() + 1;
            final int w = getWidth() + 1;
            // clear regions not updated
            final int cy = (h - clipRect[3]) / 2;
            final int cx = (w - clipRect[2]) / 2;
            // The outer border is filled black once after firstFrame is set, and only when the
            // clip is smaller than the screen.
            if ((firstFrame && (cy > 0 || cx > 0))) {
                g2.setColor(0x000000);
                g2.setClip(0, 0, w, h);
                g2.fillRect(0, 0, w, h);
                firstFrame = false;
            }
            // Screen clip
            g2.translate(cx, cy);
            g.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);

            if (drawLayer) {
                if (layer != null) {
                    layer.paint(g2);
                } else {
                    g2.setColor(0x808080);
                }
            }
            if (progress > 0) {
                final int y = (screenHeight >> 1);
                // Background
                g2.setColor(0x342115);
                g2.fillRect(0, 0, screenWidth, screenHeight);
                // Full clip
                g2.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
                // Outline
                g2.setColor(0xFFFFFF);

                g2.drawRect(offsetX + screenWidth / 4, y, screenWidth / 2, 12);

                // Fill
                int barWidth = screenWidth / 2 - 2;
                // The fill scales the inner bar width by the percentage: on a 176-pixel screen
                // barWidth is 86, so progress 50 fills 43 pixels.
                final int count = ((barWidth) * progress) / 100;


                g2.setColor(0xD3964D);
                g2.fillRect(offsetX + screenWidth / 4 + 2, y + 2, count, 9);

                if (loadingText != null) {
                    g2.setColor(0xFFFFFF);
                    drawText(g, 0, loadingText, midX, (y - getFontHeight(0)) - 2, Graphics.HCENTER | Graphics.TOP);
                }
            }
            if (showStatus) {
                final int textColor = 0x555555;
                final int distBelowCenterY = viewHeight - 22 - getFontHeight(0);
                g2.setColor(textColor);
                drawText(g, 0, loadingText, midX, distBelowCenterY, Graphics.HCENTER | Graphics.TOP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared after every paint, so the layer is painted once for each time the flag is set.
        drawLayer = false;
    }

    private void drawText(Graphics g, int index, String s, int x, int y, int anchor) {
        setFont(g, index);
        g.drawString(s, x, y, anchor);
    }
}
