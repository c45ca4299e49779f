import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * A hand of cards, or the board, with its evaluation. handType: 0 high card, 1 one pair, 2 two
 * pair, 3 three of a kind, 4 straight, 5 flush, 6 full house, 7 four of a kind, 8 straight
 * flush, 9 royal flush.
 */
public final class History {
    public Vector cards = new Vector(7);
    public byte handType;
    public byte highRank;
    /** The five cards that make the hand, the ones that decide first in front. */
    public Card[] bestCards = new Card[5];
    /** The best hand's label code, as Game.handTypeName reads it: the hand type. */
    public int labelCode;
    public byte selectedCard = -2;
    public int lift;
    /** Hand type and the five ranks packed so that a better hand is a larger number. */
    private int score;

    public History() {
    }

    public History(History source) {
        for (int i = 0; i < source.cards.size(); i++) {
            cards.addElement(source.cards.elementAt(i));
        }
        handType = source.handType;
        highRank = source.highRank;
        labelCode = source.labelCode;
        score = source.score;
        System.arraycopy(source.bestCards, 0, bestCards, 0, 5);
    }

    public Card get(int i) {
        return (Card) cards.elementAt(i);
    }

    /** Above 0 when this hand beats other, 0 on a tie. */
    public int compareTo(History other) {
        return score - other.score;
    }

    /** The cards, then the best five; read evaluates the five again. */
    public void write(DataOutputStream out) {
        try {
            out.writeByte(cards.size());
            for (int i = 0; i < cards.size(); i++) {
                get(i).write(out);
            }
            int n = 0;
            while (n < 5 && bestCards[n] != null) {
                n++;
            }
            out.writeByte(n);
            for (int i = 0; i < n; i++) {
                bestCards[i].write(out);
            }
        } catch (Exception e) {
        }
    }

    public void read(DataInputStream in) {
        try {
            cards.removeAllElements();
            for (int n = in.readByte(); n > 0; n--) {
                Card c = new Card();
                c.read(in);
                cards.addElement(c);
            }
            Vector best = new Vector(5);
            for (int n = in.readByte(); n > 0; n--) {
                Card c = new Card();
                c.read(in);
                best.addElement(c);
            }
            rate(best);
        } catch (Exception e) {
        }
    }

    /**
     * Evaluates the cards together with the board (the board alone when this is the board): in
     * Omaha the best hand of exactly two hole cards and three of the board.
     */
    public void refresh() {
        Vector all = new Vector(9);
        for (int i = 0; i < cards.size(); i++) {
            all.addElement(cards.elementAt(i));
        }
        if (this == Game.board) {
            rate(all);
            return;
        }
        Vector shared = Game.board.cards;
        if (Game.gameType == 4 && cards.size() >= 2) {
            best(cards, 2, shared, Math.min(3, shared.size()));
            return;
        }
        for (int i = 0; i < shared.size(); i++) {
            all.addElement(shared.elementAt(i));
        }
        if (Game.gameType == 3) {
            best(all, Math.min(5, all.size()), new Vector(0), 0);
        } else {
            rate(all);
        }
    }

    /** The player's pineapple discard (phase 9): card i goes and the betting goes on. */
    public void pick(int i) {
        cards.removeElementAt(i);
        refresh();
        Game.setPhase(1);
    }

    /** An opponent's discard: the card whose loss leaves the best hand. */
    public void discard() {
        History best = null;
        int drop = 0;
        for (int i = 0; i < cards.size(); i++) {
            History h = new History(this);
            h.cards.removeElementAt(i);
            h.refresh();
            if (best == null || h.compareTo(best) > 0) {
                best = h;
                drop = i;
            }
        }
        cards.removeElementAt(drop);
        refresh();
    }

    /**
     * What the table averages weigh (Game.averageStrength): hand type * 13 + top rank + 1. A low hand
     * maps onto the same scale, so a five-high low weighs as four of a kind and a pair as nothing.
     */
    public int strength() {
        if (Game.gameType != 3) {
            return handType * 13 + highRank + 1;
        }
        int second = bestCards[1] == null ? 12 : low(bestCards[1].rank);
        if (handType > 0) {
            return 13 - low(highRank);
        }
        return Math.max(1, 11 - low(highRank)) * 13 + 13 - second;
    }

    /** Wild cards: the deuces in deuces wild, the joker (rank 13) in joker poker. */
    static boolean isWild(Card c) {
        return c.rank == 13 || Game.gameType == 5 && c.rank == 0;
    }

    /** Ace-to-five rank: the ace lowest (0), the king highest (12). */
    private static int low(int rank) {
        return rank == 12 ? 0 : rank + 1;
    }

