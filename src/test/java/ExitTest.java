/*
 * Goes from the Sound? prompt to the main menu, presses LEFT then FIRE, and waits until the
 * emulator's current MIDlet is no longer the game.
 */
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

/** Leaving the game from the main menu. */
@RunWith(InGame.class)
public class ExitTest {

    @Test
    public void exitDestroysTheMidlet() {
        Game.toMenu();
        Game.press(Game.LEFT);
        Game.press(Game.FIRE);
        new Game("the MIDlet to be destroyed") {
            boolean met() {
                return MIDletBridge.getCurrentMIDlet() != GameUtils.game;
            }
        }.await();
    }
}
