/*
 * Drives Game straight through its static fields and act, without key presses: the emulator starts
 * once, each test gets a fresh three-seat table at round 1 with 1000 chips a seat, and the helpers
 * fix hole cards and a board before finishHand settles the pot. Game's state is static and shared,
 * so each test relies on that reset.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Betting rules of the table, run on Game while the emulator idles in the menus. */
public class BettingTest {

    /**
     * Seat 0's Fighter goes into Game.player once the emulator reaches state 9.
     */
    @BeforeClass
    public static void startEmulator() throws Exception {
        Emulator.start();
        Emulator.awaitState(9);
        Game.player = new Fighter(0, -1, Game.seatX(0), Game.seatY(0), false);
    }

    /** A three-seat table after the deal, then set to round 1 with no bets and the given stacks. */
    @Before
    public void table() {
        // After the deal, pot, bets and round are reset; a blind and bet unit of 20 make 20 the
        // smallest raise.
        Game.gameMode = 0;
        Game.fastMode = true;
        Game.gameType = 0;
        Game.alwaysWin = false;
        Game.startMatch(true, new byte[] { 0, 0, 3, 0, 0, -1, -1, -1, -1 });
        Game.configure(true, false);
        Game.update();
        Game.pot.setAmount(0);
        Game.currentBet = 0;
        Game.betsThisRound = 0;
        Game.round = 1;
        Game.blind = Game.betUnit = 20;
        // Seats 1 and 2 become fresh, active opponents; every seat gets 1000 chips with nothing
        // spent.
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                // seats that act as told, like the player
                Game.players[i] = new Fighter();
                Game.players[i].bank = new Wallet(2);
                Game.players[i].nameChars = new char[] { 'A' };
                Game.players[i].active = Game.players[i].alive = true;
            }
            Game.players[i].spent = Game.players[i].totalSpent = 0;
            Game.players[i].bank.setAmount(1000);
        }
    }

    /**
     * Takes rank before suit, while Card takes suit first.
     */
    private static void cards(int seat, int r1, int s1, int r2, int s2) {
        History h = Game.players[seat].history;
        h.cards.removeAllElements();
        h.cards.addElement(new Card(s1, r1));
        h.cards.addElement(new Card(s2, r2));
    }

    /**
     * Board suits run 0,1,0,1,1; every history is refreshed here, so call this after cards.
     */
    private static void board(int... ranks) {
        Game.board.cards.removeAllElements();
        for (int i = 0; i < ranks.length; i++) {
            Game.board.cards.addElement(new Card(i == 4 ? 1 : i & 1, ranks[i]));
        }
        for (int i = 0; i < 3; i++) {
            Game.players[i].history.refresh();
        }
    }

    private static void act(int seat, int code, int amount) {
        Game.activeIndex = seat;
        Game.act(Game.players[seat], code, amount);
    }

    @Test
    public void callAllInForLessMakesASidePot() {
        Game.players[2].bank.setAmount(50);
        // Pot: 200 + seat 2's whole 50 + 200 = 450.
        act(1, 0, 200);
        act(2, 3, 0);
        act(0, 3, 0);
        assertEquals(0, Game.players[2].bank.chips);
        assertEquals(50, Game.players[2].spent);
        assertEquals(200, Game.currentBet);
        assertEquals(450, Game.pot.chips);
        // seat 2 has the best hand but only wins what it could match from each player
        board(0, 5, 9, 11, 1);
        cards(2, 12, 2, 12, 3);
        cards(1, 11, 2, 3, 3);
        cards(0, 2, 2, 3, 2);
        // Called again so the refresh sees the hole cards just set.
        board(0, 5, 9, 11, 1);
        Game.finishHand();
        // Seat 2 takes 50 from each stake, 150; seat 1, pairing the board's 11, takes the other
        // 300.
        assertEquals(150, Game.players[2].bank.chips);
        assertEquals(800 + 300, Game.players[1].bank.chips);
        assertEquals(800, Game.players[0].bank.chips);
        assertEquals(0, Game.pot.chips);
        assertEquals(7, Game.phase);
    }

    @Test
    public void uncalledChipsGoBackAndWinNothing() throws Exception {
        Fighter me = Game.players[0];
        long net = me.netWinnings;
        int handsWon = me.handsWon;
        Game.players[1].bank.setAmount(100);
        // Seat 1 can match only 100 of the 300; it wins 200, and seat 0 ends at 1000 - 300 + 200 =
        // 900, down 100.
        act(0, 0, 300);
        act(1, 3, 0);
        act(2, 2, 0);
        cards(1, 12, 2, 12, 3);
        cards(0, 2, 2, 3, 2);
        board(0, 5, 9, 11, 1);
        Game.finishHand();
        // seat 1 wins what it matched; the 200 nobody called come back to the player, who lost
        assertEquals(200, Game.players[1].bank.chips);
        assertEquals(900, me.bank.chips);
        assertEquals(net - 100, me.netWinnings);
        assertEquals(handsWon, me.handsWon);
        // messageLines is private, hence the reflection.
        char[][] lines = (char[][]) Emulator.get(Overlay.class, "messageLines");
        assertEquals("A " + new String(Game.players[1].floatText), new String(lines[0]));
    }

    /** An opponent far ahead of the table in the last round bets its stack or half of it, as the coin falls. */
    @Test
    public void strongOpponentBetsAllOrHalfInTheLastRound() throws Exception {
        Fighter f = Game.players[1];
        // kind is private, so reflection makes seat 1 kind 1.
        Field kind = Fighter.class.getDeclaredField("kind");
        kind.setAccessible(true);
        kind.setInt(f, 1);
        Game.round = 3;
        Game.averageStrength = Game.averageStack = 100;
        f.handStrength = 300;
        TreeSet<Integer> bets = new TreeSet<Integer>();
        // Each draw restores stack and bets, so only the random choice differs; 500 is half of
        // 1000.
        for (int i = 0; i < 40; i++) {
            f.bank.setAmount(1000);
            f.spent = Game.currentBet = Game.betsThisRound = Game.raiseCount = 0;
            f.planActions();
            Game.activeIndex = 1;
            f.decideAction(0);
            bets.add(Game.betAmount);
        }
        assertEquals("[500, 1000]", bets.toString());
    }

    @Test
    public void raiseIsCappedByThePotUnderPotLimit() {
        Fighter f = Game.players[0];
        Game.pot.setAmount(100);
        Game.currentBet = 40;
        f.spent = 10;
        // gameType 0: 30 to call (40 - 10) plus the raise; a raise of 5 is lifted to 20.
        assertEquals(30 + 500, Game.stake(f, 4, 500));
        assertEquals(30 + 20, Game.stake(f, 4, 5));
        Game.gameType = 1;
        assertTrue(Game.isPotLimit());
        // Pot limit caps the raise at the pot of 100: 30 + 100 = 130, leaving a bet of 140, a bank
        // of 870 and a pot of 230.
        assertEquals(130, Game.stake(f, 4, 500));
        act(0, 4, 130);
        assertEquals(140, Game.currentBet);
        assertEquals(870, f.bank.chips);
        assertEquals(230, Game.pot.chips);
    }

    @Test
    public void equalHandsSplitThePot() {
        // An odd chip: 1 + 101 + 101 = 203 cannot split evenly.
        Game.players[0].totalSpent = 1;
        Game.pot.setAmount(1);
        act(1, 0, 101);
        act(2, 3, 0);
        act(0, 2, 0);
        cards(1, 0, 0, 1, 1);
        cards(2, 0, 2, 1, 3);
        // Whatever seats 1 and 2 hold, the test expects their hands to tie on this board.
        board(12, 11, 10, 9, 8);
        Game.finishHand();
        assertEquals(2000 + 1, Game.players[1].bank.chips + Game.players[2].bank.chips);
        assertEquals(1, Math.abs(Game.players[1].bank.chips - Game.players[2].bank.chips));
        assertEquals(1000, Game.players[0].bank.chips);
    }

    @Test
    public void matchEndsWhenNoOpponentHasChips() {
        // Seat 2 is broke and seat 1 stakes its last 100, so after the hand no opponent has chips.
        Game.players[1].bank.setAmount(100);
        Game.players[2].bank.setAmount(0);
        act(1, 0, 100);
        act(0, 3, 0);
        cards(0, 12, 0, 12, 1);
        cards(1, 2, 0, 3, 1);
        board(0, 5, 9, 11, 1);
        Game.autoPlay = false;
        // A save is written first so its absence afterwards shows the finished match removed it.
        Storage.writeRecord("GAME_QUICK", 1, new byte[1]);
        Game.finishHand();
        Overlay.actionPending = false;
        Game.update();
        assertTrue(Game.matchOver);
        assertTrue(Game.playerWon);
        assertFalse(Game.inProgress);
        assertFalse("a finished match leaves no save", Storage.exists("GAME_QUICK"));
        // resume after the match puts Game in phase 2.
        Game.resume();
        assertEquals(2, Game.phase);
    }
}
