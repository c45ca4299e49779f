/*
 * Plays a quick game at the table through the emulator; NAME_ASCENDING runs a_ to f_ in order, and
 * they share game state. b_ quits while keeping a save and records the seats in the static fields,
 * c_ continues and compares them, d_ starts anew and deletes the save, and e_ checks the save that
 * d_'s quit left. turn() presses through prompts until the player's action menu is up, and quit()
 * works the pause menu. f_ round-trips Fighter state without the menus.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A quick game through the menus: the action menu, pause, quit, continue and new; each step goes on from the last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuickTableTest {
    private static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5, BACK = -7;
    /**
     * Seat names, stacks and the dealer seat recorded in b_ before quitting, and compared in c_
     * after continuing.
     */
    private static String[] names;
    private static int[] stacks;
    private static int dealer;

    @BeforeClass
    public static void openTable() throws Exception {
        Emulator.start();
        Emulator.toMainMenu();
        // Fast mode speeds up the way in; tests switch it off where the pace of opponents matters.
        Game.fastMode = true;
        Emulator.press(FIRE);
        Emulator.press(FIRE);
        Emulator.awaitState(14);
        // Two DOWNs and FIRE on the name screen reach state 15, and UP+FIRE reaches the table in
        // state 5.
        Emulator.press(DOWN);
        Emulator.press(DOWN);
        Emulator.press(FIRE);
        Emulator.awaitState(15);
        Emulator.press(UP);
        Emulator.press(FIRE);
        Emulator.awaitState(5);
    }

    /** Answers the prompts until the player's action menu is up; returns its three actions. */
    private static byte[] turn() throws Exception {
        // Up to 3000 polls of 10 ms each, plus press time; every pending prompt gets FIRE, and a
        // never-coming turn throws.
        for (int i = 0; i < 3000; i++) {
            if (Overlay.actionPending) {
                Emulator.press(FIRE);
            } else if (Game.player.acting && Game.textEntry == null && Game.activeIndex == 0) {
                // Returns Fighter.actionPlan itself; its three entries are the slots that choose()
                // picks by the number of RIGHT presses.
                return Fighter.actionPlan;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no turn");
    }

    private static void choose(int slot) throws Exception {
        // Slot n is n RIGHT presses then FIRE, so choose(2) is RIGHT, RIGHT, FIRE.
        for (int i = 0; i < slot; i++) {
            Emulator.press(RIGHT);
        }
        Emulator.press(FIRE);
    }

    /** Waits at normal speed until the first hand is dealt, before anyone acts. */
    private static void dealt() throws Exception {
        Game.fastMode = false;
        Emulator.awaitState(5);
        // activeIndex stays below 0 until the first hand is dealt.
        while (Game.activeIndex < 0) {
            Thread.sleep(5);
        }
    }

    private static int dealer() throws Exception {
        // dealer is private to Game, so it is read by reflection.
        Field f = Game.class.getDeclaredField("dealer");
        f.setAccessible(true);
        return f.getInt(null);
    }

    /** From the paused table: quit (the fourth item), then confirm or go back. */
    private static void quit(boolean confirm) throws Exception {
        Emulator.awaitState(6);
        // The pause screen is 27 during a match and 26 otherwise; its fourth item is three DOWNs
        // away and opens state 11, where FIRE goes to 4 and BACK to 6.
        assertEquals(Game.inProgress ? 27 : 26, Emulator.screen().id);
        Emulator.press(DOWN);
        Emulator.press(DOWN);
        Emulator.press(DOWN);
        Emulator.press(FIRE);
        Emulator.awaitState(11);
        Emulator.press(confirm ? FIRE : BACK);
        Emulator.awaitState(confirm ? 4 : 6);
    }

    @Test
    public void a_betsATypedAmountRefusesAnEmptyOneAndFolds() throws Exception {
        Game.fastMode = false; // the opponents wait their turn, so the bet is seen before the hand ends
        byte[] plan;
        // Takes slot 1 until a turn's third action is 0 or 4, then bets with slot 2.
        while ((plan = turn())[2] != 0 && plan[2] != 4) {
            choose(1);
        }
        // Chips and the amount owed are taken before the bet so that the bet can be checked
        // exactly.
        int chips = Game.player.bank.chips, toCall = Game.currentBet - Game.player.spent;
        choose(2);
        assertNotNull(Game.textEntry);
        // Confirming empty text places no bet, and the same turn comes back.
        Emulator.press(FIRE);
        turn();
        assertEquals("an empty amount is refused", chips, Game.player.bank.chips);
        choose(2);
        // UP types a blind, 0 makes it ten
        Emulator.press(UP);
        Emulator.press('0');
        Emulator.press(FIRE);
        // The call and ten units leave the stack; for example 1000 chips, 20 to call and a unit of
        // 5 give 1000 - 20 - 50 = 930.
        assertEquals(chips - toCall - 10 * Game.betUnit, Game.player.bank.chips);
        // On the next turn the first action is 2; choosing slot 0 makes the player inactive.
        assertEquals(2, turn()[0]);
        choose(0);
        assertFalse(Game.player.active);
    }

    @Test
    public void b_pauseResumesTheTurnAndQuitKeepsTheMatch() throws Exception {
        turn();
        // Pausing with BACK and resuming with FIRE must keep the action menu's row and the
        // player's turn.
        int row = GameController.menuRow;
        Emulator.press(BACK);
        Emulator.awaitState(6);
        Emulator.press(FIRE);
        Emulator.awaitState(5);
        assertEquals(row, GameController.menuRow);
        assertTrue(Game.player.acting);
        Emulator.press(BACK);
        // Backing out of the quit prompt returns to pause screen 27, since the match is still in
        // progress.
        quit(false);
        assertEquals(27, Emulator.screen().id);
        names = new String[Game.playerCount];
        stacks = new int[Game.playerCount];
        for (int i = 0; i < Game.playerCount; i++) {
            names[i] = Game.players[i].name;
            // Chips plus totalSpent counts stakes already put in this hand, so the total matches
            // after continuing whatever the hand's progress.
            stacks[i] = Game.players[i].bank.chips + Game.players[i].totalSpent;
        }
        dealer = dealer();
        // A confirmed quit leaves the GAME_QUICK save that c_ and d_ rely on.
        quit(true);
        assertTrue(Storage.exists("GAME_QUICK"));
    }

    @Test
    public void c_continueDealsTheSameSeatsAgain() throws Exception {
        // Two FIREs from the main menu reach state 20 and screen 30, where FIRE continues the
        // saved match.
        Emulator.press(FIRE);
        Emulator.press(FIRE);
        Emulator.awaitState(20);
        assertEquals(30, Emulator.screen().id);
        Emulator.press(FIRE);
        dealt();
        assertEquals(names.length, Game.playerCount);
        assertSame(Game.player, Game.players[0]);
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], Game.players[i].name);
            assertEquals(stacks[i], Game.players[i].bank.chips + Game.players[i].totalSpent);
        }
        assertEquals(dealer, dealer());
        // Quitting again saves the match once more for d_.
        Game.fastMode = true;
        turn();
        Emulator.press(BACK);
        quit(true);
    }

    @Test
    public void d_newAsksFirstAndDeletesTheSave() throws Exception {
        Emulator.press(FIRE);
        Emulator.press(FIRE);
        Emulator.awaitState(20);
        // DOWN+FIRE on screen 30 asks first, in state 11; BACK returns to screen 30 with the save
        // kept.
        Emulator.press(DOWN);
        Emulator.press(FIRE);
        Emulator.awaitState(11);
        Emulator.press(BACK);
        Emulator.awaitState(20);
        assertEquals(30, Emulator.screen().id);
        assertTrue(Storage.exists("GAME_QUICK"));
        // DOWN, FIRE, FIRE confirms the new game; once the hand is dealt the save is gone and
        // every stack equals Preference.mode.
        Emulator.press(DOWN);
        Emulator.press(FIRE);
        Emulator.press(FIRE);
        dealt();
        assertFalse(Storage.exists("GAME_QUICK"));
        for (int i = 0; i < Game.playerCount; i++) {
            assertEquals(Preference.mode, Game.players[i].bank.chips + Game.players[i].totalSpent);
        }
        Game.fastMode = true;
        // This quit saves mid-hand, and e_ reads that record from the main menu.
        turn();
        Emulator.press(BACK);
        quit(true);
    }

    /** At the main menu: a mid-hand save gives the stakes back, and loading it saves the same bytes. */
    @Test
    public void e_saveLoadRoundTrip() throws Exception {
        byte[] saved = Storage.readRecord("GAME_QUICK", 1);
        // Loading must rebuild seat 0 as Game.player and mark the match in progress; saving right
        // away must reproduce the record byte for byte.
        assertTrue(Game.load(new DataInputStream(new ByteArrayInputStream(saved))));
        assertSame(Game.player, Game.players[0]);
        assertTrue(Game.inProgress);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Game.save(new DataOutputStream(out));
        assertArrayEquals(saved, out.toByteArray());
        int total = 0;
        for (int i = 0; i < Game.playerCount; i++) {
            total += Game.players[i].bank.chips;
        }
        assertEquals(Game.playerCount * Preference.mode, total);
        // Cleared so that no later start treats this loaded match as one in play.
        Game.inProgress = false;
    }

    private static byte[] state(Fighter f) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Serialises one fighter through writeState into bytes for comparison.
        f.writeState(new DataOutputStream(out));
        return out.toByteArray();
    }

    @Test
    public void f_fighterStateRoundTripForTableAndGeneratedFighters() throws Exception {
        // Claims slot 2 before building the table fighter, which must keep index 2.
        Fighter.claimSlot(2);
        Fighter table = new Fighter(1, 2, 30, 40, false);
        // mode 2 skips the table slots, so this one gets a generated style index
        Game.gameMode = 2;
        Fighter generated = new Fighter(1, -1, 50, 60, false);
        Game.gameMode = 0;
        table.bank.setAmount(1234);
        generated.bank.setAmount(567);
        for (Fighter f : new Fighter[] { table, generated }) {
            byte[] bytes = state(f);
            // Each fighter is read into a fresh one and written again; identical bytes show that
            // readState restores every field writeState stores.
            Fighter back = new Fighter(1, -1, 0, 0, true);
            back.readState(new DataInputStream(new ByteArrayInputStream(bytes)));
            assertEquals(f.name, back.name);
            assertEquals(f.bank.chips, back.bank.chips);
            assertEquals(f.posY, back.posY);
            assertArrayEquals(bytes, state(back));
        }
        assertEquals(2, table.index);
        // A generated fighter's index falls in 0 to 15.
        assertTrue(generated.index >= 0 && generated.index < 16);
    }
}
