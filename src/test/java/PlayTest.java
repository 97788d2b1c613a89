/*
 * Plays story and practice mode through key presses and checks the game's statics as it runs:
 * level data, score, lives, level locks, high scores and pause. Several tests move the game on by
 * writing its statics directly, such as the scroll position in passTheEnd, the current level,
 * lives or score. Each test starts at the main menu and returns to state 100.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Playing: story mode, the end of a level and of the game, game over, pause and practice. */
@RunWith(InGame.class)
public class PlayTest {

    /**
     * Skips the first int of the level resource and returns the second, which must equal the
     * length the game loaded.
     */
    private static int width(int level) throws Exception {
        DataInputStream in = new DataInputStream(PlayTest.class.getResourceAsStream("/res/REAL-LEVEL" + level));
        in.readInt();
        return in.readInt();
    }

    /** Pauses, moves the camera to the end of the level, and plays on so that the UFO passes it. */
    private static void passTheEnd() {
        Game.press(Game.MENU);
        assertTrue(GameScreen2.pauseMenuOpen);
        // Sets the scroll accumulator to the level length times 256, e.g. 1000 gives 256000; FIRE
        // then closes the pause menu so play runs on past the end.
        Effects.scrollAccum = (long) Effects.levelLength << 8;
        Game.press(Game.FIRE);
    }

    @Test
    public void storyModeFliesScoresAndCrashes() throws Exception {
        Game.menu();
        Game.open(0);
        Game.awaitState(5);
        assertEquals(width(1), Effects.levelLength);
        assertTrue(Effects.entityCount > 0);
        Game.press(Game.SELECT);
        Game.awaitState(0);

        // pos2[1] grows as the UFO sinks, as hover shows, so lifting means dropping more than 20
        // below the starting value.
        final int y = GameScreen2.player.pos2[1];
        FlippysFlyingFrenzy.loadingScreen.keyPressed(Game.FIRE);
        new Game("held fire to lift the UFO") {
            boolean met() {
                return GameScreen2.player.pos2[1] < y - 20;
            }
        }.await();
        FlippysFlyingFrenzy.loadingScreen.keyReleased(Game.FIRE);

        // The state check leaves out a score reached just as the UFO crashes.
        new Game("Jaydee's hits to score") {
            boolean met() {
                return Tether.score > 0 && GameScreen2.state == 0;
            }
        }.hover();
        // The test relies on low flying ending in a crash, state 1, which costs one life; SELECT
        // there puts the UFO back into play.
        int lives = Tether.lives;
        Game.awaitState(1);
        assertEquals("the crash cost a life", lives - 1, Tether.lives);
        Game.press(Game.SELECT);
        Game.awaitState(0);
        assertFalse("the UFO is back in one piece", GameScreen2.player.alerted);

        // MENU opens the pause menu, DOWN selects its second entry and FIRE leaves to the main
        // menu.
        Game.press(Game.MENU);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.awaitState(100);
    }

    @Test
    public void passingTheEndUnlocksTheNextLevelAndTheLastEndsTheGame() throws Exception {
        Game.menu();
        Game.play();
        passTheEnd();
        Game.awaitState(2);
        // Passing level 1 stores levellock1 as 1, unlocking level 2.
        assertEquals(1, Game.stored("levellock1"));
        int lives = Tether.lives;
        Game.press(Game.SELECT);
        Game.awaitState(3);
        assertTrue(Screen.show().indexOf("New item!\nBird\n") >= 0);
        Game.press(Game.SELECT);
        Game.awaitState(4);
        // The end of a level runs through states 2, 3 and 4; by state 4 two lives have been added.
        assertEquals("bonus lives", lives + 2, Tether.lives);
        new Game("the bonus lives shown, blinking") {
            boolean met() {
                return Screen.show().indexOf("+2") >= 0;
            }
        }.await();
        Game.press(Game.SELECT);
        Game.awaitState(5);
        // currentLevel counts from 0, so 1 is level 2, whose length comes from REAL-LEVEL2.
        assertEquals(1, GameScreen2.currentLevel);
        assertEquals(width(2), Effects.levelLength);

        Game.press(Game.SELECT);
        Game.awaitState(0);
        // Index 17 makes this the last level, so passing its end leads to state 110 instead of
        // state 2.
        GameScreen2.currentLevel = 17;
        passTheEnd();
        Game.awaitState(110);
        assertTrue(Screen.show().indexOf("Congratulations!") >= 0);
        Game.press(Game.SELECT);
        Game.awaitState(100);
    }

    @Test
    public void losingTheLastLifeWithAHighScoreAsksForTheName() {
        Game.menu();
        Game.play();
        // With one life left, the next crash ends the game; 9500 lies between the 10000 and 9000
        // entries, so it qualifies.
        Tether.lives = 1;
        Tether.score = 9500;
        Game.awaitState(1);
        assertTrue(GameScreen2.gameOver);
        Game.press(Game.SELECT);
        Game.awaitState(109);
        int score = Tether.score;

        Game.press(Game.FIRE);
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        Game.press(Game.UP);
        Game.press(Game.LEFT);
        Game.press(Game.LEFT);
        Game.press(Game.LEFT);
        Game.press(Game.FIRE);
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        Game.awaitState(100);

        // The new score takes second place, between 10000 and 9000.
        assertEquals("10000", HighScores.scores[0]);
        assertEquals("A", HighScores.playerNames[1]);
        assertEquals("" + score, HighScores.scores[1]);
        assertEquals("9000", HighScores.scores[2]);
        // Blanking the name and building HighScores again must read it back from the record store.
        HighScores.playerNames[1] = "";
        new HighScores();
        assertEquals("read back from the store", "A", HighScores.playerNames[1]);
    }

    @Test
    public void pauseResumesOrLeavesToTheMenu() {
        Game.menu();
        Game.play();
        Game.press(Game.MENU);
        assertTrue(GameScreen2.pauseMenuOpen);
        Game.press(Game.FIRE);
        assertFalse(GameScreen2.pauseMenuOpen);
        // The resumed game runs two frames before the score is set; leaving through the pause menu
        // must reset it to 0.
        Game.awaitFrames(2);
        Tether.score = 100;
        Game.press(Game.MENU);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.awaitState(100);
        assertEquals(0, Tether.score);
    }

    @Test
    public void practiceStartsOnlyUnlockedLevelsAndEndsInTheMenu() {
        Game.menu();
        Game.open(1);
        Game.awaitState(108);
        // Two DOWN presses reach level 3, which is locked, so FIRE leaves state 108; back up at
        // level 1, FIRE starts it in practice, gameMode 1.
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertEquals("level 3 is locked", 108, GameScreen2.state);
        Game.press(Game.UP);
        Game.press(Game.UP);
        Game.press(Game.FIRE);
        Game.awaitState(5);
        assertEquals(1, GameScreen2.gameMode);
        Game.press(Game.SELECT);
        Game.awaitState(0);
        passTheEnd();
        // In practice, passing the end gives state 2, and SELECT returns to the menu rather than
        // going on.
        Game.awaitState(2);
        Game.press(Game.SELECT);
        Game.awaitState(100);
    }
}
