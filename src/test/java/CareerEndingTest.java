import static org.junit.Assert.*;

import org.junit.Test;

/** The career's last round lost (issue 10): RCS8L plays, then the main menu, and the career is over. */
public class CareerEndingTest {

    @Test
    public void roundSevenLostPlaysTheLostEnding() throws Exception {
        Emulator.start();
        Emulator.toMainMenu();
        // a career resumed at round 7's table command (script offset 271)
        Storage.writeRecord("CAREER", 1, new byte[] { 42, 7, 0, 0, 1, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
        Emulator.press(-5);
        for (int i = 0; i < 3; i++) {
            Emulator.press(-2);
        }
        Emulator.press(-5);
        Emulator.awaitState(14);
        Emulator.press(-2);
        Emulator.press(-2);
        Emulator.press(-5);
        Emulator.awaitState(5);
        Game.fastMode = true;
        CareerTest.playUntil(() -> Overlay.gameState == 1);
        CareerTest.playUntil(() -> Game.players[0].acting && Game.phase == 1);
        assertEquals(7, Overlay.currentRound);
        assertEquals("ALEX", Game.players[1].name);
        Game.players[0].bank.setAmount(0);
        Emulator.press(-5); // fold with nothing left
        boolean lostEnding = false;
        for (long end = System.currentTimeMillis() + 120000; GameController.getState() != 4 && System.currentTimeMillis() < end; ) {
            lostEnding |= Overlay.currentRound == 9;
            Emulator.press(-5);
        }
        assertTrue("RCS8L played", lostEnding);
        assertEquals(4, GameController.getState());
        assertFalse(Storage.exists("CAREER"));
    }
}
