import static org.junit.Assert.*;

import org.junit.Test;

/** A side game chosen from the menus: its type at the default table, then back to the main menu. */
public class SideGameTest {
    private static final int DOWN = -2, RIGHT = -4, FIRE = -5;

    @Test
    public void lowballPineappleSideGameReturnsToTheMainMenu() throws Exception {
        Emulator.start();
        Emulator.toMainMenu();
        Emulator.press(FIRE);
        for (int i = 0; i < 4; i++) {
            Emulator.press(DOWN);
        }
        Emulator.press(FIRE);
        assertEquals(43, Emulator.screen().id);
        for (int i = 0; i < 3; i++) {
            Emulator.press(DOWN);
        }
        Emulator.press(FIRE);
        Emulator.awaitState(5);
        assertEquals(3, Game.gameMode);
        assertEquals(3, Game.gameType);
        assertEquals(6, Game.playerCount);
        assertTrue(Game.altText);
        boolean picked = false;
        long end = System.currentTimeMillis() + 120000;
        // the player checks or calls (RIGHT, FIRE), throws away his second card and goes on
        while (GameController.getState() != 4 && System.currentTimeMillis() < end) {
            History h = Game.player.history;
            if (Game.phase == 9) {
                Card second = h.get(1);
                Emulator.press(RIGHT);
                assertTrue(second.selected);
                assertEquals(1, h.selectedCard);
                Emulator.press(FIRE);
                assertEquals(2, h.cards.size());
                assertFalse(h.cards.contains(second));
                picked = true;
            } else if (picked && Game.phase == 7 && Game.inProgress) {
                // end the match after this hand
                for (int i = 1; i < Game.playerCount; i++) {
                    Game.players[i].bank.setAmount(0);
                }
            }
            if (Game.player.acting) {
                Emulator.press(RIGHT);
            }
            Emulator.press(FIRE);
        }
        assertTrue(picked);
        assertEquals(4, GameController.getState());
        assertFalse(Game.inProgress);
    }
}
