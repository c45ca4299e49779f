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
    public Card[] nextAction = new Card[5];
    /** The best hand's label code, as Game.formatLabel reads it: the hand type. */
    public int boostedAttack;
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
        boostedAttack = source.boostedAttack;
        score = source.score;
        System.arraycopy(source.nextAction, 0, nextAction, 0, 5);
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
            while (n < 5 && nextAction[n] != null) {
                n++;
            }
            out.writeByte(n);
            for (int i = 0; i < n; i++) {
                nextAction[i].write(out);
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
            evaluate(best);
        } catch (Exception e) {
        }
    }

    /** Evaluates the cards together with the board (the board alone when this is the board). */
    public void refresh() {
        Vector all = new Vector(7);
        for (int i = 0; i < cards.size(); i++) {
            all.addElement(cards.elementAt(i));
        }
        if (this != Game.board) {
            for (int i = 0; i < Game.board.cards.size(); i++) {
                all.addElement(Game.board.cards.elementAt(i));
            }
        }
        evaluate(all);
    }

    public void pick(int i) {
        // #8
    }

    private void evaluate(Vector all) {
        int n = all.size();
        Card[] pool = new Card[n];
        all.copyInto(pool);
        // highest rank first
        for (int i = 1; i < n; i++) {
            Card c = pool[i];
            int j = i;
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
        int flushSuit = -1;
        for (int s = 0; s < 4; s++) {
            if (suitCount[s] >= 5) {
                flushSuit = s;
            }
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
        boolean[] used = new boolean[n];
        Card[] best = new Card[5];
        int type;
        int top = flushSuit >= 0 ? straightTop(pool, flushSuit) : -1;
        if (top >= 0) {
            type = top == 12 ? 9 : 8;
            takeStraight(pool, used, best, top, flushSuit);
        } else if (count[order[0]] == 4) {
            type = 7;
            take(pool, used, best, order[0], 4);
        } else if (count[order[0]] == 3 && pairBelow(count, order) >= 0) {
            type = 6;
            take(pool, used, best, order[0], 3);
            take(pool, used, best, pairBelow(count, order), 2);
        } else if (flushSuit >= 0) {
            type = 5;
            for (int i = 0, k = 0; i < n && k < 5; i++) {
                if (pool[i].suit == flushSuit) {
                    used[i] = true;
                    best[k++] = pool[i];
                }
            }
        } else if ((top = straightTop(pool, -1)) >= 0) {
            type = 4;
            takeStraight(pool, used, best, top, -1);
        } else if (count[order[0]] == 3) {
            type = 3;
            take(pool, used, best, order[0], 3);
        } else if (count[order[0]] == 2 && count[order[1]] == 2) {
            type = 2;
            take(pool, used, best, order[0], 2);
            take(pool, used, best, order[1], 2);
        } else if (count[order[0]] == 2) {
            type = 1;
            take(pool, used, best, order[0], 2);
        } else {
            type = 0;
        }
        // kickers: the highest cards left
        for (int i = 0, k = filled(best); i < n && k < 5; i++) {
            if (!used[i]) {
                used[i] = true;
                best[k++] = pool[i];
            }
        }
        nextAction = best;
        handType = (byte) type;
        boostedAttack = type;
        score = type << 20;
        if (type == 4 || type == 8 || type == 9) {
            highRank = (byte) top;
            score |= (top + 1) << 16;
        } else {
            highRank = best[0] == null ? 0 : best[0].rank;
            for (int i = 0; i < 5 && best[i] != null; i++) {
                score |= (best[i].rank + 1) << (16 - 4 * i);
            }
        }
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
    private static int straightTop(Card[] pool, int suit) {
        boolean[] has = new boolean[13];
        for (int i = 0; i < pool.length; i++) {
            if (suit < 0 || pool[i].suit == suit) {
                has[pool[i].rank] = true;
            }
        }
        for (int top = 12; top >= 3; top--) {
            int r = top;
            while (r > top - 5 && has[r < 0 ? 12 : r]) {
                r--;
            }
            if (r == top - 5) {
                return top;
            }
        }
        return -1;
    }

    private static void takeStraight(Card[] pool, boolean[] used, Card[] best, int top, int suit) {
        for (int k = 0; k < 5; k++) {
            int r = top - k < 0 ? 12 : top - k;
            for (int i = 0; i < pool.length; i++) {
                if (!used[i] && pool[i].rank == r && (suit < 0 || pool[i].suit == suit)) {
                    used[i] = true;
                    best[k] = pool[i];
                    break;
                }
            }
        }
    }

    private static void take(Card[] pool, boolean[] used, Card[] best, int rank, int n) {
        int k = filled(best);
        for (int i = 0; i < pool.length && n > 0; i++) {
            if (!used[i] && pool[i].rank == rank) {
                used[i] = true;
                best[k++] = pool[i];
                n--;
            }
        }
    }

    private static int filled(Card[] best) {
        int k = 0;
        while (k < 5 && best[k] != null) {
            k++;
        }
        return k;
    }
}
