import javax.microedition.lcdui.Graphics;

/** A wrapped text shown for a time: speech bubbles and cutscene captions. #2 fills this in. */
public final class TextLabel {
    public int timeLeft;

    public TextLabel(String text, Object unused, int width, int height, GlyphFont font, int duration, int colorA, int colorB, int flags) {
        // #2
    }

    public void draw(Graphics g, int x, int y) {
        // #2
    }
}
