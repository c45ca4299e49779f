import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/** A hand of cards, or the board, with its evaluation. #4 fills this in. */
public final class History {
    public Vector cards = new Vector(7);
    public byte handType;
    public byte highRank;
    /** The five cards that make the hand. */
    public Card[] nextAction = new Card[5];
    /** The best hand's label code, as Game.formatLabel reads it. */
    public int boostedAttack;
    public byte selectedCard = -2;
    public int lift;

    public History() {
    }

    public History(History source) {
        // #4
    }

    public Card get(int i) {
        return (Card) cards.elementAt(i);
    }

    public int compareTo(History other) {
        return 0; // #4
    }

    public void write(DataOutputStream out) {
        // #4
    }

    public void read(DataInputStream in) {
        // #4
    }

    public void refresh() {
        // #4
    }

    public void pick(int i) {
        // #4
    }
}
