/*
 * Models one playing card as suit and rank bytes, plus revealed, selected and skin-variant flags.
 * Static tables turn a card into a short label, with face cards and alternate labels looked up in
 * GameController's text table. The card draws itself from the shared font sprite sheet, which must
 * be assigned before drawing or measuring. Only suit and rank are written to and read from
 * streams.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class Card{

    public byte suit;
    public byte rank;
    public boolean revealed;
    public boolean selected;
    public byte variant;
    /**
     * Indexed by variant, so only variants 0 to 4 are valid; each entry starts a block of four
     * suit frames.
     */
    private static int[] variantOffsets = {
        0, 4, 8, 12, 16
    };
    public static AnimatedImage font;
    private static String[] suitNames = {
        "H", "D", "S", "C"
    };
    private static String[] rankNames = {
        "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A"
    };

    public Card(int suit, int rank) {
        this.suit = (byte)suit;
        this.rank = (byte)rank;
        this.revealed = false;
        this.selected = false;
        this.variant = 0;
    }

    /**
     * Marks an empty card with -1 suit and rank until read fills it.
     */
    public Card() {
        this.suit = (byte)-1;
        this.rank = (byte)-1;
        this.revealed = false;
        this.selected = false;
        this.variant = 0;
    }

    public final String toString() {
        return Card.rankLabel(this.rank, false, false) + Card.suitNames[this.suit];
    }

    public final boolean sameCardAs(Card c) {
        return c.suit == this.suit && c.rank == this.rank;
    }

    /**
     * jokerAlt wins over aceLow; otherwise ranks 9 and up come from text entry 73 onward, e.g.
     * rank 10 gives entry 74; any failure gives "?".
     */
    public static String rankLabel(int rankIndex, boolean aceLow, boolean jokerAlt) {
        try {
            if (jokerAlt) {
                return GameController.textTable.getString(60 + rankIndex);
            }
            if (aceLow) {
                return GameController.textTable.getString(77 + rankIndex);
            }
            return rankIndex >= 9 ? GameController.textTable.getString(73 + (rankIndex - 9)) : rankNames[rankIndex];
        }
        catch (Exception e) {
            return "?";
        }
    }

    public static int cardWidth() {
        return font.getFrameWidth(0);
    }

    public static int cardHeight() {
        return font.getFrameHeight(0);
    }

    public final boolean draw(Graphics g, int tx, int ty, boolean backSide) {
        // Variant 1, suit 2 selects frame 4+2=6; suits 0-1 use module row 28, suits 2-3 row 29.
        int base = variantOffsets[this.variant];
        font.drawFrame(g, base + this.suit, tx, ty, 20);
        int row = this.suit < 2 ? 0 : 1;
        font.drawFrameModule(g, 28 + row, this.rank, tx, ty, 20, 0);
        return true;
    }

    public final void write(DataOutputStream dos) {
        try {
            dos.writeByte(this.suit);
            dos.writeByte(this.rank);
        }
        catch (Exception e) {
            // empty catch block
        }
    }

    public final void read(DataInputStream dis) {
        // Set before reading, so a failed read leaves the card revealed with its old suit and
        // rank.
        this.revealed = true;
        try {
            this.suit = dis.readByte();
            this.rank = dis.readByte();
        }
        catch (Exception e) {
            // empty catch block
        }
    }
}
