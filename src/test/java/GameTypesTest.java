import static org.junit.Assert.*;


import org.junit.BeforeClass;
import org.junit.Test;

/** The seven game types: each type's deck, hole cards and best-hand rules, on Game and History. */
public class GameTypesTest {

    @BeforeClass
    public static void startEmulator() throws Exception {
        BettingTest.startEmulator();
    }

    private static Object field(String name) throws Exception {
        return Emulator.get(Game.class, name);
    }

    /** A three-seat quick game of type t, its first hand dealt. */
    private static void deal(int t) {
        GameController.variant = (byte) t;
        Game.gameMode = 0;
        Game.fastMode = true;
        Game.startMatch(true, new byte[] { 0, 0, 3, 0, 0, -1, -1, -1, -1 });
        Game.configure(true, false);
        Game.update();
    }

    /** The hole cards evaluated with the board under game type t. */
    private static History hand(int t, String hole, String board) {
        Game.gameType = t;
        Game.board = HistoryTest.cards(board);
        History h = HistoryTest.cards(hole);
        h.refresh();
        return h;
    }

    @Test
    public void eachTypeDealsItsHoleCardsFromItsDeck() throws Exception {
        int[] hole = { 2, 2, 3, 3, 4, 2, 2 };
        for (int t = 0; t < 7; t++) {
            deal(t);
            assertEquals(t, Game.gameType);
            assertEquals("info page " + t, hole[t], Game.holeCardCounts[t]);
            Card[] deck = (Card[]) field("deck");
            assertEquals(t == 6 ? 53 : 52, deck.length);
            int jokers = 0;
            for (int i = 0; i < deck.length; i++) {
                jokers += deck[i].rank == 13 ? 1 : 0;
                for (int j = 0; j < i; j++) {
                    assertFalse(deck[i].sameCardAs(deck[j]));
                }
            }
            assertEquals(t == 6 ? 1 : 0, jokers);
            for (int i = 0; i < 3; i++) {
                assertEquals("type " + t, hole[t], Game.players[i].history.cards.size());
            }
        }
    }

    @Test
    public void pineappleDiscardsOneHoleCardAfterTheFlop() throws Exception {
        deal(2);
        java.util.Arrays.fill((boolean[]) field("pending"), false);
        Game.update();
        assertEquals(1, Game.round);
        assertEquals(3, Game.board.cards.size());
        assertEquals(2, Game.players[1].history.cards.size());
        assertEquals(2, Game.players[2].history.cards.size());
        // the player picks his in phase 9 before the betting goes on
        assertEquals(9, Game.phase);
        History h = Game.player.history;
        assertEquals(3, h.cards.size());
        assertTrue(h.get(0).selected);
        Card gone = h.get(2);
        h.pick(2);
        assertEquals(1, Game.phase);
        assertEquals(2, h.cards.size());
        assertFalse(h.cards.contains(gone));
        assertNotNull(h.bestCards[4]);
        // an opponent keeps the hole cards that make his best hand
        History o = hand(2, "2C AS AH", "KD QC 7H");
        o.discard();
        assertEquals(1, o.handType);
        assertEquals(12, o.get(0).rank);
        assertEquals(12, o.get(1).rank);
    }

    @Test
    public void lowballPaysTheLowestHandAceToFive() {
        new BettingTest().table();
        String board = "3H 4D 5S KC KD";
        History wheel = hand(3, "AC 2D", board), seven = hand(3, "6C 7C", board), king = hand(3, "AH AD", board);
        // the aces play low; straights and flushes do not count; the kings and the paired ace stay out
        assertEquals(0, wheel.handType);
        assertEquals(3, wheel.highRank);
        assertEquals(0, king.handType);
        assertEquals(11, king.highRank);
        assertTrue(wheel.compareTo(seven) > 0);
        assertTrue(seven.compareTo(king) > 0);
        assertEquals(0, wheel.compareTo(hand(3, "AH 2H", "3H 4H 5H KC KD")));
        assertTrue(hand(3, "9C 8D", "3H 3D 9S KC KD").compareTo(king) < 0);
        // the AI weighs a good low as a strong hand
        assertTrue(wheel.strength() > seven.strength() && seven.strength() > king.strength());
        // the pot goes to the lowest hand
        for (int i = 0; i < 3; i++) {
            Game.players[i].totalSpent = 100;
        }
        Game.pot.setAmount(300);
        Game.players[0].history = hand(3, "6C 7C", board);
        Game.players[1].history = hand(3, "AH AD", board);
        Game.players[2].history = hand(3, "AC 2D", board);
        Game.finishHand();
        assertEquals(1300, Game.players[2].bank.chips);
        assertEquals(1000, Game.players[0].bank.chips);
    }

    @Test
    public void omahaUsesExactlyTwoHoleCards() {
        // hold'em would make a royal flush with three of these hole cards
        History h = hand(4, "AS AH KS QS", "JS TS 2S 2H 7D");
        assertEquals(5, h.handType);
        int fromHand = 0;
        for (int i = 0; i < 5; i++) {
            fromHand += h.cards.contains(h.bestCards[i]) ? 1 : 0;
        }
        assertEquals(2, fromHand);
        assertEquals(9, hand(0, "AS AH KS QS", "JS TS 2S 2H 7D").handType);
        // four hearts on the board and one in the hand make no flush
        assertEquals(0, hand(4, "AH KC 7D 8C", "2H 5H 9H JH QS").handType);
    }

    @Test
    public void deucesAreWild() {
        History quads = hand(5, "2C 2D", "AS KS 7H 7D 4C");
        assertEquals(7, quads.handType);
        assertEquals(5, quads.highRank);
        assertEquals(12, quads.bestCards[4].rank);
        assertEquals(2, hand(0, "2C 2D", "AS KS 7H 7D 4C").handType);
        assertEquals(9, hand(5, "2C 9D", "AS KS QS JS 4C").handType);
        assertTrue(quads.compareTo(hand(5, "2C 3D", "AS KS 7H 7D 4C")) > 0);
    }

    @Test
    public void theJokerIsWild() {
        assertEquals(7, hand(6, "*J 9D", "AH AS AC KD 3S").handType);
        History straight = hand(6, "*J 9D", "TC JH QS 3D 4D");
        assertEquals(4, straight.handType);
        assertEquals(11, straight.highRank);
        assertEquals(13, straight.bestCards[0].rank);
        assertEquals(5, hand(6, "*J 9D", "TD 2D 6D 3C 4S").handType);
    }
}
