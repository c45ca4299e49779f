import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** A quick game as GameController and Overlay run it: hands are dealt, bet and shown down. */
public class TableTest {

    @BeforeClass
    public static void startEmulator() throws Exception {
        Emulator.start();
        Emulator.awaitState(9);
        assertEquals("the language list", 9, GameController.getState());
    }

    @Test
    public void quickGamePlaysHandsToShowdown() throws Exception {
        Game.fastMode = true;
        Game.gameMode = 0;
        GameController.setNextState((byte) 4);
        while (GameController.getState() != 4) {
            Thread.sleep(50);
        }
        GameController.setNextState((byte) 5);
        long end = System.currentTimeMillis() + 90000;
        // FIRE answers each prompt: the player folds, skips to the end of the hand, goes on
        while (Game.handsPlayed < 12 && System.currentTimeMillis() < end) {
            Screen.canvas.keyPressed(-5);
            Thread.sleep(120);
            Screen.canvas.keyReleased(-5);
            Thread.sleep(120);
        }
        assertEquals(5, GameController.getState());
        assertTrue(Game.handsPlayed >= 12);
        assertTrue(Game.player.folds > 0);
        int showdowns = 0, total = Game.pot.chips;
        for (int i = 0; i < Game.playerCount; i++) {
            showdowns += Game.players[i].showdowns;
            total += Game.players[i].bank.chips;
        }
        assertEquals(Game.playerCount * Preference.mode, total);
        assertTrue("showdowns " + showdowns, showdowns > 0);
    }
}
