import javax.microedition.lcdui.Graphics;

/**
 * Plays the animations of a sprite sheet at a position. Each tick is one update; a step shows its
 * sheet frame for the step's ticks. An animation played once stops on its last step, one played
 * for a duration repeats its steps until that many ticks have passed, a looped one never stops.
 */
public final class Animation {
    public int x;
    public int y;
    public AnimatedImage sheet;
    private int animation;
    private int step;
    private int stepTicks;
    private int elapsed;
    private int duration;
    private boolean looping;
    private boolean playing;

    public Animation(AnimatedImage sheet) {
        this.sheet = sheet;
    }

    public void play(int animation) {
        start(animation, 0, false);
    }

    public void play(int animation, int duration) {
        start(animation, duration, false);
    }

    public void loop(int animation) {
        start(animation, 0, true);
    }

    private void start(int animation, int duration, boolean looping) {
        this.animation = animation;
        this.duration = duration;
        this.looping = looping;
        step = 0;
        stepTicks = 0;
        elapsed = 0;
        playing = animation < sheet.getAnimationCount();
    }

    public void tick() {
        if (!playing) {
            return;
        }
        elapsed++;
        if (duration > 0 && elapsed >= duration) {
            playing = false;
            return;
        }
        if (++stepTicks >= sheet.getAnimationTicks(animation, step)) {
            stepTicks = 0;
            if (step + 1 < sheet.getAnimationLength(animation)) {
                step++;
            } else if (looping || duration > 0) {
                step = 0;
            } else {
                playing = false;
            }
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public int current() {
        return animation;
    }

    /** The step of the current animation. */
    public int frame() {
        return step;
    }

    /** Ticks since the current animation started. */
    public int ticks() {
        return elapsed;
    }

    /** The sheet frame the current step shows. */
    public int sheetFrame() {
        return animation < sheet.getAnimationCount() ? sheet.getAnimationFrame(animation, step) : 0;
    }

    /** Draws the current step's frame at x, y with the given anchor (0 = top left). */
    public void paint(Graphics g, int anchor) {
        sheet.drawFrame(g, sheetFrame(), x, y, anchor);
    }
}
