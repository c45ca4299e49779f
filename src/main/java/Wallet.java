import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/** A stack of chips: a fighter's bank or the pot. #4 fills this in. */
public final class Wallet {
    public int chips;
    public char[] chipsText;

    public Wallet(int kind) {
        // #4
    }

    public int pay(int amount) {
        return 0; // #4
    }

    public void setAmount(int amount) {
        chips = amount; // #4
    }

    public void paint(Graphics g, int x, int y) {
        // #4
    }

    public void write(DataOutputStream out) {
        // #4
    }

    public void read(DataInputStream in) {
        // #4
    }
}
