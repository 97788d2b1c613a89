/*
 * Checks main-menu navigation and the screens it opens, pressing keys through Game and reading
 * game states and drawn text from Screen. Each test starts at state 100 and leaves the same way,
 * with the menu key back to it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The main menu and the screens it opens, after an intro skipped by a key. */
@RunWith(InGame.class)
public class MenuTest {
    private static final int[] ITEMS = {1, 2, 3, 4, 5, 6};
    /**
     * Kept in step with ITEMS: opening item ITEMS[i] must reach state SCREENS[i], e.g. item 4
     * gives 105, the items screen.
     */
    private static final int[] SCREENS = {108, 104, 103, 105, 101, 102};

    @Test
    public void leftAndRightGoRoundTheItemsAndFireOpensEachScreenThatTheMenuKeyCloses() {
        Game.menu();
        int first = GameScreen2.menuSelection;
        for (int i = 1; i <= 8; i++) {
            Game.press(Game.RIGHT);
            // The eight items wrap, e.g. from 0 the fifth press gives 5 and the eighth gives 0
            // again.
            assertEquals((first + i) % 8, GameScreen2.menuSelection);
        }
        Game.press(Game.LEFT);
        assertEquals((first + 7) % 8, GameScreen2.menuSelection);
        for (int i = 0; i < ITEMS.length; i++) {
            Game.open(ITEMS[i]);
            Game.awaitState(SCREENS[i]);
            // A screen's first drawn string must be the label of the item that opened it.
            assertTrue(Screen.show().startsWith(GameScreen2.menuItems[ITEMS[i]] + "\n"));
            if (SCREENS[i] == 103) {
                assertTrue("About shows the MIDlet-Version", Screen.show().indexOf("1.0.0") >= 0);
            }
            Game.press(Game.MENU);
            Game.awaitState(100);
        }
    }

    @Test
    public void itemsGoRoundAllTwentyFourAndHideThoseOfLockedLevels() {
        Game.menu();
        Game.open(4);
        Game.awaitState(105);
        assertTrue(Screen.show().indexOf("Level 1\nRock\n") >= 0);
        // Four steps move from the first item to one under locked level 2, whose name shows as ?.
        for (int i = 0; i < 4; i++) {
            Game.press(Game.RIGHT);
        }
        assertTrue("the bird of locked level 2", Screen.show().indexOf("Level 2\n?\n") >= 0);
        for (int i = 4; i < 24; i++) {
            Game.press(Game.RIGHT);
        }
        assertTrue(Screen.show().indexOf("Level 1\nRock\n") >= 0);
        // After 24 steps wrap back, LEFT goes to the last item, under locked level 18.
        Game.press(Game.LEFT);
        assertTrue("the mirror of locked level 18", Screen.show().indexOf("Level 18\n?\n") >= 0);
        Game.press(Game.MENU);
        Game.awaitState(100);
    }

    @Test
    public void optionsToggleSoundAndStoreItOnLeaving() {
        Game.menu();
        Game.open(6);
        Game.awaitState(102);
        // FIRE flips sound between 0 and 1, so 1 - sound is the toggled value; Game.stored shows
        // that only leaving with MENU writes it to the store.
        int sound = Settings.getSetting("sound");
        Game.press(Game.FIRE);
        assertEquals(1 - sound, Settings.getSetting("sound"));
        Game.press(Game.MENU);
        assertEquals(1 - sound, Game.stored("sound"));
        Game.awaitState(100);
    }
}
