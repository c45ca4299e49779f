import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.Test;

/** The career's last round and its endings: RCS8L plays after round 7 lost, then the main menu, and the career is over. */
public class CareerEndingTest {

    /** From the main menu, PLAY > CAREER with this CAREER record (round 7, script offset at) in store. */
    private static void resumeRoundSeven(int at) throws Exception {
        Emulator.start();
        if (GameController.getState() != 4) {
            Emulator.toMainMenu();
        }
        Storage.writeRecord("CAREER", 1, new byte[] { 42, 7, 0, 0, (byte) (at >> 8), (byte) at, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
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
    }

    /** Waits up to 10 s for cond. */
    private static void await(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 1000 && !cond.call(); i++) {
            Thread.sleep(10);
        }
        assertTrue(cond.call());
    }

    @Test
    public void roundSevenLostPlaysTheLostEnding() throws Exception {
        resumeRoundSeven(271); // round 7's table command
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

    /**
     * '0' skips a cutscene once the level skip cheat is on (0 # 6 6 * then 0): round 7's goes to an
     * ending, as its script's end does, and the ending's to the menu.
     */
    @Test
    public void zeroSkipsRoundSevenToItsEndingAndTheEndingToTheMenu() throws Exception {
        resumeRoundSeven(0);
        await(() -> Overlay.currentRound == 7 && (Integer) Emulator.get(Overlay.class, "roundPhase") == 1);
        for (char key : "0#66*0".toCharArray()) {
            Emulator.press(key);
        }
        assertEquals("no skip before the cheat is on", 7, Overlay.currentRound);
        Emulator.press('0');
        await(() -> Overlay.currentRound == (Game.playerWon ? 8 : 9) && (Integer) Emulator.get(Overlay.class, "roundPhase") == 1);
        Emulator.press('0');
        for (long end = System.currentTimeMillis() + 60000; GameController.getState() != 4 && System.currentTimeMillis() < end; ) {
            Emulator.press(-5);
        }
        assertEquals(4, GameController.getState());
        assertFalse(Storage.exists("CAREER"));
    }
}
