import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * A first start: the settings, the strings, the Sound? prompt and the intro that runs to the menu,
 * once only when the window is minimised and restored at the prompt.
 */
@RunWith(InGame.class)
public class StartTest {

    @Test
    public void firstStartPromptsForSoundAndPlaysTheIntroToTheMenu() throws Exception {
        Game.awaitPrompt();
        GameScreen3 screen = FlippysFlyingFrenzy.loadingScreen;
        MIDletAccess host = MIDletBridge.getMIDletAccess(GameUtils.game);
        host.pauseApp();
        host.startApp();
        assertEquals(0, Settings.getSetting("sound"));
        assertEquals(0, Settings.getSetting("vibra"));
        assertEquals(1, Settings.getSetting("levellock0"));
        for (int i = 1; i < 20; i++) {
            assertEquals(0, Settings.getSetting("levellock" + i));
        }
        assertEquals("Loading...", Localization.getString("Loading"));

        Game.press(Game.MENU);
        assertEquals(0, Game.stored("sound"));
        Game.press(Game.SELECT);
        assertEquals(1, Game.stored("sound"));

        Game.awaitState(100);
        assertSame("one loader, one intro", screen, FlippysFlyingFrenzy.loadingScreen);
        assertEquals("the intro ran to its last step", 4, Game.introState());
        assertEquals("Start", GameScreen2.menuItems[GameScreen2.menuSelection]);
    }
}
