import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/** A stack of chips: a fighter's bank (kind 1 player, 2 opponent) or the pot (kind 0). */
public final class Wallet {
    public int chips;
    public char[] chipsText;
    public final int kind;

    public Wallet(int kind) {
        this.kind = kind;
        setAmount(0);
    }

    /** Pays up to amount out of the stack and returns what was paid. */
    public int pay(int amount) {
        if (amount > chips) {
            amount = chips;
        }
        if (amount < 0) {
            amount = 0;
        }
        setAmount(chips - amount);
        return amount;
    }

    public void setAmount(int amount) {
        chips = amount;
        chipsText = Game.formatValue(amount);
    }

    /** A pile of chip images standing on x, y: one more chip per digit of the amount. */
    public void paint(Graphics g, int x, int y) {
        if (Overlay.chipImage == null) {
            return;
        }
        for (int n = chips, k = 0; n > 0; n /= 10, k += 3) {
            g.drawImage(Overlay.chipImage, x, y - k, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    public void write(DataOutputStream out) {
        try {
            out.writeInt(chips);
        } catch (Exception e) {
        }
    }

    public void read(DataInputStream in) {
        try {
            setAmount(in.readInt());
        } catch (Exception e) {
        }
    }
}
