import javax.microedition.lcdui.Graphics;

/**
 * A wrapped text shown for a time: speech bubbles and cutscene captions. The box is filled with
 * fillColor and outlined with borderColor where they are not negative. Flags: 1 centres the box on x,
 * 256 puts its bottom at y (a bubble over a head); other bits change nothing.
 */
public final class TextLabel {
    private static final int PAD = 3;
    /** Milliseconds left to show, counted down as the label is drawn; a label without duration keeps it positive. */
    public int timeLeft;
    private final char[][] lines;
    private final GlyphFont font;
    private final int width;
    private final int height;
    private final int fillColor;
    private final int borderColor;
    private final int flags;
    private final long until;

    public TextLabel(String text, Object unused, int width, int height, GlyphFont font, int duration, int fillColor, int borderColor, int flags) {
        this.font = font;
        this.width = width;
        this.fillColor = fillColor;
        this.borderColor = borderColor;
        this.flags = flags;
        lines = font.wrapText(text, width - 2 * PAD);
        this.height = height >= 0 ? height : lines.length * (font.lineHeight - 2) + 2 * PAD;
        timeLeft = duration > 0 ? duration : Integer.MAX_VALUE;
        until = duration > 0 ? System.currentTimeMillis() + duration : 0;
    }

    public void draw(Graphics g, int x, int y) {
        if (until > 0) {
            timeLeft = (int) (until - System.currentTimeMillis());
        }
        if ((flags & 1) != 0) {
            x -= width >> 1;
        }
        if ((flags & 256) != 0) {
            y -= height;
        }
        if (fillColor >= 0) {
            g.setColor(fillColor);
            g.fillRect(x, y, width, height);
        }
        if (borderColor >= 0) {
            g.setColor(borderColor);
            g.drawRect(x, y, width - 1, height - 1);
        }
        for (int i = 0; i < lines.length; i++) {
            font.drawChars(g, lines[i], x + PAD, y + PAD + i * (font.lineHeight - 2), 0);
        }
    }
}
