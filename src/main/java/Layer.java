/*
 * Base for drawable layers: a visibility flag plus a paint hook that draws nothing.
 */
import javax.microedition.lcdui.Graphics;

abstract class Layer {
    boolean visible = false;

    void paint(Graphics graphics) {}
}
