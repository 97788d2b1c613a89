/*
 * Tests the rules under the screens by calling Settings, HighScores, ResourceLoader, Effects and
 * the player's takeHit directly. Settings are checked against the record store, including a
 * corrupted record; the other tests check high-score qualification, errors for missing resources,
 * a level's entity records and the timing of hits.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules the jobs rest on: stored settings, high scores, resources, levels and crashes. */
@RunWith(InGame.class)
public class RulesTest {

    @Test
    public void settingsKeepEveryByteAndReadACorruptedValueAsZero() throws Exception {
        Game.menu();
        Settings.setSetting("levellock7", -123456789);
        assertEquals(-123456789, Settings.getSetting("levellock7"));
        Settings.saveSetting("levellock7");
        assertEquals(-123456789, Game.stored("levellock7"));

        // Each setting is a key record followed by its value record, so value ids are even and the
        // key is at value - 1; the loop steps by 2 until it finds levellock7.
        RecordStore store = RecordStore.openRecordStore("Flippy_S60-K", false);
        int value = 2;
        while (!new String(store.getRecord(value - 1)).equals("levellock7")) {
            value += 2;
        }
        byte[] data = store.getRecord(value);
        // Changing one byte of the stored value must fail its checksum, and loading then reads the
        // setting as 0.
        data[3]++;
        store.setRecord(value, data, 0, data.length);
        store.closeRecordStore();
        assertEquals("checksum failed", 0, Game.stored("levellock7"));

        // vibra2 is not in the store yet, so saveSettings must add it to a store that already
        // holds records.
        Settings.setSetting("vibra2", 5);
        Settings.saveSettings();
        assertEquals("a key added to a store that holds settings", 5, Game.stored("vibra2"));
    }

    @Test
    public void aScoreQualifiesFromTheLastPlaceUp() {
        // The last entry's own score qualifies and one point less does not, so a score needs at
        // least the lowest entry.
        int last = Integer.parseInt(HighScores.scores[HighScores.scores.length - 1]);
        assertTrue(HighScores.qualifies(last));
        assertFalse(HighScores.qualifies(last - 1));
    }

    @Test
    public void resourcesThatAreNotThereAreNamedInTheError() throws Exception {
        Game.menu();
        try {
            ResourceLoader.getInstance().getSprite("nothing.s");
            fail();
        } catch (RuntimeException e) {
            assertEquals("sprite \"nothing.s\" not loaded", e.getMessage());
        }
        try {
            ResourceLoader.getInstance().load("/res/nothing.pak", false);
            fail();
        } catch (IOException e) {
            assertEquals("/res/nothing.pak not found", e.getMessage());
        } finally {
            // Reloads the real pack whatever the failed load left, so later tests still find their
            // resources.
            ResourceLoader.getInstance().load("/res/res.pak", false);
        }
    }

    @Test
    public void levelsMixThreeAndSixIntRecords() {
        Game.menu();
        Effects.resetLevel(6);
        int lasers = 0;
        for (int i = 0; i < Effects.entityCount; i++) {
            Rect e = Effects.entities[i];
            // A record read at the wrong size would shift the following fields, giving kinds
            // outside 1 to 26.
            assertTrue("kind " + e.kind, e.kind >= 1 && e.kind <= 26);
            if (e.kind == 9) {
                lasers++;
                assertEquals(188, e.hitY);
                assertTrue(e.hitX > e.x);
            }
        }
        assertTrue(lasers > 0);
    }

    @Test
    public void aLifeIsLostOnTheSecondHitThirtyFramesAfterTheFirst() {
        Game.menu();
        Game.play();
        Game.press(Game.MENU);
        int lives = Tether.lives;
        GameScreen2.player.takeHit();
        GameScreen2.player.takeHit();
        assertEquals(1, GameScreen2.player.shotCount);
        // A second hit within 30 frames of the first does not count: exactly 30 frames later
        // shotCount stays 1, and only at 31 does the hit cost a life and bring crash state 1.
        GameScreen2.frameCount += 30;
        GameScreen2.player.takeHit();
        assertEquals(1, GameScreen2.player.shotCount);
        GameScreen2.frameCount++;
        GameScreen2.player.takeHit();
        assertEquals(2, GameScreen2.player.shotCount);
        assertEquals(lives - 1, Tether.lives);
        assertEquals(1, GameScreen2.state);
        Game.press(Game.SELECT);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
    }
}
