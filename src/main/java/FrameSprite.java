/*
 * Draws one animated sprite frame from a shared resource array. It places the frame by a
 * fixed-point world position that the GameScreen singleton converts to screen pixels, drawing it
 * either once or repeated across the view width. The image comes from frame directly or through
 * sequence, and each image is offset by its own rectangle or by the default one.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class FrameSprite extends Layer {
    // Sprite data
    // [0] frame images
    // [1] default frame rectangle (x, y, width, height)
    // [2] per-frame rectangles (optional)
    private Object[] resources;
    /**
     * X position in fixed point (8 fractional bits)
     */
    int tileX;
    /**
     * Y position in fixed point (8 fractional bits)
     */
    int tileY;
    /**
     * Current frame being drawn
     */
    int frame;
    /**
     * Should the sprite be drawn mirrored image
     */
    boolean mirrored = false;
    /**
     * Should the sprite be drawn repeated horizontally across the view
     */
    boolean tiled;
    /**
     * When set, frame indexes this table and the stored byte is the image index; a negative entry
     * draws nothing.
     */
    byte[] sequence;
    int timer = 0;
    /**
     * Image transformation
     */
    int transform = 0;

    FrameSprite() {
        reset();
    }

    FrameSprite(Object[] res) {
        this();
        visible = true;
        setResources(res);
    }


    private void setResources(Object[] res) {
        resources = res;
        sequence = null;
        frame = 0;
    }

    private void reset() {
        tileX = 0;
        tileY = 0;
        visible = false;
        frame = 0;
        sequence = null;
    }

    final void setPosition(int x, int y) {
        tileX = x;
        tileY = y;
    }

    private int currentFrame() {
        return sequence == null ? frame : sequence[frame];
    }

    final void drawAt(Graphics g, int x, int y) {
        final int frame = currentFrame();
        if (frame >= 0) {
            final int[] r = getFrameRect(frame);
            // Untransformed images are offset by the rectangle's x and y; transformed ones are cut
            // as an r[2] by r[3] region from the image origin and offset only vertically.
            if (transform == 0) {
                g.drawImage(getImage(frame), x + r[0], y + r[1], 0);
            } else {
                g.drawRegion(getImage(frame), 0, 0, r[2],
                        r[3], transform, x, y + r[1], 0);
            }
        }
    }

    private void drawTiled(Graphics g, int x, int y) {
        final GameScreen view = GameScreen.getInstance();
        final int width = getFrameWidth();
        // Moves the start into (-width, 0] so the first copy covers the left edge: with width 32
        // and x 70, 70 % 32 is 6, 6 - 32 is -26, and copies land at -26, 6, 38 and onward until
        // past viewWidth.
        x = (x % width - width) % width;
        while (x < view.viewWidth) {
            drawAt(g, x, y);
            x += width;
        }
    }

    final void paint(Graphics g) {
        if (!visible) {
            return;
        }
        final GameScreen view = GameScreen.getInstance();
        int x = view.toScreenX(tileX);
        int y = view.toScreenY(tileY);
        if (tiled) {
            drawTiled(g, x, y);
        } else {
            drawAt(g, x, y);
        }
    }

    final int getFrameWidth() {
        return ((int[]) resources[1])[2];
    }

    final int getFrameHeight() {
        return ((int[]) resources[1])[3];
    }

    final int getFrameCount() {
        return ((Image[]) resources[0]).length;
    }

    private Image getImage(int i) {
        return ((Image[]) resources[0])[i];
    }

    private int[] getFrameRect(int i) {
        if (i < 0) {
            return GameScreen.zeroRect;
        } else {
            final int[] r;
            // When the optional table and its entry both exist, that per-frame rectangle takes the
            // place of the default rectangle in resources[1].
            if (resources[2] != null && (r = ((int[][]) resources[2])[i]) != null) {
                return mirrored ? r : r;
            }
            return ((int[]) resources[1]);
        }
    }
}