    /** The best hand of exactly ka cards of a and kb cards of b. */
    private void best(Vector a, int ka, Vector b, int kb) {
        History top = null;
        for (int ma = 0; ma < 1 << a.size(); ma++) {
            for (int mb = 0; mb < 1 << b.size(); mb++) {
                if (bits(ma) == ka && bits(mb) == kb) {
                    History h = new History();
                    pickInto(h.cards, a, ma);
                    pickInto(h.cards, b, mb);
                    h.rate(h.cards);
                    if (top == null || h.score > top.score) {
                        top = h;
                    }
                }
            }
        }
        handType = top.handType;
        highRank = top.highRank;
        labelCode = top.labelCode;
        score = top.score;
        bestCards = top.bestCards;
    }

    private static int bits(int m) {
        int n = 0;
        for (; m != 0; m >>= 1) {
            n += m & 1;
        }
        return n;
    }

    private static void pickInto(Vector to, Vector from, int mask) {
        for (int i = 0; i < from.size(); i++) {
            if ((mask >> i & 1) != 0) {
                to.addElement(from.elementAt(i));
            }
        }
    }

    /** Scores these cards as they are: low in lowball, else high with wild cards. */
    private void rate(Vector all) {
        if (Game.gameType == 3) {
            lowball(all);
        } else {
            evaluate(all);
        }
    }

    /**
     * Ace-to-five low: straights and flushes do not count, fewer pairs and then lower cards win.
     * handType keeps the pair pattern (0 no pair ... 7 four of a kind); score is larger for a
     * better low.
     */
    private void lowball(Vector all) {
        int n = all.size();
        Card[] best = new Card[5];
        int[] count = new int[13];
        for (int i = 0; i < n; i++) {
            count[((Card) all.elementAt(i)).rank]++;
        }
        // bigger groups first, then the higher low rank
        Card[] pool = new Card[n];
        all.copyInto(pool);
        for (int i = 1; i < n; i++) {
            Card c = pool[i];
            int j = i;
            for (; j > 0 && key(pool[j - 1], count) < key(c, count); j--) {
                pool[j] = pool[j - 1];
            }
            pool[j] = c;
        }
        int top = n == 0 ? 0 : count[pool[0].rank], next = top < n ? count[pool[top].rank] : 0;
        int type = top == 4 ? 7 : top == 3 ? (next == 2 ? 6 : 3) : top == 2 ? (next == 2 ? 2 : 1) : 0;
        score = (9 - type) << 20;
        for (int i = 0; i < n && i < 5; i++) {
            best[i] = pool[i];
            score |= (13 - low(pool[i].rank)) << (16 - 4 * i);
        }
        bestCards = best;
        handType = (byte) type;
        labelCode = type;
        highRank = n == 0 ? 0 : pool[0].rank;
    }

    private static int key(Card c, int[] count) {
        return count[c.rank] * 16 + low(c.rank);
    }

    private void evaluate(Vector all) {
        int n = all.size(), wild = 0;
        Card[] pool = new Card[n];
        // natural cards highest rank first; wild cards only counted
        for (int i = 0; i < all.size(); i++) {
            Card c = (Card) all.elementAt(i);
            if (isWild(c)) {
                wild++;
                n--;
                pool[n] = c;
                continue;
            }
            int j = i - wild;
            for (; j > 0 && pool[j - 1].rank < c.rank; j--) {
                pool[j] = pool[j - 1];
            }
            pool[j] = c;
        }
        int[] count = new int[13];
        int[] suitCount = new int[4];
        for (int i = 0; i < n; i++) {
            count[pool[i].rank]++;
            suitCount[pool[i].suit]++;
        }
        // ranks ordered by group size, then rank
        int[] order = new int[13];
        for (int i = 0; i < 13; i++) {
            order[i] = 12 - i;
        }
        for (int i = 1; i < 13; i++) {
            int r = order[i];
            int j = i;
            for (; j > 0 && count[order[j - 1]] < count[r]; j--) {
                order[j] = order[j - 1];
            }
            order[j] = r;
        }
        boolean[] used = new boolean[pool.length];
        Card[] best = new Card[5];
        int[] eff = new int[5];
        int[] wilds = { wild, n };
        int type, top = -1, suit = -1;
        for (int s = 0; s < 4; s++) {
            int t = straightTop(pool, n, s, wild);
            if (t > top) {
                top = t;
                suit = s;
            }
        }
        int flushSuit = -1;
        for (int s = 0; s < 4; s++) {
            if (suitCount[s] + wild >= 5 && (flushSuit < 0 || flushRanks(pool, n, s, wild) > flushRanks(pool, n, flushSuit, wild))) {
                flushSuit = s;
            }
        }
        if (top >= 0) {
            type = top == 12 ? 9 : 8;
            takeStraight(pool, n, used, best, eff, wilds, top, suit);
        } else if (count[order[0]] + wild >= 4) {
            type = 7;
            take(pool, n, used, best, eff, wilds, order[0], 4);
        } else if (count[order[0]] + wild >= 3 && pairBelow(count, order) >= 0) {
            type = 6;
            take(pool, n, used, best, eff, wilds, order[0], 3);
            take(pool, n, used, best, eff, wilds, pairBelow(count, order), 2);
        } else if (flushSuit >= 0) {
            type = 5;
            for (int r = 12, k = 0; r >= 0 && k < 5; r--) {
                int i = find(pool, n, used, r, flushSuit);
                if (i >= 0 || wilds[0] > 0) {
                    put(pool, used, best, eff, wilds, i, k++, r);
                }
            }
        } else if ((top = straightTop(pool, n, -1, wild)) >= 0) {
            type = 4;
            takeStraight(pool, n, used, best, eff, wilds, top, -1);
        } else if (count[order[0]] + wild >= 3) {
            type = 3;
            take(pool, n, used, best, eff, wilds, order[0], 3);
        } else if (count[order[0]] == 2 && count[order[1]] == 2) {
            type = 2;
            take(pool, n, used, best, eff, wilds, order[0], 2);
            take(pool, n, used, best, eff, wilds, order[1], 2);
        } else if (count[order[0]] + wild >= 2) {
            type = 1;
            take(pool, n, used, best, eff, wilds, order[0], 2);
        } else {
            type = 0;
        }
        // kickers: wild cards left over as aces (kings beside aces), then the highest cards left
        int k = filled(best), ace = eff[0] == 12 ? 11 : 12;
        while (k < 5 && wilds[0] > 0) {
            put(pool, used, best, eff, wilds, -1, k++, ace);
        }
        for (int i = 0; i < n && k < 5; i++) {
            if (!used[i]) {
                put(pool, used, best, eff, wilds, i, k++, pool[i].rank);
            }
        }
        bestCards = best;
        handType = (byte) type;
        labelCode = type;
        score = type << 20;
        if (type == 4 || type == 8 || type == 9) {
            highRank = (byte) top;
            score |= (top + 1) << 16;
        } else {
            highRank = (byte) eff[0];
            for (int i = 0; i < k; i++) {
                score |= (eff[i] + 1) << (16 - 4 * i);
            }
        }
    }

