import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The career as a user plays it (issue 10): intro, round 1 won, round 2 lost and resumed;
 * then the rules under it, in the same emulator. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CareerTest {
    static Object call(String name) throws Exception {
        Method m = Overlay.class.getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(null);
    }

    /** Main menu -> play -> career; a first career passes the name screen and menu 8 (DOWN = guided). */
    static void openCareer(boolean first, boolean guided) throws Exception {
        Emulator.press(-5);
        for (int i = 0; i < 3; i++) {
            Emulator.press(-2);
        }
        Emulator.press(-5);
        if (first) {
            Emulator.awaitState(14);
            Emulator.press(-2);
            Emulator.press(-2);
            Emulator.press(-5);
            Emulator.awaitState(16);
            assertEquals(8, Emulator.screen().id);
            if (guided) {
                Emulator.press(-2);
            }
        } else {
            Emulator.awaitState(20);
        }
        Emulator.press(-5);
        Emulator.awaitState(5);
    }

    /** Presses FIRE (RIGHT first at the table: call) until cond holds; none while the player's turn is opening. */
    static void playUntil(java.util.concurrent.Callable<Boolean> cond) throws Exception {
        for (long end = System.currentTimeMillis() + 120000; !cond.call() && System.currentTimeMillis() < end; ) {
            if (Overlay.gameState == 1 && Game.players[0].acting) {
                if (Emulator.get(Overlay.class, "activeMenu") == null) {
                    Thread.sleep(20); // the action menu opens a frame after the turn starts
                    continue;
                }
                Emulator.press(-4);
            } else if (Overlay.gameState == 1 && Game.phase == 1 && Game.activeIndex == 0) {
                Thread.sleep(20); // the player's turn opens in the next update: a FIRE now would fold it
                continue;
            }
            Emulator.press(-5);
        }
        assertTrue("over " + Game.matchOver + " pend " + Overlay.actionPending + " dlg " + Overlay.dialogOpen + " me " + Game.players[0].bank.chips + " hands " + Game.handsPlayed + " phase " + Game.phase + " state " + Overlay.gameState + " round " + Overlay.currentRound, cond.call());
    }

    @Test
    public void a_careerWinsRoundOneLosesRoundTwoAndResumesIt() throws Exception {
        Emulator.start();
        Emulator.toMainMenu();
        openCareer(true, false);
        assertFalse(Game.careerOption);
        assertEquals(0, Overlay.currentRound);
        Game.fastMode = true;
        playUntil(() -> Overlay.gameState == 1);
        assertEquals(1, Overlay.currentRound);
        assertEquals(6, Game.playerCount);
        assertEquals(0, Game.players[1].index);
        assertEquals("LACROIX", Game.players[1].name);
        assertEquals(6 * 1000, Emulator.chips());
        assertSame(Game.backdropImage, Emulator.get(Overlay.class, "backdropImage"));
        assertTrue(Storage.exists("CAREER"));
        Game.alwaysWin = true;
        Game.allInRounds = 10000;
        playUntil(() -> Overlay.currentRound == 2);
        assertEquals(5, Overlay.gameState);
        assertTrue(Game.playerWon);
        // round 2: into its match, then lose it
        playUntil(() -> Overlay.gameState == 1);
        assertEquals(6 * 10000, Emulator.chips());
        assertEquals(2, Game.players[1].index);
        int resumeAt = (Integer) Emulator.get(Overlay.class, "scriptPos") - 1;
        Game.alwaysWin = false;
        playUntil(() -> Game.players[0].acting && Game.phase == 1);
        Game.players[0].bank.setAmount(0);
        Emulator.press(-5); // the first action: fold
        playUntil(() -> GameController.getState() == 4);
        assertFalse(Game.playerWon);
        // the next career start continues round 2 from the CAREER record
        openCareer(false, false);
        assertEquals(2, Overlay.currentRound);
        playUntil(() -> Overlay.gameState == 1);
        assertEquals(2, Game.players[1].index);
        assertEquals(resumeAt + 1, Emulator.get(Overlay.class, "scriptPos"));
    }

    @Test
    public void b_restoreCareerNeedsItsOwnRecord() throws Exception {
        Storage.delete("CAREER");
        assertEquals(false, call("restoreCareer"));
        Storage.writeRecord("CAREER", 1, new byte[] { 7, 3, 0, 0, 0, 10 });
        assertEquals(false, call("restoreCareer"));
        Storage.writeRecord("CAREER", 1, new byte[] { 42, 3 });
        assertEquals(false, call("restoreCareer"));
        Storage.writeRecord("CAREER", 1, new byte[] { 42, 3, 0, 0, 1, 0, 2, 0, 0, 0, 0, 0, 1, 30, 4, 1 });
        assertEquals(true, call("restoreCareer"));
        assertEquals(3, Overlay.currentRound);
        assertEquals(256, Emulator.get(Overlay.class, "savedScriptPos"));
        assertEquals(2, Overlay.sideQuestDone[0]);
        assertEquals(30, Overlay.winCount);
        assertTrue(Game.careerOption);
    }

    @Test
    public void c_runScriptObeysEachCommand() throws Exception {
        CooldownBar.initSlots();
        call("layoutRowsDefault");
        CooldownBar.textTable = GameController.textTable;
        Overlay.sideQuestDone[0] = 2;
        Overlay.sideQuestDone[1] = 0;
        byte[] s = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 0,
                14, 1, 1, 2, 1, 0, 0, 0, 9, 1, 3, 4, 0, 2, 0, 3, 1, 0,
                5, 2, 7, 0, 4, 0, 9, 0, 4, 1, 2, -1, 11, 7, 12,
                10, 100, 10, 101, 13, 13, 6, 0, 50 };
        Field data = Overlay.class.getDeclaredField("scriptData");
        data.setAccessible(true);
        data.set(null, s);
        Field pos = Overlay.class.getDeclaredField("scriptPos");
        pos.setAccessible(true);
        pos.set(null, 10);
        assertEquals(true, call("runScript"));
        // 14 loaded, 1 layout, 2 slot, 3 label, 5 fighter, 4 drift, 11 stop, 7 sound, 10 quest 0 done,
        // 10 quest 1 not done (skips the next 13), and the 13 after it waits for a key
        assertEquals(1, Overlay.scriptMode);
        assertEquals(-1, CooldownBar.stage);
        assertEquals(1, Overlay.sideQuestFlag);
        assertFalse(Overlay.jokerUnlocked);
        assertEquals(s.length - 4, Emulator.get(Overlay.class, "scriptPos"));
        Overlay.actionPending = false;
        assertEquals(true, call("runScript"));
        assertTrue(Overlay.actionPending);
        assertEquals(true, call("runScript"));
        assertEquals(true, call("runScript"));
        Thread.sleep(100);
        assertEquals(false, call("runScript"));
    }

    /** A new career (no CAREER record) starts without the last one's side quests and counts. */
    @Test
    public void d_newCareerStartsAfresh() throws Exception {
        Storage.delete("CAREER");
        Overlay.winCount = 9;
        Overlay.jokerUnlocked = true;
        Overlay.startGame();
        assertArrayEquals(new byte[6], Overlay.sideQuestDone);
        assertEquals(0, Overlay.sideQuestFlag + Overlay.winCount + Overlay.lossCount);
        assertFalse(Overlay.jokerUnlocked);
    }
}
