import javax.microedition.lcdui.Graphics;

/** Plays the animations of a sprite sheet at a position. #2 fills this in. */
public final class Animation {
    public int x;
    public int y;
    public AnimatedImage sheet;

    public Animation(AnimatedImage sheet) {
        this.sheet = sheet;
    }

    public void play(int animation) {
        // #2
    }

    public void play(int animation, int duration) {
        // #2
    }

    public void loop(int animation) {
        // #2
    }

    public void tick() {
        // #2
    }

    public boolean isPlaying() {
        return false; // #2
    }

    public int current() {
        return 0; // #2
    }

    public int frame() {
        return 0; // #2
    }

    public int ticks() {
        return 0; // #2
    }

    public int offsetX() {
        return 0; // #2
    }

    public void paint(Graphics g, int t) {
        // #2
    }
}
