import static org.junit.Assert.*;

import org.junit.Test;

/** Hand evaluation and comparison: every hand type, kickers and ties. */
public class HistoryTest {

    /** Cards as "AS KD TH 2C": rank then suit (H D S C as Card.suitNames); "*J" is the joker. */
    static History cards(String cards) {
        History h = new History();
        String[] parts = cards.split(" ");
        for (int i = 0; i < parts.length; i++) {
            String p = parts[i];
            int rank = "23456789TJQKA*".indexOf(p.charAt(0));
            h.cards.addElement(new Card(Math.max(0, "HDSC".indexOf(p.charAt(1))), rank));
        }
        return h;
    }

    private static History hand(String cards) {
        History h = cards(cards);
        h.refresh();
        return h;
    }

    @Test
    public void everyHandTypeFromSevenCards() {
        String[] hands = {
            "2H 5D 7S 9C JH KD 3S", "2H 2D 7S 9C JH KD 3S", "2H 2D 7S 7C JH KD 3S",
            "2H 2D 2S 9C JH KD 3S", "2H 3D 4S 5C 6H KD KS", "2H 7H 9H JH KH 2D 2S",
            "2H 2D 2S 9C 9H KD 3S", "2H 2D 2S 2C JH KD 3S", "5S 6S 7S 8S 9S 2D 2H",
            "TS JS QS KS AS 2D 2H" };
        for (int type = 0; type < hands.length; type++) {
            History h = hand(hands[type]);
            assertEquals(hands[type], type, h.handType);
            assertEquals(type, h.labelCode);
            assertNotNull(h.bestCards[4]);
            if (type > 0) {
                assertTrue(hands[type], h.compareTo(hand(hands[type - 1])) > 0);
            }
        }
        assertEquals(11, hand(hands[0]).highRank);
        assertEquals(7, hand(hands[8]).highRank);
    }

    @Test
    public void bestFiveAndKickersDecide() {
        // the wheel is five high and loses to a six-high straight
        History wheel = hand("AH 2D 3S 4C 5H 9D 9S");
        assertEquals(4, wheel.handType);
        assertEquals(3, wheel.highRank);
        assertTrue(hand("2D 3S 4C 5H 6D 9S 9C").compareTo(wheel) > 0);
        // two trips make a full house of the higher trips over the best pair
        History full = hand("KH KD KS 2C 2H 2D QS");
        assertEquals(6, full.handType);
        assertEquals(11, full.bestCards[0].rank);
        assertEquals(0, full.bestCards[4].rank);
        // three pairs: the fifth card is the best card left
        History twoPair = hand("KH KD 3S 3C 2H 2D AS");
        assertEquals(12, twoPair.bestCards[4].rank);
        // same pair, the kicker decides; same five cards tie
        assertTrue(hand("AH AD KS 7C 5H 3D 2S").compareTo(hand("AS AC QS 7D 5C 3H 2D")) > 0);
        assertEquals(0, hand("9H 9D KS QC JH 3D 2S").compareTo(hand("9S 9C KH QD JS 4D 2D")));
        // a flush compares card by card
        assertTrue(hand("AH JH 9H 6H 2H KD").compareTo(hand("AD JD 9D 5D 4D KS")) > 0);
    }

    @Test
    public void copyAndStorageKeepTheBestFive() throws Exception {
        History h = hand("QH QD QS 4C 4H 9D 2S");
        History copy = new History(h);
        assertEquals(0, copy.compareTo(h));
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        h.write(new java.io.DataOutputStream(bytes));
        History read = new History();
        read.read(new java.io.DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(6, read.handType);
        assertEquals(7, read.cards.size());
        assertEquals(0, read.compareTo(h));
    }
}
