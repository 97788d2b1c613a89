import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

/** A first start: the settings, the strings, the Sound? prompt and the intro that runs to the menu. */
@RunWith(InGame.class)
public class StartTest {

    @Test
    public void firstStartPromptsForSoundAndPlaysTheIntroToTheMenu() {
        Game.awaitPrompt();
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
        assertEquals("the intro ran to its last step", 4, Game.introState());
        assertEquals("Start", GameScreen2.menuItems[GameScreen2.menuSelection]);
    }
}
