/*
 * Sets up tournaments through the menus, then drives the engine directly, on one emulator started
 * once; methods run in name order. a steps the setup limits and starts a match, ending back at
 * state 4, from which b opens the grand tournament. c to e build a fresh six-seat match with
 * tournament() and check the blinds doubling, a save and reload during a hand, a loss on an empty
 * bank and fixed-limit stakes. f checks the stake index scale and blind table helpers.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The tournament (issue 9): setup through the menus, the grand tournament, rising blinds, the end. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TournamentTest {
    private static final int UP = -1, DOWN = -2, FIRE = -5;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Emulator.toMainMenu();
    }

    /** Moves the current list to action with DOWN, then selects it. */
    private static void choose(int action) throws Exception {
        // Gives up after 12 DOWN presses, so an action that is not there fails the assert instead
        // of looping forever.
        for (int i = 0; i < 12 && Emulator.screen().getAction() != action; i++) {
            Emulator.press(DOWN);
        }
        assertEquals(action, Emulator.screen().getAction());
        Emulator.press(FIRE);
    }

    /** Presses key n times on the open stepper of item, then checks its value and label. */
    private static void step(int item, int key, int n, int value, String label) throws Exception {
        for (int i = 0; i < n; i++) {
            Emulator.press(key);
        }
        // values holds the stepper index, and valueTexts holds the text shown for it.
        assertEquals(value, Menu.values[item]);
        assertEquals(label, new String(Menu.valueTexts[item]));
    }

    @Test
    public void a_setupStepsToTheLimitsKeepsTheFloorAndStarts() throws Exception {
        choose(0x102a);
        choose(176);
        Emulator.awaitState(14);
        Emulator.awaitFrames(2);
        choose(224);
        Emulator.awaitState(11);
        Emulator.press(FIRE);
        Emulator.awaitState(19);
        assertEquals(35, Emulator.screen().id);
        // stake: 900,000 at the top; at the bottom the floor of 40 x 250 holds it at 10,000
        choose(0x1009);
        // Eighteen UP presses reach index 59. Twenty DOWN presses would reach 39 but stop at 41,
        // the floor.
        step(9, UP, 18, 59, "900,000");
        step(9, DOWN, 20, 41, "10,000");
        Emulator.press(FIRE);
        assertEquals(10000, Game.baseValue);
        choose(0x100a);
        // Three DOWN presses stop at index 0 (5/10), and ten UP presses stop at 9 (5,000/10,000),
        // the two ends of the blind list.
        step(10, DOWN, 3, 0, "5/10");
        step(10, UP, 10, 9, "5,000/10,000");
        Emulator.press(FIRE);
        // the blinds raise the stake below their floor of 40 x 10,000
        assertEquals(54, Menu.values[9]);
        assertEquals("400,000", new String(Menu.valueTexts[9]));
        choose(0x1009);
        // Two DOWN presses leave 54, since the blinds' floor now holds the stake there.
        step(9, DOWN, 2, 54, "400,000");
        Emulator.press(FIRE);
        choose(0x100e);
        step(14, UP, 3, 5, "5");
        // Five DOWN presses from 5 stop at 1, the bottom of this stepper.
        step(14, DOWN, 5, 1, "1");
        Emulator.press(FIRE);
        choose(0x100c);
        choose(157);
        choose(0x100b);
        choose(153);
        choose(224);
        Emulator.awaitState(5);
        Emulator.awaitFrames(3);
        // Once the match starts, the setup values are in Game: the 400,000 stake is both baseValue
        // and bankroll, and the 10,000 blind is prices[1].
        assertEquals(1, Game.gameMode);
        assertEquals(400000, Game.baseValue);
        assertEquals(400000, Game.bankroll);
        assertEquals(10000, Game.prices[1]);
        assertTrue(Game.isFixedLimit());
        assertFalse(Game.isPotLimit());
        assertEquals(0x100a, Game.displayFlags);
        assertEquals(10000, Game.blind);
        assertEquals(6, Game.playerCount);
        GameController.setNextState((byte) 4);
        Emulator.awaitState(4);
        // Back at state 4 the emulator counts 800,000 chips, twice the stake.
        assertEquals(800000, Emulator.chips());
    }

    @Test
    public void b_grandTournamentSkipsSetupAndPlaysFixedValues() throws Exception {
        // Leaves the table that a left open, so this test starts from state 4.
        GameController.setNextState((byte) 4);
        Emulator.awaitState(4);
        choose(0x102a);
        choose(175);
        Emulator.awaitState(11);
        Emulator.press(FIRE);
        Emulator.awaitState(5);
        Emulator.awaitFrames(3);
        assertTrue(GameController.specialMode);
        // The grand tournament ignores setup: a stake of 83,333, a bankroll of five stakes, a
        // 2,000 blind, game type 0, no limit and fast mode.
        assertEquals(83333, Game.baseValue);
        assertEquals(5 * 83333, Game.bankroll);
        assertEquals(2000, Game.blind);
        assertEquals(0, Game.gameType);
        assertFalse(Game.isPotLimit() || Game.isFixedLimit());
        assertTrue(Game.fastMode);
        Game.inProgress = false; // leaves the table without the quit that would keep the match
        GameController.setNextState((byte) 4);
        Emulator.awaitState(4);
        // the opponents share the bankroll: each brings the player's stake
        assertEquals(6 * 83333, Emulator.chips());
    }

    /** A new six-seat tournament started on the engine while the menus idle. */
    private static void tournament() {
        Game.gameMode = 1;
        Game.fastMode = true;
        Game.currentStyle = 0;
        Game.prices[0] = 100;
        Game.prices[1] = 200;
        Game.baseValue = 5000;
        // From these values, c expects 5,000 in the player's bank and 3,000 in seat 5.
        Game.bankroll = 3 * 5000;
        Game.startMatch(true, new byte[] { 0, 0, 6, 0, 0, -1, -1, -1, -1 });
        Game.configure(true, false);
    }

    @Test
    public void c_blindsDoubleEveryTenHands() {
        tournament();
        assertEquals(5000, Game.player.bank.chips);
        assertEquals(3000, Game.players[5].bank.chips);
        assertEquals(0, Game.handCount);
        // With handCount one short of BLIND_HANDS, the next update deals hand 10 at a blind of
        // 200.
        Game.handCount = Game.BLIND_HANDS - 1;
        Game.update();
        assertEquals("hand 10", 200, Game.blind);
        // left during hand 10: the stakes go back to net winnings, and the hand is dealt again as hand 10
        Game.activeIndex = 0;
        // Action 4 of 1,000 puts chips in; adding totalSpent to netWinnings gives what the player
        // holds once the stakes are returned.
        Game.act(Game.player, 4, 1000);
        long net = Game.player.netWinnings + Game.player.totalSpent;
        Fighter.saveStats(Game.player); // as the pause does
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Game.save(new DataOutputStream(out));
        // A new Fighter for seat 0 reads the saved stats, so its netWinnings must show the stakes
        // returned.
        assertEquals(net, new Fighter(0, -1, 0, 0, false).netWinnings);
        assertTrue(Game.load(new DataInputStream(new ByteArrayInputStream(out.toByteArray()))));
        Game.configure(true, false);
        Game.update();
        // After the reload, handCount stays at BLIND_HANDS, so the interrupted hand is dealt again
        // rather than counted twice.
        assertEquals(Game.BLIND_HANDS, Game.handCount);
        assertEquals(200, Game.blind);
        // Ending the hand with phase 8 deals hand 11 with the blind at 400, betUnit following it,
        // and a pot of 600.
        Game.setPhase(8);
        Game.update();
        assertEquals(Game.BLIND_HANDS + 1, Game.handCount);
        assertEquals(400, Game.blind);
        assertEquals(400, Game.betUnit);
        assertEquals(600, Game.pot.chips);
        // From handCount 30 the next hand is 31, and the blind has doubled from 400 to 800 and
        // then to 1600.
        Game.handCount = 3 * Game.BLIND_HANDS;
        Game.setPhase(8);
        Game.update();
        assertEquals(1600, Game.blind);
    }

    @Test
    public void d_tournamentIsLostWhenThePlayerIsOut() {
        tournament();
        Game.player.bank.setAmount(0);
        Game.autoPlay = false;
        Overlay.actionPending = false;
        // With the bank at 0, autoplay off and no action pending, the update in phase 7 ends the
        // match as a loss.
        Game.setPhase(7);
        Game.update();
        assertTrue(Game.matchOver);
        assertFalse(Game.playerWon);
    }

    @Test
    public void e_fixedLimitBetsOneUnit() {
        tournament();
        Game.currentStyle = 2;
        Fighter f = Game.player;
        Game.currentBet = 600;
        f.spent = 200;
        // The call of 400 (the 600 bet less the 200 spent) plus one unit of 200 gives 600,
        // whatever the 5,000 asked.
        assertEquals(400 + 200, Game.stake(f, 4, 5000));
        Game.currentStyle = 1;
        assertTrue(Game.isPotLimit());
    }

    @Test
    public void f_stakeScaleSkipsTensAndKeepsTheFloor() {
        for (int i = 1; i < 60; i++) {
            // Tens are skipped: 20 comes back as index 21, and every other value comes back
            // unchanged.
            assertEquals(i % 10 == 0 ? i + 1 : i, Game.clampIndex(Game.toIndex(i)));
        }
        assertEquals(Game.toIndex(21), Game.toIndex(20));
        assertEquals(32, Game.clampIndex(1500));
        Game.prices[1] = 1;
        // With prices[1] at 1, stepping up from 19 skips 20, shows 100 and leaves the index at 21;
        // stepping down shows 90.
        assertEquals("19 up skips 20", "100", new String(GameController.formatOption(9, 20, true, false)));
        assertEquals(21, Menu.values[9]);
        assertEquals("90", new String(GameController.formatOption(9, 20, false, true)));
        Game.prices[1] = 250;
        // With the blind at 250, index 29 rises to the floor of 41, shown as 10,000, as in a.
        assertEquals("10,000", new String(GameController.formatOption(9, 29, false, true)));
        assertEquals(41, Menu.values[9]);
        int[] blinds = new int[2];
        // splitRange fills the small and big blind: index 0 gives 5 and 10, and index 4 gives 100
        // and 200.
        Game.splitRange(0, blinds);
        assertArrayEquals(new int[] { 5, 10 }, blinds);
        Game.splitRange(4, blinds);
        assertArrayEquals(new int[] { 100, 200 }, blinds);
    }
}