    /** The five ranks of the flush in suit (wild cards as the highest missing ranks), packed. */
    private static int flushRanks(Card[] pool, int n, int suit, int wild) {
        int packed = 0;
        for (int r = 12, k = 0; r >= 0 && k < 5; r--) {
            if (find(pool, n, new boolean[n], r, suit) >= 0 || wild-- > 0) {
                packed |= (r + 1) << (16 - 4 * k++);
            }
        }
        return packed;
    }

    /** The rank of the best pair or more below the top group, -1 for none. */
    private static int pairBelow(int[] count, int[] order) {
        int r = -1;
        for (int i = 1; i < 13; i++) {
            if (count[order[i]] >= 2 && order[i] > r) {
                r = order[i];
            }
        }
        return r;
    }

    /** The top rank of the best straight (in the suit unless -1), 3 for five high, else -1. */
    private static int straightTop(Card[] pool, int n, int suit, int wild) {
        boolean[] has = new boolean[13];
        for (int i = 0; i < n; i++) {
            if (suit < 0 || pool[i].suit == suit) {
                has[pool[i].rank] = true;
            }
        }
        for (int top = 12; top >= 3; top--) {
            int missing = 0;
            for (int r = top; r > top - 5; r--) {
                if (!has[r < 0 ? 12 : r]) {
                    missing++;
                }
            }
            if (missing <= wild) {
                return top;
            }
        }
        return -1;
    }

    private static void takeStraight(Card[] pool, int n, boolean[] used, Card[] best, int[] eff, int[] wilds, int top, int suit) {
        for (int k = 0; k < 5; k++) {
            int r = top - k < 0 ? 12 : top - k;
            put(pool, used, best, eff, wilds, find(pool, n, used, r, suit), k, r);
        }
    }

    /** count cards of rank into the best five, wild cards standing in for the missing ones. */
    private static void take(Card[] pool, int n, boolean[] used, Card[] best, int[] eff, int[] wilds, int rank, int count) {
        for (int at = filled(best), end = at + count; at < end; at++) {
            put(pool, used, best, eff, wilds, find(pool, n, used, rank, -1), at, rank);
        }
    }

    /** An unused natural card of rank (and suit unless -1), -1 for none. */
    private static int find(Card[] pool, int n, boolean[] used, int rank, int suit) {
        for (int i = 0; i < n; i++) {
            if (!used[i] && pool[i].rank == rank && (suit < 0 || pool[i].suit == suit)) {
                return i;
            }
        }
        return -1;
    }

    /** Places pool card i (or the next wild card when i is -1) at slot k as rank. */
    private static void put(Card[] pool, boolean[] used, Card[] best, int[] eff, int[] wilds, int i, int k, int rank) {
        if (i < 0) {
            i = wilds[1] + --wilds[0];
        }
        used[i] = true;
        best[k] = pool[i];
        eff[k] = rank;
    }

    private static int filled(Card[] best) {
        int k = 0;
        while (k < 5 && best[k] != null) {
            k++;
        }
        return k;
    }
}
