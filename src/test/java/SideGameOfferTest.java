import static org.junit.Assert.*;

import org.junit.Test;

/** The career's side-game offer (issue 11): accepted in round 1, back to round 1, then declined. */
public class SideGameOfferTest {
    /** Plays as the user until cond: turns call, prompts are closed, nothing else is pressed; a side game's opponents lose their chips at the hand's end. */
    static void drive(java.util.concurrent.Callable<Boolean> cond) throws Exception {
        for (long end = System.currentTimeMillis() + 60000; !cond.call() && System.currentTimeMillis() < end; ) {
            for (int i = 1; Game.phase == 7 && Game.gameMode == 3 && i < Game.playerCount; i++) {
                Game.players[i].bank.setAmount(0);
            }
            if (Game.players[0].acting && Game.phase == 1 && Emulator.get(Overlay.class, "activeMenu") != null) {
                Emulator.press(-4);
                Emulator.press(-5);
            } else if (Overlay.actionPending) {
                Emulator.press(-5);
            }
            Thread.sleep(20);
        }
        assertTrue(cond.call());
    }

    /** With a doubled stack the player's next turn opens the offer (phase 20). */
    static void awaitOffer() throws Exception {
        Game.players[0].bank.setAmount(3 * Overlay.chipStakes[0]);
        drive(() -> Game.phase == 20);
        assertEquals(2, ((Menu) Emulator.get(Overlay.class, "activeMenu")).limits[0]);
    }

    static String message() throws Exception {
        return new String(((char[][]) Emulator.get(GameController.class, "columns"))[0]).replace('\n', ' ');
    }

    static String text(int id) {
        return new String(GameController.textTable.getText(id)).replace('\n', ' ');
    }

    @Test
    public void offerAcceptedPlaysASideGameThenDeclinedGoesOnWithTheHand() throws Exception {
        Emulator.start();
        Emulator.toMainMenu();
        CareerTest.openCareer(true, false);
        Game.fastMode = true;
        CareerTest.playUntil(() -> Overlay.gameState == 1);
        awaitOffer();
        assertEquals(1, Game.sideGameType);
        Emulator.press(-5); // YES
        assertEquals(11, GameController.getState());
        assertEquals(text(8), message());
        CareerTest.playUntil(() -> Overlay.gameState == 1);
        assertEquals(3, Game.gameMode);
        assertEquals(Game.sideGameType, Game.gameType);
        assertTrue(Storage.exists("CAREER"));
        drive(() -> GameController.getState() == 11);
        assertEquals(text(7), message());
        CareerTest.playUntil(() -> Overlay.gameState == 1);
        assertEquals(2, Game.gameMode);
        assertEquals(1, Overlay.currentRound);
        assertEquals(0, Game.gameType);
        assertEquals(0, Game.players[1].index);
        // a new match of the round: offered again, declined
        awaitOffer();
        int hands = Game.handsPlayed;
        Emulator.press(-4);
        Emulator.press(-5); // NO
        assertEquals(1, Game.phase);
        assertTrue(Game.players[0].acting);
        assertEquals(3, ((Menu) Emulator.get(Overlay.class, "activeMenu")).limits[0]);
        assertFalse("the offer's message is gone", Overlay.messageShown);
        Emulator.press(-4);
        Emulator.press(-5); // call
        assertFalse(Game.players[0].acting && Game.activeIndex == 0);
        assertEquals(hands, Game.handsPlayed);
        assertEquals(2, Game.gameMode);
    }
}
