/*
 * Captures the text of a frame: show renders the running game loop's next frame into a new Screen,
 * which records each drawString as one line and ignores every other drawing call. Tests search the
 * result for labels such as menu item names or Congratulations!.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A screen for one frame of the game that keeps the text drawn on it. */
final class Screen extends Graphics {
    private final StringBuffer text = new StringBuffer();
    private Font font = Font.getDefaultFont();

    /** The text of the game's next frame, one string a line. */
    static String show() {
        Screen screen = new Screen();
        FlippysFlyingFrenzy.gameLoop.render(screen);
        return screen.text.toString();
    }

    /**
     * Strings are kept in draw order with a newline after each, so "Level 1\nRock\n" means those
     * two were drawn one after the other.
     */
    public void drawString(String s, int x, int y, int anchor) {
        text.append(s).append('\n');
    }

    /**
     * Returns the default font until setFont is called.
     */
    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    /**
     * This and the drawing calls below do nothing, since the tests read only text.
     */
    public void setColor(int rgb) {
    }

    public void setColor(int red, int green, int blue) {
    }

    public void setClip(int x, int y, int width, int height) {
    }

    public void clipRect(int x, int y, int width, int height) {
    }

    public void fillRect(int x, int y, int width, int height) {
    }

    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
    }

    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
    }

    public void drawImage(Image image, int x, int y, int anchor) {
    }

    public void drawRegion(Image image, int x, int y, int width, int height, int transform, int dx, int dy, int anchor) {
    }
}
